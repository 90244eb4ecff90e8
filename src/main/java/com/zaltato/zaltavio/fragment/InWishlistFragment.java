/*
 * Shows the signed-in user's wishlist as a swipe list, loads it from the server and lets rows be
 * deleted or liked. onCreateView either shows the connection dialog or starts request 1. getData
 * parses the JSON array into the static bookinwishlist, builds a SwipeListAdapter over it and
 * binds it through initLayout. onDeleteItem and onLikeeItem forward to deleteCard and likeitem,
 * whose replies come back in deleteData and postData. The list, adapter, list view, context and
 * preferences are static and shared by every instance, so initLayout needs the adapter set first.
 */
package com.zaltato.zaltavio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.SwipeListAdapter;
import com.zaltato.zaltavio.jsonparser.DeletingData;
import com.zaltato.zaltavio.jsonparser.DeletingDataResult;
import com.zaltato.zaltavio.jsonparser.DeletingInterface;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.jsonparser.Like_postinterface;
import com.zaltato.zaltavio.jsonparser.OfflineMode;
import com.zaltato.zaltavio.jsonparser.PostingData;
import com.zaltato.zaltavio.jsonparser.PostingDataResult;
import com.zaltato.zaltavio.models.BookINwishlistModel;

import java.util.ArrayList;

import zaltavio.zaltato.com.swipelistview.BaseSwipeListViewListener;
import zaltavio.zaltato.com.swipelistview.SwipeListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InWishlistFragment extends Fragment implements
		GettingDataResult, DeletingDataResult, DeletingInterface,
		Like_postinterface, PostingDataResult {

	private View parentView;

	/**
	 * Static and set in onCreateView; deleteCard checks connectivity with it rather than with
	 * getActivity().
	 */
	private static Context mContext;
	private static SharedPreferences settings;

	TextView txt_no_net;

	JSONObject jObj;

	public static BookINwishlistModel bookinwishlistmodel;
	/**
	 * Shared by every instance and by each adapter built over it; getData clears and refills it on
	 * every load, and deleteCard looks up rows by position in it.
	 */
	public static ArrayList<BookINwishlistModel> bookinwishlist = new ArrayList<BookINwishlistModel>();
	boolean isLIke;

	/**
	 * Replaced by a new instance for each parsed row and on each non-failing like reply;
	 * initLayout reads it, so it must be assigned before that call.
	 */
	private static SwipeListAdapter adapter;

	public static SwipeListView swipelistWishlist;

	Button bt_likedetail;

	OfflineMode offlineinterface;
	private static ArrayList<String> list;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		activity = getActivity();
		// The host must implement OfflineMode or this cast throws ClassCastException; the dialog
		// and the delete reply use it to swap screens.
		offlineinterface = (OfflineMode) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.fragment_inwishlist, container,
				false);
		mContext = getActivity();

		settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);

		swipelistWishlist = (SwipeListView) parentView
				.findViewById(R.id.listViewManageList);

		txt_no_net = (TextView) parentView.findViewById(R.id.txt_nonet);

		// This listener only logs start-open, start-close and click events; every other callback
		// is empty.
		swipelistWishlist.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d",
						position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {

			}

		});

		swipelistWishlist
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {

						// A row tap only stores that row's like button in bt_likedetail.
						bt_likedetail = (Button) view
								.findViewById(R.id.bt_likedetail);

					}
				});

		// Rows swipe to the left only, and the right-side action is set to reveal.
		swipelistWishlist.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		swipelistWishlist
				.setSwipeActionRight(SwipeListView.SWIPE_ACTION_REVEAL);

		if (!InternetConnectivity.isNetworkOnline(getActivity())) {

			showConnectionAlertDialog();
		} else {

			// Example: with current user id 42 the request ends in "userID=42&type=0"; if no id is
			// stored, 0 is sent.
			new GettingData(getActivity(), getResources().getString(
					R.string.GetWishlistbookUrl)
					+ "userID="
					+ settings.getInt(
							getResources().getString(R.string.currentUserId), 0)
					+ "&type=" + 0, InWishlistFragment.this, 1, "Success",
					false, "Failure", false).execute();

		}

		return parentView;
	}

	/*
	 * ============================= onResume ===============================
	 */
	@Override
	public void onResume() {
		super.onResume();

	}

	/*
	 * ============================= initLayout ===============================
	 */

	public static void initLayout() {
		// Works on the static list view and adapter, so calling it before any adapter exists
		// throws NullPointerException.
		swipelistWishlist.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	JSONObject postbooklike;

	/*
	 * ============================= likeitem ===========================
	 */

	public void likeitem(int bookid, boolean like) {

		// IsLike is posted as the negation of like: like true sends false and like false sends
		// true. Apart from that, both branches build the same body and post it with request code
		// 1.
		if (like) {

			postbooklike = new JSONObject();
			// A JSONException here is only logged, and the post still goes out with the keys that
			// were put before it.
			try {

				postbooklike.put("BookID", bookid);
				postbooklike.put(
						"UserID",
						settings.getInt(getActivity().getResources().getString(
								R.string.currentUserId), 0));
				postbooklike.put("IsLike", false);

				Log.e("post", postbooklike.toString());

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Offline, the body is built but nothing is sent; only a network toast appears.
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.Toast_NetworkIssue), Toast.LENGTH_LONG)
						.show();

			} else {

				new PostingData(getActivity(), getActivity().getResources()
						.getString(R.string.PostBookLikeUrl),
						postbooklike.toString(), this, 1, "Success", false,
						"Failure", false).execute();

			}

		} else if (!like) {

			postbooklike = new JSONObject();
			try {

				postbooklike.put("BookID", bookid);
				postbooklike.put(
						"UserID",
						settings.getInt(getActivity().getResources().getString(
								R.string.currentUserId), 0));
				postbooklike.put("IsLike", true);

				Log.e("post", postbooklike.toString());

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.Toast_NetworkIssue), Toast.LENGTH_LONG)
						.show();

			} else {

				new PostingData(getActivity(), getActivity().getResources()
						.getString(R.string.PostBookLikeUrl),
						postbooklike.toString(), this, 1, "Success", false,
						"Failure", false).execute();

			}

		}

	}

	/*
	 * ============================= deleteCard ===========================
	 */

	public void deleteCard(int position) {

		// Offline, the connection dialog is shown instead and the row stays in the list.
		if (!InternetConnectivity.isNetworkOnline(mContext)) {

			showConnectionAlertDialog();
		} else {

			// Example: user 42 deleting the row at position 3, whose book ID is 7, sends
			// "userID=42&bookID=7". position must index bookinwishlist, or get throws
			// IndexOutOfBoundsException. The row is dismissed as soon as the request starts,
			// before deleteData sees the reply.
			new DeletingData(getActivity(), getResources().getString(
					R.string.DeleteitemUrl)
					+ "userID="
					+ settings.getInt(
							getResources().getString(R.string.currentUserId), 0)
					+ "&bookID=" + bookinwishlist.get(position).getID(),
					InWishlistFragment.this, 1, "Success", false, "Failure",
					false).execute();

			// Offline nothing is deleted, so only a sent delete dismisses the row.
			swipelistWishlist.dismiss(position);

		}

	}

	/*
	 * ====================== Get data===========================
	 */

	@Override
	public void getData(int requestCode, boolean resultFlag, String data) {
		// Only request 1 is handled; a false resultFlag shows the connectivity toast.
		if (resultFlag) {

			switch (requestCode) {

			case 1:

				// Here "0" shows the txt_no_net view instead of a toast.
				if (data.equals("0")) {
					txt_no_net.setVisibility(View.VISIBLE);
				} else if (data.equals("-5")) {
					Toast.makeText(
							getActivity(),
							getResources()
									.getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();

				} else if (data.equals("-6")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();

				} else {
					if (data != null) {
						try {
							// The list is cleared before parsing so reloads don't stack
							// duplicates. With an empty array the loop never runs, so no adapter
							// is built and the list view is not rebound.
							bookinwishlist.clear();
							JSONArray jsonArr = new JSONArray(data);

							for (int i = 0; i < jsonArr.length(); i++) {

								// Every key is required. A missing or mistyped key throws, stops
								// the loop and leaves the rows parsed so far in the list and on
								// screen.
								jObj = jsonArr.getJSONObject(i);
								bookinwishlistmodel = new BookINwishlistModel();
								bookinwishlistmodel.setID(jObj.getInt("ID"));
								bookinwishlistmodel
										.setTitle(jObj.getString("Title"));
								bookinwishlistmodel.setCoverImage(jObj
										.getString("CoverImage"));
								bookinwishlistmodel.setWriterName(jObj
										.getString("WriterName"));
								bookinwishlistmodel.setCurrentPrice(jObj
										.getInt("CurrentPrice"));
								bookinwishlistmodel.setLikeNumber(jObj
										.getInt("LikeNumber"));
								bookinwishlistmodel.setDownloadNumber(jObj
										.getInt("DownloadNumber"));
								bookinwishlistmodel.setUserBookType(jObj
										.getInt("UserBookType"));
								bookinwishlistmodel.setWriterID(jObj
										.getInt("WriterID"));
								bookinwishlistmodel.setBooksCount(jObj
										.getInt("BooksCount"));
								bookinwishlistmodel.setIsLike(jObj
										.getBoolean("IsLike"));

								Log.e("_ID", "" + jObj.getInt("ID"));
								Log.e("_Title", "" + jObj.getString("Title"));
								Log.e("_Cover image",
										"" + jObj.getString("CoverImage"));

								bookinwishlist.add(bookinwishlistmodel);
								// A new adapter over the whole list is built and bound after each
								// row, so the view shows every parsed row once the last pass
								// finishes.
								adapter = new SwipeListAdapter(this, this,
										getActivity(),
										R.layout.item_wishlist_view, this,
										bookinwishlist);
								initLayout();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}

				break;
			}
		} else {

			Toast.makeText(getActivity(),
					getResources().getString(R.string.network_connectivity),
					Toast.LENGTH_LONG).show();

		}
	}

	@Override
	public void deleteData(int requestCode, boolean resultFlag, String data) {

		/*
		 * ===================== delete item response
		 * ===========================
		 */

		if (resultFlag) {

			// In a delete reply "0" shows the no-data toast; "-5" and "-6" are handled as in
			// getData.
			if (data.equals("0")) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.Toast_nodata),
						Toast.LENGTH_LONG).show();
			} else if (data.equals("-5")) {
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.Toast_ServerError),
						Toast.LENGTH_LONG).show();

			} else if (data.equals("-6")) {
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.Toast_failinrequest),
						Toast.LENGTH_LONG).show();

			} else {

				// Only "1" counts as success, and any other reply is passed over without a
				// message. On success, if online, the host swaps in a new InWishlistFragment,
				// which reloads the list from the server.
				if (data.equals("1")) {

					Toast.makeText(getActivity(),
							getResources().getString(R.string.delete_book),
							Toast.LENGTH_LONG).show();

					if (!InternetConnectivity.isNetworkOnline(getActivity())) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.Toast_NetworkIssue),
								Toast.LENGTH_LONG).show();
					} else {

						offlineinterface.offlinmode(new InWishlistFragment());

					}
				}

			}
		} else {

			// A false resultFlag means the delete reply did not arrive; the row dismissed in
			// deleteCard stays gone on screen.
			Toast.makeText(getActivity(),
					getResources().getString(R.string.network_connectivity),
					Toast.LENGTH_LONG).show();

		}

	}

	/*
	 * ===================== deleteItem
	 * =======================================
	 */

	@Override
	public void onDeleteItem(int position) {

		// Delete requests arrive here through DeletingInterface and go straight to deleteCard,
		// which checks the network.
		deleteCard(position);

	}

	/*
	 * ================ Show Connection Alert Dialog =====================
	 */

	private void showConnectionAlertDialog() {

		// Not cancelable: retry dismisses it and asks the host for a new InWishlistFragment,
		// cancel finishes the activity, and offline mode dismisses it and asks for
		// MyLibraryFragment.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_offlinemod);
		dialog.setCancelable(false);

		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
		Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
		Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);

		// Offline mode button is shown only to logged-in users

		if (settings
				.getBoolean(getResources().getString(R.string.userLogged), false)) {
			// For users who are not logged in, the button keeps its visibility from the layout.
			bt_offline.setVisibility(View.VISIBLE);
		}

		bt_tryagain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				offlineinterface.offlinmode(new InWishlistFragment());

			}
		});

		bt_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});

		bt_offline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				offlineinterface.offlinmode(new MyLibraryFragment());
			}
		});

		dialog.show();

	}

	/*
	 * ================================= likeeItem
	 * =========================
	 */

	@Override
	public void onLikeeItem(int bookid, boolean like) {

		// Like toggles arrive here through Like_postinterface and go straight to likeitem.
		likeitem(bookid, like);

	}

	/*
	 * ============================= Getting like_post
	 * ===========================
	 */

	@Override
	public void postData(int requestCode, boolean resultFlag, String response) {

		// Only "-5" is treated as failure here; requestCode and resultFlag are not checked. Any
		// other reply rebuilds the adapter over the unchanged list and rebinds it, which redraws
		// the rows.
		if (response.equals("-5")) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.Toast_ServerError),
					Toast.LENGTH_LONG).show();

		} else {

			adapter = new SwipeListAdapter(this, this, getActivity(),
					R.layout.item_wishlist_view, this, bookinwishlist);
			initLayout();

		}

	}

}
