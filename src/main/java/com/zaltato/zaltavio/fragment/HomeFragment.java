/*
 * Hosts the home screen: a two-button segment switch that swaps a child list fragment into
 * sub_fragment, plus a startup fetch of filter and sorting options into static models.
 * onCreateView always shows MostDOwnloadedbookFragment first. Only when online does it start
 * request 1 (filter). getData handles that reply and then, if still online, starts request 2
 * (sorting), so the two fetches run one after the other. book_filter and book_sorting are public
 * static, so every reader sees the values each reply overwrites.
 */
package com.zaltato.zaltavio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.SegmentedRadioGroup;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.jsonparser.OfflineMode;
import com.zaltato.zaltavio.models.BookFilterModel;
import com.zaltato.zaltavio.models.BookSortingModel;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements OnCheckedChangeListener,
		OnClickListener, GettingDataResult {

	private View parentView;

	ImageView Img_mainhint;
	/**
	 * Static and shared by every class that reads them; getData overwrites them field by field on
	 * a parsed reply, and they keep their previous values when a reply is a bare error code.
	 */
	public static BookFilterModel book_filter = new BookFilterModel();
	public static BookSortingModel book_sorting = new BookSortingModel();

	Button bt_NewBook, bt_TopDownload;
	SegmentedRadioGroup segmentText;
	private SharedPreferences settings;
	Toast mToast;

	private String LOG_TAG = "MostDOwnloadedbookFragment";
	OfflineMode offlineinterface;

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OfflineMode, or the cast below throws
		// ClassCastException at attach time; the dialog buttons use this reference to ask the host
		// to swap screens.
		super.onAttach(activity);
		activity = getActivity();
		offlineinterface = (OfflineMode) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.home, container, false);

		// In this class only the connection dialog reads these preferences, for its logged-in
		// check.
		settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);

		setIds();
		segmentText.setOnCheckedChangeListener(this);

		// Offline, no fetch starts and no dialog appears here, so the static models keep whatever
		// values they already hold.
		if (InternetConnectivity.isNetworkOnline(getActivity())) {

			new GettingData(getActivity(), getResources().getString(
					R.string.Filter_Get), HomeFragment.this, 1, "Success",
					false, "Failure", false, false).execute();

		}
		// The default child list is loaded whether or not the network is up.
		changeFragment(new MostDOwnloadedbookFragment());

		return parentView;

	}

	private void setIds() {
		bt_TopDownload = (Button) parentView
				.findViewById(R.id.bt_TopDownloaded);
		bt_NewBook = (Button) parentView.findViewById(R.id.bt_NewBook);
		segmentText = (SegmentedRadioGroup) parentView
				.findViewById(R.id.segment_text);

		// The font is loaded from assets on every view creation and applied to both segment
		// buttons; createFromAsset throws if the asset is missing.
		String FONT = "fonts/GE_SS_Two_Light.ttf";
		Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				FONT);

		bt_TopDownload.setTypeface(typeFace);
		bt_NewBook.setTypeface(typeFace);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the segment group is handled; the checked button turns white, the other turns
		// yellow, and a fresh child fragment instance replaces the current one on every change.
		if (group == segmentText) {
			switch (checkedId) {

			case R.id.bt_NewBook:
				bt_NewBook.setTextColor(getResources().getColor(R.color.white));
				bt_TopDownload.setTextColor(getResources().getColor(
						R.color.yellow));
				changeFragment(new NewbookFragment());

				break;
			case R.id.bt_TopDownloaded:
				bt_TopDownload.setTextColor(getResources()
						.getColor(R.color.white));
				bt_NewBook.setTextColor(getResources().getColor(R.color.yellow));
				changeFragment(new MostDOwnloadedbookFragment());

				break;
			}
		}

	}

	private void changeFragment(Fragment targetFragment) {
		// Every call replaces whatever sits in sub_fragment under the same tag, with a fade.
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.sub_fragment, targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();

	}

	@Override
	public void getData(int requestCode, boolean resultFlag, String data) {
		JSONObject jObj;

		// A false resultFlag is ignored entirely: no toast appears and the sorting request is not
		// started.
		if (resultFlag) {

			// Request 1 is the filter fetch and request 2 the sorting fetch; other codes fall
			// through to default and do nothing.
			switch (requestCode) {
			case 1:

				// The reply may be a bare status instead of JSON: "0" and "-5" both show the
				// server-error toast, and "-6" shows the failed-request toast.
				if (data.equals("0")) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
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

					try {
						jObj = new JSONObject(data);

						// A missing key makes getString throw and skips the setters after it.
						// Setters that already ran keep their new values, so a model can be partly
						// updated; the catch then shows the server-error toast.
						book_filter.set0(jObj.getString("0"));
						book_filter.set1(jObj.getString("1"));
						book_filter.set2(jObj.getString("2"));

						Log.e("_0", "" + jObj.getString("0"));

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(
								getActivity(),
								getResources()
										.getString(R.string.Toast_ServerError),
								Toast.LENGTH_LONG).show();
					}

				}

				// This runs after every filter reply, error codes included, so the sorting fetch
				// starts whenever the device is still online.
				if (InternetConnectivity.isNetworkOnline(getActivity())) {

					new GettingData(getActivity(), getResources().getString(
							R.string.sorting_Get), HomeFragment.this, 2,
							"Success", false, "Failure", false, false)
							.execute();

				}

				break;

			case 2:
				if (data.equals("0")) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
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

					JSONObject jObjsorting;
					try {
						jObjsorting = new JSONObject(data);

						// The sorting reply needs four keys, "0" to "3", one more than the filter
						// reply; a missing key stops the remaining setters in the same way.
						book_sorting.set0(jObjsorting.getString("0"));
						book_sorting.set1(jObjsorting.getString("1"));
						book_sorting.set2(jObjsorting.getString("2"));
						book_sorting.set3(jObjsorting.getString("3"));

						Log.e("_0", "" + jObjsorting.getString("0"));

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(
								getActivity(),
								getResources()
										.getString(R.string.Toast_ServerError),
								Toast.LENGTH_LONG).show();
					}

				}
				break;

			default:

				break;
			}

		}
	}

	/*
	 * ================ Show Connection Alert Dialog =====================
	 */

	private void showConnectionAlertDialog() {

		// Not cancelable, so the user must pick a button: retry dismisses it and asks the host for
		// a new HomeFragment, cancel finishes the activity, and offline mode asks for
		// MyLibraryFragment without dismissing first.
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
			bt_offline.setVisibility(View.VISIBLE);
		}

		bt_tryagain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				offlineinterface.offlinmode(new HomeFragment());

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
				offlineinterface.offlinmode(new MyLibraryFragment());
			}
		});

		dialog.show();

	}

	@Override
	public void onClick(View v) {

	}

}
