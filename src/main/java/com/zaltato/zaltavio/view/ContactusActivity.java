/*
 * Runs a contact form. The submit button checks name, email, phone and subject in that order; the
 * first problem found focuses that field and shows its error, and when all pass the four values go
 * into a JSON object. With the network up, PostingData sends the object with request code 1, and
 * the server's reply comes back through postData, which turns status strings into toasts. With the
 * network down, a custom dialog offers a retry, closing the screen or switching to offline mode.
 * onClick and the retry button share contactobject, so a retry resends the last object built.
 */
package com.zaltato.zaltavio.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.jsonparser.PostingData;
import com.zaltato.zaltavio.jsonparser.PostingDataResult;
import com.zaltato.zaltavio.utils.Utils;
import com.zaltato.zaltavio.utils.Validation;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactusActivity extends Activity implements PostingDataResult,
		View.OnClickListener {

	/**
	 * Rebuilt on each submit that passes validation and read again by the retry button.
	 */
	JSONObject contactobject;
	private ViewGroup actionBarLayout;
	private ActionBar actionBar;
	EditText edt_UserNamecontact, edt_Phonecontact, edt_Emailcontact,
			edt_subjectcontact;
	Button bt_submit;
	String UserName, phone, Email, Subject;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		setActionBar();
		setIds();

	}

	private void setIds() {

		edt_UserNamecontact = (EditText) findViewById(R.id.edt_UserNamecontact);
		edt_Emailcontact = (EditText) findViewById(R.id.edt_Emailcontact);
		edt_subjectcontact = (EditText) findViewById(R.id.edt_subjectcontact);
		edt_Phonecontact = (EditText) findViewById(R.id.edt_Phonecontact);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setTypeface(Utils.LifhtFont(this));
		bt_submit.setOnClickListener(this);

	}

	private void setActionBar() {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_contactus, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

	}

	public void postData(int requestCode, boolean User_hasconnection,
			String resultData) {

		// When User_hasconnection is false, the connectivity toast is shown whatever resultData
		// holds.
		if (User_hasconnection) {
			// Status strings are "0" for no data, "-5" for a server error, "-6" for a failed
			// request and "1" for success, which also closes the screen. Any other reply is
			// ignored and the form stays open.
			if (resultData.equals("0")) {
				Toast.makeText(this,
						getResources().getString(R.string.Toast_nodata),
						Toast.LENGTH_LONG).show();

			} else if (resultData.equals("-5")) {
				Toast.makeText(
						this,
						getResources().getString(R.string.Toast_ServerError),
						Toast.LENGTH_LONG).show();

			} else if (resultData.equals("-6")) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.Toast_failinrequest),
						Toast.LENGTH_LONG).show();

			} else {
				if (resultData != null) {
					if(resultData.equals("1")){
					Toast.makeText(this, getResources().getString(R.string.success), Toast.LENGTH_LONG).show();
					finish();
					}

				}
			}
		} else {
			Toast.makeText(
					this,
					getResources().getString(R.string.network_connectivity),
					Toast.LENGTH_LONG).show();

		}
	}

	// ############ Listener ###############
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_submit:
			UserName = edt_UserNamecontact.getText().toString();
			Email = edt_Emailcontact.getText().toString();
			Subject = edt_subjectcontact.getText().toString();
			phone = edt_Phonecontact.getText().toString();

			// Because of trim, a field holding only spaces counts as empty, while the stored and
			// sent values keep their spaces.
			if (UserName.trim().length() == 0) {
				edt_UserNamecontact.requestFocus();
				edt_UserNamecontact.setError(getResources().getString(
						R.string.enter_yourname));
			} else if (Email.trim().length() == 0) {
				edt_Emailcontact.requestFocus();
				edt_Emailcontact.setError(getResources().getString(
						R.string.error_NoEmail));
			} else if (Validation.catchWrongEmail(Email)) {
				edt_Emailcontact.requestFocus();
				edt_Emailcontact.setError(getResources().getString(
						R.string.error_WrongEmail));
			} else if (edt_Phonecontact.getText().toString().trim().length() == 0) {
				edt_Phonecontact.requestFocus();
				edt_Phonecontact.setError(getResources().getString(
						R.string.enter_yourphone));
			}

			else if (Validation.catchWrongPhone(edt_Phonecontact.getText()
					.toString())) {
				edt_Phonecontact.requestFocus();
				edt_Phonecontact.setError(getResources().getString(
						R.string.enter_validphone));
			}

			else if (Subject.trim().length() == 0) {
				edt_subjectcontact.requestFocus();
				edt_subjectcontact.setError(getResources().getString(
						R.string.enter_yoursubject));

			}

			else {
				// hideSoftInputFromWindow uses the window token of the view that currently has
				// focus.
				hideKeyboard();
				 contactobject = new JSONObject();

				try {

					contactobject.put("Name", UserName);
					contactobject.put("Email", Email);
					// The subject field is sent under the Message key.
					contactobject.put("Message", Subject);
					contactobject.put("Mobile", phone);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// When offline nothing is sent, and the dialog's retry button sends the object
				// built here.
				if (!InternetConnectivity.isNetworkOnline(this)) {
					showConnectionAlertDialog();

				} else {

					// Request code 1 comes back as requestCode in postData, which does not branch
					// on it.
					new PostingData(
							this,
							getResources().getString(R.string.PostContactUs),
							contactobject.toString(), this, 1, "Success",
							false, "Failure", false).execute();
				}
			}
			break;
		// A view with the cancel id closes the form without sending.
		case R.id.bt_Cancelecontacus:
			finish();
			break;
		default:
			break;
		}
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}


// "Connection failed dialog"
	private void showConnectionAlertDialog() {
		// settings is loaded here because the offline button writes through it.
		settings = getSharedPreferences(getResources().getString(
				R.string.SharedPreferancesFileName), MODE_PRIVATE);
		// custom dialog

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_offlinemod);
		// Not cancelable, so the user has to choose one of the three buttons.
		dialog.setCancelable(false);

		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
		Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
		Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);
		bt_offline.setVisibility(View.VISIBLE);

		// Retry dismisses this dialog first and, if still offline, builds a fresh one through the
		// same method. The loop lasts until the network returns or another button is chosen.
		bt_tryagain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				if (!InternetConnectivity
						.isNetworkOnline(getApplicationContext())) {
					showConnectionAlertDialog();
				}

				else {

					// Uses the application context for the request but still sends the result to
					// this activity's postData.
					new PostingData(
							getApplicationContext(),
							getResources().getString(R.string.PostContactUs),
							contactobject.toString(), ContactusActivity.this,
							1, "Success", false, "Failure", false).execute();
				}

			}
		});
		bt_dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		bt_offline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();	
				// Stores the Offlinemode flag before opening MenuActivity. FLAG_ACTIVITY_CLEAR_TOP
				// brings an existing MenuActivity forward and finishes the activities above it in
				// its task.
				settings.edit().putBoolean(getResources().getString(R.string.Offlinemode),true).commit();
				Intent i = new Intent(getApplicationContext(),MenuActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				
			}
		});

		dialog.show();
	}

}
