/*
 * Shows a grid of most-downloaded books, fetched page by page from the books service. setUpViews
 * posts the first page request through PostingData, and the reply comes back to postData with
 * request code 1. postData parses the JSON array, appends the rows to the static bookitemlist and
 * rebinds the grid. Pull-up and pull-down each run a task that waits two seconds, then either
 * moves the StartIndex/EndIndex window forward or resets it to the first page, and posts again.
 * Phones ask for windows of six positions and tablets for twelve, each kept in its own index pair.
 * When the device is offline or a post fails, showConnectionAlertDialog lets the user retry,
 * leave, or switch to offline mode through the host's OfflineMode.
 */
package com.zaltato.zaltavio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.CustomGridViewAdapter;
import com.zaltato.zaltavio.jsonparser.OfflineMode;
import com.zaltato.zaltavio.jsonparser.PostingData;
import com.zaltato.zaltavio.jsonparser.PostingDataResult;
import com.zaltato.zaltavio.models.BookItemModel;
import com.zaltato.zaltavio.utils.Utils;
import com.zaltato.zaltavio.view.BookDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PostingDataResult so that every PostingData request started here reports its reply
 * back through postData.
 */
public class MostDOwnloadedbookFragment extends Fragment implements PostingDataResult {

	/**
	 * Root of the inflated layout, set in onCreateView; setUpViews finds the pull-to-refresh grid
	 * inside it.
	 */
	private View chiledView;
	private String LOG_TAG = "MostDOwnloadedbookFragment";
	/**
	 * Pull-to-refresh wrapper; mGridView is the plain GridView inside it, taken from
	 * getRefreshableView, and is what the adapter and click listener are attached to.
	 */
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	/**
	 * Opened in onCreateView; holds the login flag and current user id read here, and the book and
	 * writer ids written when a tile is tapped.
	 */
	private SharedPreferences settings;
	/**
	 * Static, so one list is shared by every instance and outlives the fragment. setUpViews and
	 * pull-down clear it, postData appends to it, and the click listener indexes it by grid
	 * position, so its order must match what the adapter shows.
	 */
	public static ArrayList<BookItemModel> bookitemlist = new ArrayList<BookItemModel>();

	/**
	 * Static as well; after a parse it holds the last row that was built.
	 */
	public static BookItemModel bookitemmodel;
	/**
	 * Rebuilt after each successful page and null until the first one arrives, which is why the
	 * refresh listener checks it before notifying.
	 */
	CustomGridViewAdapter customGridAdapter;
	JSONObject jObj;
	/**
	 * Grid position recorded at pull-up; postData scrolls back to it after binding the appended
	 * page, so the user stays near where they were.
	 */
	int lastVisiblePosition;
	/**
	 * Request body, rebuilt before every post; Type and CategoryID are always 0 and only UserID
	 * and the window change.
	 */
	JSONObject mostdownloadobject;

	/**
	 * Phone window: the first request asks for 1 to 6, and each pull-up moves to EndIndex + 1
	 * through that + 5, e.g. 1–6, then 7–12, then 13–18.
	 */
	int StartIndex = 1;
	int EndIndex = StartIndex + 5;
	/**
	 * Tablet window, same scheme with twelve positions: 1–12, then 13–24, then 25–36.
	 */
	int StartIndexTablet = 1;
	int EndIndexTablet = StartIndexTablet + 11;

	boolean isEdit = false;
	/**
	 * Host activity seen through OfflineMode; only the dialog buttons use it, to hand the host a
	 * replacement fragment.
	 */
	OfflineMode offlineinterface;

	/* override onAttach method to intialize the Offlinemode interface */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Done after super.onAttach so getActivity() is already set; the cast throws
		// ClassCastException if the host does not implement OfflineMode.
		offlineinterface = (OfflineMode) getActivity();
	}

	/* override onCreateView method to inflate the layout and set up the views */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		chiledView = inflater.inflate(R.layout.fragment_mostdownloadedbook,
				container, false);
		// Must run before setUpViews, which reads the login flag and user id from these
		// preferences straight away.
		settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);
		setUpViews();
		return chiledView;
	}

	/* setUpViews method to check- devices type-is tablet or phone */
	private void setUpViews() {
		// Start from an empty shared list so the first page is not appended to rows left by a
		// previous instance, and from the first page.
		bookitemlist.clear();
		StartIndex = 1;
		EndIndex = StartIndex + 5;
		StartIndexTablet = 1;
		EndIndexTablet = StartIndexTablet + 11;
		mPullRefreshGridView = (PullToRefreshGridView) chiledView
				.findViewById(R.id.pull_refresh_gridtopdownload);
		// The refreshable view is the GridView that receives the adapter, the scroll calls and the
		// item clicks.
		mGridView = mPullRefreshGridView.getRefreshableView();
		android.view.ViewGroup.LayoutParams params = mGridView
				.getLayoutParams();
		mGridView.setLayoutParams(params);

		// The four branches differ only in UserID (the stored id when logged in, defaulting to 0
		// if none is stored; 0 when logged out) and in which window pair goes into the body.
		if (settings.getBoolean(
				getResources().getString(R.string.userLogged), false)) {

			if (Utils.isTablet(getActivity())) {

				mostdownloadobject = new JSONObject();
				try {
					mostdownloadobject.put("UserID",
							settings.getInt(
									getResources().getString(R.string.currentUserId),
									0));
					mostdownloadobject.put("Type", 0);
					mostdownloadobject.put("CategoryID", 0);
					mostdownloadobject.put("StartIndex", StartIndexTablet);
					mostdownloadobject.put("EndIndex", EndIndexTablet);

					Log.e(LOG_TAG,
							mostdownloadobject.toString());

				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}
				// Connectivity is checked after the body is built; when offline nothing is posted,
				// the dialog appears and the grid stays empty.
				if (!InternetConnectivity
						.isNetworkOnline(getActivity())) {
					showConnectionAlertDialog();
				} else {

					// Request code 1 selects the first case in postData; both pull tasks use the
					// same code, so every reply from this fragment is handled there.
					new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl),
							mostdownloadobject.toString(), this, 1, "Success",
							false, "Failure", false).execute();
				}

			} else {
				mostdownloadobject = new JSONObject();
				try {
					mostdownloadobject.put("UserID",
							settings.getInt(
									getResources().getString(R.string.currentUserId),
									0));
					mostdownloadobject.put("Type", 0);
					mostdownloadobject.put("CategoryID", 0);
					mostdownloadobject.put("StartIndex", StartIndex);
					mostdownloadobject.put("EndIndex", EndIndex);

					Log.e(LOG_TAG,
							mostdownloadobject.toString());

				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}
				if (!InternetConnectivity
						.isNetworkOnline(getActivity())) {
					showConnectionAlertDialog();
				} else {
					new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl),
							mostdownloadobject.toString(), this, 1, "Success",
							false, "Failure", false).execute();
				}
			}
		} else {
			// Logged-out user: UserID is sent as 0 whatever is stored.
			if (Utils.isTablet(getActivity())) {

				mostdownloadobject = new JSONObject();
				try {
					mostdownloadobject.put("UserID", 0);
					mostdownloadobject.put("Type", 0);
					mostdownloadobject.put("CategoryID", 0);
					mostdownloadobject.put("StartIndex", StartIndexTablet);
					mostdownloadobject.put("EndIndex", EndIndexTablet);

					Log.e(LOG_TAG,
							mostdownloadobject.toString());

				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}
				if (!InternetConnectivity
						.isNetworkOnline(getActivity())) {
					showConnectionAlertDialog();
				} else {
					new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl),
							mostdownloadobject.toString(), this, 1, "Success",
							false, "Failure", false).execute();
				}

			} else {
				mostdownloadobject = new JSONObject();
				try {
					mostdownloadobject.put("UserID", 0);
					mostdownloadobject.put("Type", 0);
					mostdownloadobject.put("CategoryID", 0);
					mostdownloadobject.put("StartIndex", StartIndex);
					mostdownloadobject.put("EndIndex", EndIndex);

					Log.e(LOG_TAG,
							mostdownloadobject.toString());

				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}
				if (!InternetConnectivity
						.isNetworkOnline(getActivity())) {
					showConnectionAlertDialog();
				} else {
					new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl),
							mostdownloadobject.toString(), this, 1, "Success",
							false, "Failure", false).execute();
				}
			}

		}

		/*
		 * store the selected book and writer ids and open the book details
		 */
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The position is used directly as an index into bookitemlist, which holds
						// because the adapter is built over that same list. Each id is committed
						// before BookDetailActivity starts; the Intent carries no extras, so the
						// chosen ids are left in preferences under currentBookId and
						// currentWriterId.
						settings.edit()
								.putInt(getResources()
												.getString(
														R.string.currentBookId),
										bookitemlist.get(position).getID())
								.commit();
						settings.edit()
								.putInt(getResources()
												.getString(
														R.string.currentWriterId),
										bookitemlist.get(position).getWriterID())
								.commit();

						Intent bookdetail = new Intent(getActivity(),
								BookDetailActivity.class);
						startActivity(bookdetail);
					}
				});

		/*
		 * add a listener to handle pull to refresh
		 *
		 */

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-down discards all rows, in the grid too. PullDownTask then requests
						// page one again.
						bookitemlist.clear();
						// A pull-down can happen before any page has loaded, when there is no
						// adapter yet.
						if (customGridAdapter != null) {
							customGridAdapter.notifyDataSetChanged();
						}
						new PullDownTask().execute();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Captured before the next page is requested, because postData uses it to
						// restore the scroll once the new rows are bound.
						lastVisiblePosition = mGridView.getLastVisiblePosition();

						new PullUpTask().execute();
						if (customGridAdapter != null) {
							customGridAdapter.notifyDataSetChanged();
						}

					}
				});
	}

	/*
	 * getting response from PostingData then parse the response add it into
	 * bookitemlist and show it in the gridView
	 */
	@Override
	public void postData(int RequestCode, boolean result, String PostResponse) {

		// A false result means PostingData reported failure; the dialog is shown and the window is
		// left as it is.
		if (result) {
			switch (RequestCode) {
			case 1:

				// The service answers with plain codes instead of a JSON array. "0" means no data,
				// "-5" means a server error, and "-6" means the request failed. Anything else is
				// parsed as an array of books. On a code or an unparsable reply the window steps
				// back, so the next pull-up asks for the page that did not arrive.
				if (PostResponse.equals("0")) {
					// Worked example on a phone: a pull-up moved the window to 7–12 and the reply
					// is "0", so EndIndex becomes 6; the next pull-up then computes StartIndex 7
					// and EndIndex 12 and asks for the same page again. Both pairs are stepped
					// back because either one may be in use.
					EndIndex = StartIndex - 1;
					EndIndexTablet = StartIndexTablet - 1;
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (PostResponse.equals("-5")) {
					EndIndex = StartIndex - 1;
					EndIndexTablet = StartIndexTablet - 1;
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (PostResponse.equals("-6")) {
					EndIndex = StartIndex - 1;
					EndIndexTablet = StartIndexTablet - 1;
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else {
					if (PostResponse != null) {
						try {
							// A reply that is not a JSON array throws here and ends in the catch
							// below, which steps the window back.
							JSONArray jsonArr = new JSONArray(PostResponse);

							// getInt, getString and getBoolean throw if a key is missing or has
							// the wrong type; rows added before that element stay in the list, but
							// the adapter is not rebuilt in that call.
							for (int i = 0; i < jsonArr.length(); i++) {

								jObj = jsonArr.getJSONObject(i);

								bookitemmodel = new BookItemModel();
								bookitemmodel.setID(jObj.getInt("ID"));
								bookitemmodel.setTitle(jObj
										.getString("Title"));
								bookitemmodel.setCoverImage(jObj
										.getString("CoverImage"));
								bookitemmodel.setWriterName(jObj
										.getString("WriterName"));
								bookitemmodel.setCurrentPrice(jObj
										.getInt("CurrentPrice"));
								bookitemmodel.setLikeNumber(jObj
										.getInt("LikeNumber"));
								bookitemmodel.setDownloadNumber(jObj
										.getInt("DownloadNumber"));
								bookitemmodel.setUserBookType(jObj
										.getInt("UserBookType"));
								bookitemmodel.setWriterID(jObj
										.getInt("WriterID"));
								bookitemmodel.setIsFree(jObj
										.getBoolean("IsFree"));

								Log.e("_ID",
										"" + jObj.getInt("ID"));
								Log.e("_Title",
										"" + jObj.getString("Title"));
								Log.e("_Cover image", ""
										+ jObj.getString("CoverImage"));

								bookitemlist.add(bookitemmodel);

							}
							// The new adapter wraps the same shared list, so it shows every page
							// loaded so far, not just this one.
							customGridAdapter = new CustomGridViewAdapter(
									getActivity(), R.layout.row_grid,
									bookitemlist);
							mGridView.setAdapter(customGridAdapter);
							customGridAdapter.notifyDataSetChanged();
							// lastVisiblePosition is the one recorded on pull-up. It is 0
							// before any pull-up, so the first load stays at the top.
							mGridView.smoothScrollToPosition(lastVisiblePosition);
						} catch (JSONException e) {
							// Same step-back as for the service codes, so a page that failed to
							// parse is requested again on the next pull-up.
							EndIndex = StartIndex - 1;
							EndIndexTablet = StartIndexTablet - 1;
							e.printStackTrace();

						}

					}

				}

				break;
			// Uses the same codes as request 1, but here a code only shows a toast and the paging
			// window is left unchanged; parsed rows go into the same shared list.
			case 2: {
				if (PostResponse.equals("0")) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (PostResponse.equals("-5")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (PostResponse.equals("-6")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else {
					if (PostResponse != null) {
						try {
							JSONArray jsonArr = new JSONArray(PostResponse);

							for (int i = 0; i < jsonArr.length(); i++) {

								jObj = jsonArr.getJSONObject(i);

								bookitemmodel = new BookItemModel();
								bookitemmodel.setID(jObj.getInt("ID"));
								bookitemmodel.setTitle(jObj
										.getString("Title"));
								bookitemmodel.setCoverImage(jObj
										.getString("CoverImage"));
								bookitemmodel.setWriterName(jObj
										.getString("WriterName"));
								bookitemmodel.setCurrentPrice(jObj
										.getInt("CurrentPrice"));
								bookitemmodel.setLikeNumber(jObj
										.getInt("LikeNumber"));
								bookitemmodel.setDownloadNumber(jObj
										.getInt("DownloadNumber"));
								bookitemmodel.setUserBookType(jObj
										.getInt("UserBookType"));
								bookitemmodel.setWriterID(jObj
										.getInt("WriterID"));
								Log.e("_ID",
										"" + jObj.getInt("ID"));
								Log.e("_Title",
										"" + jObj.getString("Title"));
								Log.e("_Cover image", ""
										+ jObj.getString("CoverImage"));
								bookitemlist.add(bookitemmodel);
							}

							mGridView.smoothScrollToPosition(lastVisiblePosition);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					break;
				}
			}

			} // end switch
		} else {
			// Any failed post, for either request code, ends in the connection dialog.
			showConnectionAlertDialog();
		}
	}

	/**
	 * tasks to load more items into the list in the background make the
	 * PullToRefreshGridView to complete refresh after finish the task
	 */
	private class PullUpTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * The sleep only delays; the null result is ignored, and an interrupt just ends the wait
		 * early.
		 */
		@Override
		protected String[] doInBackground(Void... params) {

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		/**
		 * Runs on the main thread after the wait, so it can touch the views and start a new
		 * PostingData.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			// The user may have left the screen during the wait.
			if (getActivity() == null) {
				return;
			}
			if (Utils.isTablet(getActivity())) {
				// Moves past the last window, e.g. 13–24 becomes 25–36. If the last reply failed,
				// EndIndexTablet was stepped back to StartIndexTablet - 1, so this recomputes the
				// same window and retries it.
				StartIndexTablet = EndIndexTablet + 1;
				EndIndexTablet = StartIndexTablet + 11;
				mostdownloadobject = new JSONObject();
				try {
					mostdownloadobject.put("UserID",
							settings.getInt(
									getResources().getString(R.string.currentUserId),
									0));
					mostdownloadobject.put("Type", 0);
					mostdownloadobject.put("CategoryID", 0);
					mostdownloadobject.put("StartIndex", StartIndexTablet);
					mostdownloadobject.put("EndIndex", EndIndexTablet);
					Log.e(LOG_TAG,
							mostdownloadobject.toString());

				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}

			} else {
				// Phone case of the same step: 7–12 becomes 13–18, or, after a failed page, the
				// same window again.
				StartIndex = EndIndex + 1;
				EndIndex = StartIndex + 5;
				mostdownloadobject = new JSONObject();
				try {
					mostdownloadobject.put("UserID",
							settings.getInt(
									getResources().getString(R.string.currentUserId),
									0));
					mostdownloadobject.put("Type", 0);
					mostdownloadobject.put("CategoryID", 0);
					mostdownloadobject.put("StartIndex", StartIndex);
					mostdownloadobject.put("EndIndex", EndIndex);
					Log.e(LOG_TAG,
							mostdownloadobject.toString());

				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}

			}
			if (!InternetConnectivity
					.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog();
			} else {
				// The reply arrives in postData case 1, which appends the new rows and scrolls
				// back to lastVisiblePosition.
				new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl),
						mostdownloadobject.toString(), MostDOwnloadedbookFragment.this, 1,
						"Success", false, "Failure", false, false).execute();
			}

			// Called even when offline, so the pull indicator does not stay visible.
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * to load latest items into the list in the background make the
	 * PullToRefreshGridView to complete refresh after finish the task
	 */
	private class PullDownTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The user may have left the screen during the wait.
			if (getActivity() == null) {
				return;
			}

			if (Utils.isTablet(getActivity())) {
				// Back to the first window; the list was already cleared in onPullDownToRefresh,
				// so this page replaces whatever rows were shown before.
				StartIndexTablet = 1;
				EndIndexTablet = StartIndexTablet + 11;
				mostdownloadobject = new JSONObject();
				try {
					mostdownloadobject.put("UserID",
							settings.getInt(
									getResources().getString(R.string.currentUserId),
									0));
					mostdownloadobject.put("Type", 0);
					mostdownloadobject.put("CategoryID", 0);
					mostdownloadobject.put("StartIndex", StartIndexTablet);
					mostdownloadobject.put("EndIndex", EndIndexTablet);
					Log.e(LOG_TAG,
							mostdownloadobject.toString());

				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}
			}

			else {
				// Phone first window, 1 to 6, matching the values setUpViews starts from.
				StartIndex = 1;
				EndIndex = StartIndex + 5;
				mostdownloadobject = new JSONObject();
				try {
					mostdownloadobject.put("UserID",
							settings.getInt(
									getResources().getString(R.string.currentUserId),
									0));
					mostdownloadobject.put("Type", 0);
					mostdownloadobject.put("CategoryID", 0);
					mostdownloadobject.put("StartIndex", StartIndex);
					mostdownloadobject.put("EndIndex", EndIndex);
					Log.e(LOG_TAG,
							mostdownloadobject.toString());

				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}

			}
			if (!InternetConnectivity
					.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog();
			} else {
				new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl),
						mostdownloadobject.toString(), MostDOwnloadedbookFragment.this, 1,
						"Success", false, "Failure", false).execute();
			}

			// Ends the pull indicator right after posting; it does not wait for the reply, which
			// arrives later in postData.
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/*
	 * show connection dialog when internet is not available
	 */
	private void showConnectionAlertDialog() {
		// Built on the host activity; because it is not cancelable, back and outside taps do not
		// close it, so the user must pick one of the buttons.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_offlinemod);
		dialog.setCancelable(false);

		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
		Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
		Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);

		// The offline-mode button is made visible only for a logged-in user; otherwise it keeps
		// the visibility set in the layout.
		if (settings.getBoolean(
				getResources().getString(R.string.userLogged), false)) {
			bt_offline.setVisibility(View.VISIBLE);
		}

		bt_tryagain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the swap so the dialog does not stay on top of the new
				// fragment.
				dialog.dismiss();
				// reload by switching to the home fragment
				offlineinterface.offlinmode(new HomeFragment());
			}
		});

		// Finishes the host activity without dismissing the dialog first; the dialog closes along
		// with the activity.
		bt_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close the current activity
				getActivity().finish();
			}
		});
		bt_offline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// activate offline mode
				offlineinterface.offlinmode(new MyLibraryFragment());
			}
		});
		// Shown each time it is called, so repeated offline failures can stack several dialogs.
		dialog.show();
	}
}
