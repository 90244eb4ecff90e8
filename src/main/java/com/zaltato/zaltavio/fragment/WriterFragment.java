/*
 * Shows the current author's books in a grid, fetched from a server address built from a string
 * resource and the stored user id. setUpViews either starts the request through GettingData, which
 * reports back to getData with request code 1, or shows a blocking offline dialog when no network
 * is found. getData maps special reply strings to messages; any other reply is parsed as a JSON
 * array into the static writerbooklist and bound to the grid. Tapping a book with status 1 saves
 * its id in preferences and opens the book detail screen.
 */
package com.zaltato.zaltavio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.CustomWriterbookAdapter;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.models.Writerbookmodel;
import com.zaltato.zaltavio.view.BookDetailActivity;
import com.zaltato.zaltavio.view.WriterreportActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriterFragment extends Fragment implements GettingDataResult {
	private String LOG_TAG = "WriterFragment";
	private View writerView;
	private GridView mGridView;
	private SharedPreferences settings;
	TextView txt_no_net;
	CustomWriterbookAdapter writerbookadapter;

	/**
	 * Static, so the list outlives this fragment and is shared by every instance. getData clears
	 * it before each parse, so a reply replaces the old books instead of appending to them.
	 */
	public static ArrayList<Writerbookmodel> writerbooklist = new ArrayList<Writerbookmodel>();
	/**
	 * Holds the most recently parsed book; it is reassigned once per array element.
	 */
	public static Writerbookmodel writerbookmodel;
	JSONObject jObj;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		writerView = inflater.inflate(R.layout.fragment_writerbook, container,
				false);
		// Loaded before setUpViews, which reads the user id and, when offline, the logged-in flag.
		settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);

		setUpViews();

		txt_no_net = (TextView) writerView.findViewById(R.id.txt_nonet);

		return writerView;
	}

	private void setUpViews() {

		mGridView = (GridView) writerView.findViewById(R.id.grid_writer);

		if (!InternetConnectivity.isNetworkOnline(getActivity())) {
			showConnectionAlertDialog();
		} else {
			// The query is the resource's base address followed by userID=<id>, sending 0 when no
			// id is stored (for example base + "userID=0"). Request code 1 is the only case
			// getData's switch handles.
			new GettingData(
					getActivity(),
					getResources().getString(R.string.GetWriterBooks)
							+ "userID="
							+ settings.getInt(
									getResources().getString(R.string.currentUserId),
									0), WriterFragment.this, 1, "Success",
					false, "Failure", false).execute();
		}

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes writerbooklist directly, so the grid's adapter must be
				// built on this same list. Books with any status other than 1 ignore the tap.
				if (writerbooklist.get(position).getBookStatus() == 1) {
					// The book id is passed through preferences rather than the intent, so it must
					// be committed before the detail activity starts.
					settings.edit()
							.putInt(getResources().getString(
									R.string.currentBookId),
									writerbooklist.get(position).getBookID())
							.commit();

					// Open Book detail activity
					Intent bookdetail = new Intent(getActivity(),
							BookDetailActivity.class);
					startActivity(bookdetail);
				}

			}
		});

	}

	@Override
	public void getData(int requestCode, boolean resultFlag, String data) {

		if (resultFlag) {
			switch (requestCode) {

			case 1:

				// "-1" shows the no-network text inline, while "0", "-5" and "-6" each show a long
				// toast. Any other string is treated as the JSON array of books.
				if (data.equals("-1")) {
					txt_no_net.setVisibility(View.VISIBLE);
				} else if (data.equals("0")) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-5")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_ServerError),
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

							// Cleared inside the try, and only once a reply reaches the parse
							// branch; the earlier error codes leave the old list untouched.
							writerbooklist.clear();

							JSONArray jsonArr = new JSONArray(data);
							for (int i = 0; i < jsonArr.length(); i++) {

								jObj = jsonArr.getJSONObject(i);

								writerbookmodel = new Writerbookmodel();

								// Every key is required. A missing or mistyped one throws
								// JSONException and ends the loop, keeping only the books added
								// before it; the catch below says the reply failed.
								writerbookmodel.setBookID(jObj.getInt("BookID"));
								writerbookmodel.setBookCoverImage(jObj
										.getString("BookCoverImage"));
								writerbookmodel.setStatus(jObj
										.getString("Status"));
								writerbookmodel.setBookTitle(jObj
										.getString("BookTitle"));

								writerbookmodel.setTotalProfits(jObj
										.getDouble("TotalProfits"));
								writerbookmodel.setDownloadNumber(jObj
										.getInt("DownloadNumber"));
								writerbookmodel.setLikeNumber(jObj
										.getInt("LikeNumber"));
								writerbookmodel.setCurrentPrice(jObj
										.getInt("CurrentPrice"));
								writerbookmodel.setBookStatus(jObj
										.getInt("BookStatus"));

								Log.e("_ID", "" + jObj.getInt("BookID"));
								Log.e("_Title", "" + jObj.getString("BookTitle"));
								Log.e("_Cover image", "" + jObj.getString("BookCoverImage"));

								writerbooklist.add(writerbookmodel);

								// The adapter wraps the same list, which keeps growing, so after
								// the loop the grid shows every parsed book. An empty array skips
								// the loop and sets no adapter in this call.
								writerbookadapter = new CustomWriterbookAdapter(
										getActivity(), R.layout.row_writerbook,
										writerbooklist);

								mGridView.setAdapter(writerbookadapter);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.Toast_ServerError),
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
		} else {
			// A failed request shows the same dialog as having no network at start.
			showConnectionAlertDialog();
		}

	}

	/**
	 * Non-cancelable, so back or an outside tap cannot close it; the user must pick a button, and
	 * each of the three buttons finishes the host activity.
	 */
	private void showConnectionAlertDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_offlinemod);
		dialog.setCancelable(false);

		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
		Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
		Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);

		if (settings.getBoolean(
				getResources().getString(R.string.userLogged), false)) {
			// The offline button is made visible only for a logged-in user.
			bt_offline.setVisibility(View.VISIBLE);
		}

		bt_tryagain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				dialog.dismiss();
				// Try again restarts by finishing the host and launching WriterreportActivity
				// anew, rather than repeating the request here.
				getActivity().finish();
				Intent intent = new Intent(getActivity(), WriterreportActivity.class);
				startActivity(intent);
			}
		});

		bt_dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				getActivity().finish();
			}
		});

		bt_offline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Finishes the host and stores Offlinemode true in preferences.
				getActivity().finish();
				settings.edit()
						.putBoolean(
								getResources().getString(R.string.Offlinemode),
								true).commit();
			}
		});
		dialog.show();
	}

}
