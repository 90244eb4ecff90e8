/*
 * Registration screen where the user either fills in name, email and password or signs up through
 * FacebookIntegration. Both paths save the identity in the shared preferences, build a JSON body
 * and post it with PostingData to the R.string.registerUrl address. The reply comes back through
 * postData with request code 1. postData maps the server's result string to a message and, on "1",
 * sets userLogged and opens LoginActivity. onCreate must run first because it opens settings,
 * which the register, Facebook, reply and dialog paths all use.
 */
package com.zaltato.zaltavio.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.jsonparser.PostingData;
import com.zaltato.zaltavio.jsonparser.PostingDataResult;
import com.zaltato.zaltavio.utils.FacebookIntegration;
import com.zaltato.zaltavio.utils.Validation;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener,
		PostingDataResult {

	// for Action bar
	private ActionBar actionBar;
	/**
	 * Custom action bar view, inflated from actionbar_register_view in setActionBar.
	 */
	private ViewGroup actionBarLayout;
	// for UI
	private EditText edt_UserName, edt_Email, edt_Password;
	private TextView tv_viewTitle, tv_or;
	/**
	 * Last values read from the form; Email is also overwritten by the Facebook reply, and
	 * postData saves whatever it holds on success.
	 */
	String UserName, Email, Password;
	private Button bt_SignUP_Facebook;
	// for Facebook
	String id, firstName, email;
	/**
	 * Created only when the Facebook button is pressed while online; onActivityResult passes
	 * results to it.
	 */
	FacebookIntegration facebookIntegration;
	// Log tag
	private String LOG_TAG = "RegistrActivity";
	/**
	 * Opened in onCreate from the file named by R.string.SharedPreferancesFileName in private
	 * mode; holds the current user's email, name and password and the userLogged flag.
	 */
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerarion);
		setActionBar();
		setIds();
		try {
			// Reads the app's signing certificates and, for each one, logs its SHA digest
			// Base64-encoded under the tag "KeyHash:". Each failure is only logged, so onCreate
			// still goes on to open settings.
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			for (android.content.pm.Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}

		settings = getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				MODE_PRIVATE);
	}// method

	private void setIds() {
		edt_UserName = (EditText) findViewById(R.id.edt_UserName);
		edt_Email = (EditText) findViewById(R.id.edt_Email);
		edt_Password = (EditText) findViewById(R.id.edt_Password);

		bt_SignUP_Facebook = (Button) findViewById(R.id.bt_SignUP_Facebook);

	}// method

	/**
	 * Hides the default home icon and title and shows the inflated custom layout in their place.
	 */
	private void setActionBar() {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_register_view, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

	}// method

	/**
	 * Dispatches by view ID: cancel goes back to IntroScreen, registration validates the form and
	 * posts it, and the Facebook button fetches a profile and posts it with RegistrationType 1.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_CancleRegister:

			Intent backtointro = new Intent(this, IntroScreen.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, an IntroScreen already on the back stack is reused and
			// the activities above it are removed; finish also closes this screen.
			backtointro
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backtointro);
			finish();

			break;

		case R.id.bt_Registeration:
			UserName = edt_UserName.getText().toString();
			Email = edt_Email.getText().toString();
			Password = edt_Password.getText().toString();

			// Checks run in order and stop at the first failure, which gets the focus and an
			// error. For example, a blank name together with a bad email shows only the name
			// error. Input made only of whitespace counts as empty.
			if (UserName.trim().length() == 0) {
				edt_UserName.requestFocus();
				edt_UserName.setError(getResources().getString(
						R.string.enter_yourname));

			} else if (Email.trim().length() == 0) {
				edt_Email.requestFocus();
				edt_Email.setError(getResources().getString(
						R.string.error_NoEmail));

			} else if (Validation.catchWrongEmail(Email)) {// is wrong email
				edt_Email.requestFocus();
				edt_Email.setError(getResources().getString(
						R.string.error_WrongEmail));
			}

			else if (Password.trim().length() == 0) {// is empty password
				edt_Password.requestFocus();
				edt_Password.setError(getResources().getString(
						R.string.error_NoPassword));
			} else if (Validation.catchWrongpassword(Password)) {
				edt_Password.requestFocus();
				edt_Password.setError(getResources().getString(
						R.string.error_message_password));
			}
			else {
				// consider that user logged in
				settings.edit()
						.putString(
								getResources().getString(
										R.string.currentUserEmail), Email)
						.commit();

				// These values are committed before the request is sent, so they stay stored even
				// when the server answers "-4" or the device turns out to be offline.
				settings.edit()
						.putString(
								getResources().getString(
										R.string.currentUserName), UserName)
						.commit();
				settings.edit()
						.putString(getResources()
										.getString(R.string.currentUserPassword),
								Password).commit();

				// hide keyboard
				hideKeyboard();

				// Same field set as the Facebook path, but with RegistrationType 0 there replaced
				// by 1.
				JSONObject RegisterPostobject = new JSONObject();

				try {
					RegisterPostobject.put("ID", 0);
					RegisterPostobject.put("Name", UserName);
					RegisterPostobject.put("Email", Email);
					RegisterPostobject.put("Password", Password);
					RegisterPostobject.put("RegistrationType", 0);

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}// try cach

				// Connectivity is checked only after the values are saved and the body is built,
				// so going offline here shows the dialog with the data already stored.
				if (!InternetConnectivity.isNetworkOnline(RegisterActivity.this)) {
					showConnectionAlertDialog();
				} else {

					// The outcome arrives in postData with request code 1.
					new PostingData(
							RegisterActivity.this,

							getResources().getString(R.string.registerUrl),
							RegisterPostobject.toString(),
							RegisterActivity.this,
							1,
							"Success", false, "Failure", false)
							.execute(new Void[0]);
				}

			}// inner if
			break;

		case R.id.bt_SignUP_Facebook:

			// Unlike the form path, being offline here shows a toast and never opens the dialog.
			if (!InternetConnectivity.isNetworkOnline(RegisterActivity.this)) {
				Toast.makeText(
						RegisterActivity.this,
						getResources().getString(R.string.network_connectivity),
						Toast.LENGTH_LONG).show();
			} else {
				facebookIntegration = new FacebookIntegration();
				// The callback receives the profile as JSON and reads id, first_name and email
				// into fields.
				facebookIntegration.facebookIntegration(
						RegisterActivity.this,
						new FacebookIntegration.FacebookResponce() {

							@Override
							public void returnResponce(JSONObject resonceJsonObject) {
								try {
									id = resonceJsonObject.getString("id");
									firstName = resonceJsonObject
											.getString("first_name");
									email = resonceJsonObject
											.getString("email");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// An email equal to the literal string "null" shows
								// R.string.privacyemail, and nothing is saved or posted.
								if (email.equals("null")) {
									Toast.makeText(
											RegisterActivity.this,
											getResources().getString(
													R.string.privacyemail),
											Toast.LENGTH_LONG).show();
								} else {
									// Email is updated so that postData saves this address when
									// the server answers "1".
									Email = email;
									// consider that user logged in
									settings.edit()
											.putString(
													getResources()
															.getString(
																	R.string.currentUserEmail),
													email).commit();

									settings.edit()
											.putString(
													getResources()
															.getString(
																	R.string.currentUserName),
													firstName).commit();

									// hide keyboard
									hideKeyboard();
									// Same request shape as the form path, but with the Facebook
									// first name, the fixed password "123456" and RegistrationType
									// 1.
									JSONObject RegisterPostobject = new JSONObject();

									try {

										RegisterPostobject.put("ID", 0);
										RegisterPostobject.put("Name", firstName);
										RegisterPostobject.put("Email", email);
										RegisterPostobject.put("Password",
												"123456");
										RegisterPostobject.put(
												"RegistrationType", 1);

									} catch (Exception e) {
										e.printStackTrace();
										Log.e("Exception", "Error: "
												+ e.toString());
									}

									if (!InternetConnectivity
											.isNetworkOnline(RegisterActivity.this)) {
										showConnectionAlertDialog();
									} else {

										new PostingData(
												RegisterActivity.this,

												getResources().getString(
														R.string.registerUrl),
												RegisterPostobject.toString(),
												RegisterActivity.this, 1,
												"Success", false, "Failure",
												false).execute(new Void[0]);
									}

								}

							}
						});

			}
			break;
		}// switch

	}// method

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result on to facebookIntegration.
		facebookIntegration.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the soft keyboard using the window token of the view that currently has focus.
	 */
	private void hideKeyboard() {
		// Hiding the keyboard
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * If postDataResult is false, the connection dialog is shown. Otherwise resultData is compared
	 * with "-4", "1", "-5" and "-6", and any other string does nothing.
	 */
	@Override
	public void postData(int requestCode, boolean postDataResult,
			String resultData) {

		if (postDataResult) {

			if (resultData.equals("-4")) {
				Toast.makeText(RegisterActivity.this,
						getResources().getString(R.string.Toast_duplicateEmail),
						Toast.LENGTH_LONG).show();

			} else if (resultData.equals("1")) {

				// save current user email
				settings.edit()
						.putString(
								getResources().getString(
										R.string.currentUserEmail), Email)
						.commit();
				//make user activated 
				settings.edit().putBoolean(getResources().getString(R.string.userLogged), true).commit();


				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.activate),
						Toast.LENGTH_LONG).show();

				// By this point the email and userLogged true are committed; finish removes this
				// screen so Back does not return to it.
				Intent activation = new Intent(this, LoginActivity.class);
				startActivity(activation);
				finish();

			} else if (resultData.equals("-5")) {
				Toast.makeText(RegisterActivity.this,
						getResources().getString(R.string.Toast_ServerError),
						Toast.LENGTH_LONG).show();

			} else if (resultData.equals("-6")) {
				Toast.makeText(RegisterActivity.this,
						getResources().getString(R.string.Toast_failinrequest),
						Toast.LENGTH_LONG).show();

			}
		} else {
			showConnectionAlertDialog();
		}

	}

	/**
	 * Builds a dialog from dialog_offlinemod that the Back key cannot close; its offline button
	 * appears only when userLogged is true.
	 */
	private void showConnectionAlertDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_offlinemod);
		dialog.setCancelable(false);

		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
		Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
		Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);
		//check if user activated...
		if(settings.getBoolean(getResources().getString(R.string.userLogged), false)){
			bt_offline.setVisibility(View.VISIBLE);
		}
		
		
		bt_tryagain.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Try again finishes this activity and launches a new RegisterActivity, so the
				// form starts empty.
				dialog.dismiss();
				finish();
				Intent intent = new Intent(RegisterActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		bt_dismiss.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
		dialog.show();

	}// showConnectionDialog
}
