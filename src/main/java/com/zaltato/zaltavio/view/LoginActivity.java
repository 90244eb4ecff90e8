/*
 * onCreate builds a custom action bar and refills the fields from shared preferences. onClick
 * either validates the typed e-mail and password or takes the e-mail from Facebook; then postLogin
 * sends {Email, Password} through PostingData. The reply arrives in postData, which fills the
 * static userbasicinfo, writes the session keys, starts the push tagging task and opens
 * MenuActivity. The field settings, set in onCreate, is read by postData, the push task and the
 * connection dialog, so none of them may run before onCreate. A failed post or an offline device
 * ends in the connection dialog.
 */
package com.zaltato.zaltavio.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.jsonparser.PostingData;
import com.zaltato.zaltavio.jsonparser.PostingDataResult;
import com.zaltato.zaltavio.models.UserBasicInfo;
import com.zaltato.zaltavio.utils.FacebookIntegration;
import com.zaltato.zaltavio.utils.Validation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in with e-mail and password. The server answers "-1" for a wrong e-mail or password,
 * "-5"/"-6" on its errors, or the user's basic info. An active user is stored as logged in and
 * active, the push installation is tagged with the user's id, and the menu opens.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		PostingDataResult {

	/**
	 * The logged-in user's basic info. Non-null from the start, because other screens read it as a
	 * default even when no login ran in this process.
	 */
	public static UserBasicInfo userbasicinfo = new UserBasicInfo();

	// for Action bar
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	// for UI
	private EditText edt_Email, edt_Password;
	/**
	 * These hold the last typed values; the Facebook path passes its own values to postLogin and
	 * leaves them untouched.
	 */
	String Email, Password;
	// for Facebook
	FacebookIntegration facebookIntegration;
	// Log tag
	private String LOG_TAG = "LoginActivity";
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setActionBar();
		setIds();

		// Must be assigned before anything reads settings.
		settings = getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				MODE_PRIVATE);

		// the e-mail and password a registration has just stored
		edt_Email.setText(settings.getString(
				getResources().getString(R.string.currentUserEmail), ""));
		// Both default to an empty string when nothing is stored, leaving the fields blank.
		edt_Password.setText(settings.getString(
				getResources().getString(R.string.currentUserPassword), ""));
	}// method

	private void setIds() {
		edt_Email = (EditText) findViewById(R.id.edt_Emaillogin);
		edt_Password = (EditText) findViewById(R.id.edt_Passwordlogin);
	}// method

	private void setActionBar() {
		// Inflated with no parent; setCustomView shows it in place of the home icon and title,
		// which are hidden just below.
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_login, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

	}// method

	/**
	 * Dispatches on the pressed view's id; any id not listed does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_CancleLogin:

			// FLAG_ACTIVITY_CLEAR_TOP reuses an IntroScreen already in the back stack and closes
			// everything above it, and finish() removes this screen as well.
			Intent backtointro = new Intent(this, IntroScreen.class);
			backtointro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backtointro);
			finish();

			break;

		case R.id.bt_Login:
			Email = edt_Email.getText().toString();
			Password = edt_Password.getText().toString();

			// The checks run in this order and stop at the first failure, so only one field shows
			// an error: empty e-mail, malformed e-mail, empty password, then the password rule.
			// Whitespace-only input counts as empty, but the untrimmed text is what gets posted.
			if (Email.trim().length() == 0) {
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
			} else {
				postLogin(Email, Password);

			}// inner if
			break;

		case R.id.bt_Login_Facebook:

			// Connectivity is checked before the Facebook flow starts; the e-mail path checks it
			// later, inside postLogin.
			if (!InternetConnectivity.isNetworkOnline(LoginActivity.this)) {
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(R.string.network_connectivity),
						Toast.LENGTH_LONG).show();
			} else {
				facebookIntegration = new FacebookIntegration();
				facebookIntegration.facebookIntegration(
						LoginActivity.this,
						new FacebookIntegration.FacebookResponce() {

							@Override
							public void returnResponce(JSONObject resonceJsonObject) {
								// Starts as the text "null", so a reply with no email key and a
								// reply whose email is JSON null both end in the privacy toast.
								String email = "null";
								try {
									email = resonceJsonObject.getString("email");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (email.equals("null")) {
									Toast.makeText(
											LoginActivity.this,
											getResources().getString(
													R.string.privacyemail),
											Toast.LENGTH_LONG).show();
								} else {
									// Facebook accounts are registered with this password
									postLogin(email, "123456");
								}
							}
						});
			}
			break;
		}// switch

	}// method

	private void postLogin(String email, String password) {
		JSONObject LoginPostobject = new JSONObject();

		try {
			LoginPostobject.put("Email", email);
			LoginPostobject.put("Password", password);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Exception", "Error: " + e.toString());
		}// try cach

		// When offline, no request is made and the connection dialog opens instead.
		if (!InternetConnectivity.isNetworkOnline(LoginActivity.this)) {
			showConnectionAlertDialog();
		} else {

			// postData ignores request code 1, because this screen posts nothing else.
			new PostingData(LoginActivity.this,
					getResources().getString(R.string.loginUrl),
					LoginPostobject.toString(), LoginActivity.this, 1,
					"Success", false, "Failure", false)
					.execute(new Void[0]);
		}
	}// method

	@Override
	public void postData(int requestCode, boolean postDataResult,
			String resultData) {

		// false means the post itself failed. Otherwise resultData is one of the three error codes
		// or the user's JSON object.
		if (postDataResult) {

			if (resultData.equals("-1")) {
				Toast.makeText(LoginActivity.this,
						getResources().getString(R.string.error_WrongLogin),
						Toast.LENGTH_LONG).show();

			} else if (resultData.equals("-5")) {
				Toast.makeText(LoginActivity.this,
						getResources().getString(R.string.Toast_ServerError),
						Toast.LENGTH_LONG).show();

			} else if (resultData.equals("-6")) {
				Toast.makeText(LoginActivity.this,
						getResources().getString(R.string.Toast_failinrequest),
						Toast.LENGTH_LONG).show();

			} else {
				try {
					JSONObject jObj = new JSONObject(resultData);

					// A missing key, here or in the reads below, throws JSONException; it is only
					// logged, and the user stays on this screen.
					if (!jObj.getBoolean("IsActive")) {
						// the account waits for its activation link
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.activate),
								Toast.LENGTH_LONG).show();
					} else {
						// A new object replaces the shared static one, so readers of
						// LoginActivity.userbasicinfo see only this user's fields from here on.
						userbasicinfo = new UserBasicInfo();
						userbasicinfo.setID(jObj.getInt("ID"));
						userbasicinfo.setName(jObj.getString("Name"));
						userbasicinfo.setEmail(jObj.getString("Email"));
						// Password is taken as a raw Object with get, not as a string.
						userbasicinfo.setPassword(jObj.get("Password"));
						userbasicinfo.setIsActive(jObj.getBoolean("IsActive"));
						userbasicinfo.setIsAuthor(jObj.getBoolean("IsAuthor"));
						userbasicinfo.setRegistrationType(jObj
								.getInt("RegistrationType"));
						userbasicinfo.setIsNews(jObj.getBoolean("IsNews"));
						userbasicinfo.setIsMailNotification(jObj
								.getBoolean("IsMailNotification"));
						userbasicinfo.setIsMobileNotification(jObj
								.getBoolean("IsMobileNotification"));

						// The preferences are written before the push task starts, because that
						// task reads currentUserId back from them rather than from userbasicinfo.
						settings.edit()
								.putBoolean(getResources().getString(R.string.userLogged), true)
								.putBoolean(getResources().getString(R.string.userActive), true)
								.putInt(getResources().getString(R.string.currentUserId),
										userbasicinfo.getID())
								.putString(getResources().getString(R.string.currentUserEmail),
										userbasicinfo.getEmail())
								.putString(getResources().getString(R.string.currentUserName),
										userbasicinfo.getName())
								.putBoolean(getResources().getString(R.string.userAuthor),
										userbasicinfo.isIsAuthor())
								.putInt(getResources().getString(R.string.RegistrationType),
										userbasicinfo.getRegistrationType())
								.putBoolean(getResources().getString(R.string.IsMailNotification),
										userbasicinfo.isIsMailNotification())
								.putBoolean(getResources().getString(R.string.IsMobileNotification),
										userbasicinfo.isIsMobileNotification())
								.commit();

						new inializeAppPushNotifiactionAsynckTask().execute();

						// finish() removes the login screen, so Back from the menu does not return
						// here.
						Intent menu = new Intent(this, MenuActivity.class);
						startActivity(menu);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(LOG_TAG, "Error: " + e.toString());
				}
			}
		} else {
			showConnectionAlertDialog();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebookIntegration.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Tags this device's installation with the user id and a logged-in flag. The first save
	 * blocks, so this must run off the main thread.
	 */
	private void inializeAppPushNotifiaction(int userID) {
		// The push library is initialized on every successful login, before any installation field
		// is set.
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		ParseInstallation.getCurrentInstallation().put("userID", userID);
		ParseInstallation.getCurrentInstallation().put("isLogin", true);
		try {
			// A failed blocking save is only printed; the background save that follows saves the
			// installation again, and its callback does nothing with the result.
			ParseInstallation.getCurrentInstallation().save();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {

			}
		});
		// Also subscribes this installation to a fixed push channel.
		ParsePush.subscribeInBackground("Giants");
	}

	private class inializeAppPushNotifiactionAsynckTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {

			// The id comes from preferences, or 0 when the key is absent.
			inializeAppPushNotifiaction(settings.getInt(getResources().getString(R.string.currentUserId), 0));
			Log.e("user id", settings.getInt(getResources().getString(R.string.currentUserId), 0) + "");
			return null;
		}
	}

	/**
	 * A new dialog is built on every call. Because setCancelable(false) is set, Back cannot close
	 * it, only its buttons can.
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
		if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
			bt_offline.setVisibility(View.VISIBLE);
		}

		bt_tryagain.setOnClickListener(new View.OnClickListener() {

			// Try again restarts this screen as a new instance, so the fields show only what
			// preferences refill.
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				Intent intent = new Intent(LoginActivity.this,
						LoginActivity.class);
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
