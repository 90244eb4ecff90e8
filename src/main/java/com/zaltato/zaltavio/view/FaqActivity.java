/*
 * Loads FAQ entries over the network and shows them in an expandable list. onCreate installs a
 * custom action bar view and sets the starting state (list hidden, spinner shown). It then either
 * shows the no-data text when offline or starts GettingData with task id 1 and this activity as
 * the callback. getData later gets the response string and parses a JSON array into FaqModel
 * objects in the static Faqlist. It then hands that list to EventsExpandableListViewAdaptor and
 * swaps the spinner for the list.
 */
package com.zaltato.zaltavio.view;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.EventsExpandableListViewAdaptor;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.models.FaqModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqActivity extends Activity implements GettingDataResult,
		View.OnClickListener {
	private ActionBar actionBar;
	/**
	 * Custom view inflated from actionbar_faq; setActionBar puts it in place of the default action
	 * bar content.
	 */
	private ViewGroup actionBarLayout;
	ExpandableListView expListView;
	/**
	 * Being static, this list is shared by every instance of the activity and outlives each one;
	 * getData refills it and the adapter is built over this same list object.
	 */
	public static ArrayList<FaqModel> Faqlist = new ArrayList<FaqModel>();
	public static FaqModel faqmodel; // class rep Data in the list
	/**
	 * Overwritten on each loop pass in getData; only the last parsed element stays here
	 * afterwards.
	 */
	JSONObject jObj;
	TextView faq_header_title;

	ProgressBar loading1;
	TextView noConnectionTxtv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		// initView must run before the connectivity check, because both branches use loading1 and
		// noConnectionTxtv, which it binds.
		setActionBar();
		initView();
		// check Conection then excute the AsyncTask
		if (!InternetConnectivity.isNetworkOnline(this)) {
			loading1.setVisibility(View.GONE);
			noConnectionTxtv.setText(getResources().getString(
					R.string.Toast_nodata));
			noConnectionTxtv.setVisibility(View.VISIBLE);
		} else {
			// Task id 1 passed here is the value getData switches on when the result comes back
			// through this activity.
			new GettingData(this, getResources().getString(R.string.GetFAQ),
					this, 1, "Success", false, "Failure", false, false)
					.execute();
		}

	}

	private void setActionBar() {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_faq, null);
		actionBar = getActionBar();
		// Hiding the home icon and title while enabling the custom view leaves only
		// actionBarLayout visible in the bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		
	}

	private void initView() {

		faq_header_title = (TextView) findViewById(R.id.faq_header_title);
		expListView = (ExpandableListView) findViewById(R.id.lvExp);
		loading1 = (ProgressBar) findViewById(R.id.loading1);
		noConnectionTxtv = (TextView) this
				.findViewById(R.id.noconnection_txtv);
		// The list stays hidden and the spinner stays visible until getData or the offline branch
		// changes them.
		expListView.setVisibility(View.GONE);
		loading1.setVisibility(View.VISIBLE);
		String fontPath = "fonts/GE_SS_Two_Light.ttf";
		Typeface typeFacelight = Typeface.createFromAsset(getAssets(),
				fontPath);
		faq_header_title.setTypeface(typeFacelight);

	}

	@Override
	public void getData(int taskID, boolean flag, String reslt) {
		if (flag) {
			switch (taskID) {
			case 1:
				if (reslt.equals("0")) {
					Toast.makeText(this,
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
					loading1.setVisibility(View.GONE);
					noConnectionTxtv.setText(getResources().getString(
							R.string.Toast_nodata));
					noConnectionTxtv.setVisibility(View.VISIBLE);
				} else if (reslt.equals("-5")) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
					loading1.setVisibility(View.GONE);
					noConnectionTxtv.setText(getResources().getString(
							R.string.Toast_ServerError));
					noConnectionTxtv.setVisibility(View.VISIBLE);
				} else if (reslt.equals("-6")) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
					loading1.setVisibility(View.GONE);
					noConnectionTxtv.setText(getResources().getString(
							R.string.Toast_failinrequest));
					noConnectionTxtv.setVisibility(View.VISIBLE);
				} else {
					if (reslt != null) {

						try {
							// Clearing first makes a later response replace the list instead of
							// appending to it. If parsing throws, the adapter is left unchanged
							// and the no-data text replaces the spinner.
							Faqlist.clear();
							// Each element needs a string Question and Answer, a boolean IsActive
							// and an int ID, or getJSONObject/getX throws. For example,
							// [{"Question":"q","Answer":"a","IsActive":true,"ID":3}] yields one
							// FaqModel with ID 3, and the list is shown.
							JSONArray jsonArr = new JSONArray(reslt);

							if (jsonArr != null) {
								if (jsonArr.length() > 0) {
									for (int i = 0; i < jsonArr.length(); i++) {
										jObj = jsonArr.getJSONObject(i);
										faqmodel = new FaqModel();
										faqmodel.setQuestion(jObj
												.getString("Question"));
										faqmodel.setAnswer(jObj
												.getString("Answer"));
										faqmodel.setIsActive(jObj
												.getBoolean("IsActive"));
										faqmodel.setID(jObj.getInt("ID"));
										Faqlist.add(faqmodel);
									}
									// A new adapter is built for each response, so setAdapter
									// replaces any earlier one.
									EventsExpandableListViewAdaptor adaptor = new EventsExpandableListViewAdaptor(
											FaqActivity.this, Faqlist);
									expListView.setAdapter(adaptor);

									expListView.setVisibility(View.VISIBLE);
									loading1.setVisibility(View.GONE);
								} else {
									// An empty array "[]" lands here: the list stays hidden and
									// the no-data text is shown.
									loading1.setVisibility(View.GONE);
									noConnectionTxtv.setText(getResources()
											.getString(R.string.Toast_nodata));
									noConnectionTxtv.setVisibility(View.VISIBLE);
									Log.e("faq empty list  ", "empty list");
								}
							}
						} catch (JSONException e) {

							e.printStackTrace();
							loading1.setVisibility(View.GONE);
							noConnectionTxtv.setText(getResources().getString(
									R.string.Toast_nodata));
							noConnectionTxtv.setVisibility(View.VISIBLE);
						}
					}
				}
				break;

			default:
				break;
			}
		} else {
			loading1.setVisibility(View.GONE);
			noConnectionTxtv.setText(getResources().getString(
					R.string.Toast_nodata));
			noConnectionTxtv.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the bt_back id closes the screen; clicks from any other view are ignored.
		case R.id.bt_back:
			finish();
			break;

		default:
			break;
		}
	}
}
