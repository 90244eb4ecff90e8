/*
 * Shows and saves the signed-in user's notification settings: five toggles plus two popups for
 * picking categories and writers to follow. Loading is a chain: onCreate requests the user by
 * email (request code 1), getData sets the toggles from that reply and then requests the writer,
 * category and subscription lists (request code 2). Those lists live in public static ArrayLists
 * that the popup adapters are given and that the Save handler reads back. Save writes every toggle
 * to SharedPreferences, builds one JSON body and sends it with PutingData; putData closes the
 * screen when the server answers "1".
 */
package com.zaltato.zaltavio.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.Customcategorydialogadapter;
import com.zaltato.zaltavio.adaptor.Customwriterdialogadapter;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.jsonparser.PutingData;
import com.zaltato.zaltavio.jsonparser.PutingDataResult;
import com.zaltato.zaltavio.models.CategoryListModel;
import com.zaltato.zaltavio.models.UserBasicInfo;
import com.zaltato.zaltavio.models.UserNotificationDetailsListModel;
import com.zaltato.zaltavio.models.WritercategoryModel;
import com.zaltato.zaltavio.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives results from both GettingData (getData) and PutingData (putData) and handles every
 * click on the screen in one switch keyed by view id.
 */
public class SettingActivity extends Activity implements View.OnClickListener,
		GettingDataResult, PutingDataResult {
	
	Button bt_writerdismiss;
	Button bt_categorydismiss;
	ToggleButton toggle_addinfea, toggle_booktowriter, toggle_in3rood,
			toggle_buybookfrommybooks, toggle_3roodbook;
	TextView NewCategoryBook, NewWriterBook, txt_in3rood,
			txt_buybookfrommybooks, txt_3roodbook;
	PopupWindow categoryPopup, writerPopup;
	LinearLayout alllayout;
	/**
	 * Categories from the request 2 reply; each item's ischecked flag records whether the user
	 * follows it, and Save turns the checked items into Type 1 detail entries.
	 */
	public static ArrayList<CategoryListModel> categoryarraylist = new ArrayList<CategoryListModel>();
	public static CategoryListModel categoryListModel;
	/**
	 * Writers from the request 2 reply; checked items become Type 0 detail entries on Save. Being
	 * static, the list outlives this Activity until request 2 clears and refills it.
	 */
	public static ArrayList<WritercategoryModel> writercategorylist = new ArrayList<WritercategoryModel>();
	public static WritercategoryModel writercategorymodel;
	Customwriterdialogadapter CUSTOMWRITERADAPTER;
	/**
	 * Subscription entries parsed from the request 2 reply and used only to mark matching writers
	 * and categories as checked.
	 */
	public static ArrayList<UserNotificationDetailsListModel> usernotificationlist = new ArrayList<UserNotificationDetailsListModel>();
	public static UserNotificationDetailsListModel usernotificationmodel;
	RelativeLayout buybookfrommybooks;
	RelativeLayout Oroodbook;

	Customcategorydialogadapter cutomcategoryadapter;
	ListView listdialog;
	ListView listwriter;

	Dialog dialog;
	/**
	 * a SharedPreferances variable for accessing the application data stored in
	 * shared preferences file.
	 */
	private SharedPreferences settings;
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	JSONObject detailObj;
	/**
	 * isCategoryPopupOpen tracks categoryPopup and isWriterPopupOpen tracks writerPopup.
	 * Opening one always dismisses the other, so at most one is open.
	 */
	private boolean isCategoryPopupOpen;
	private boolean isWriterPopupOpen;
	private static final String TAG = "SettingActivity";

	/**
	 * Filled from the request 1 reply; its flags drive the initial toggle states.
	 */
	public static UserBasicInfo userbasicinfo = new UserBasicInfo();

	/**
	 * First call back function when the Activity creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Initializing SharedPreferences.
		settings = getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				Activity.MODE_PRIVATE);

		// Setting up the custom action bar.
		setActionBar();

		// Views must be bound before the author check below reads buybookfrommybooks and
		// Oroodbook.
		setIds();

		// The two author-only rows are made visible only when the stored userAuthor flag is true;
		// the flag is written in getData, so a change there first shows on the next creation of
		// this screen.
		if (settings.getBoolean(getResources().getString(R.string.userAuthor),
				false)) {
			buybookfrommybooks.setVisibility(RelativeLayout.VISIBLE);
			Oroodbook.setVisibility(RelativeLayout.VISIBLE);
		}
		if (!InternetConnectivity.isNetworkOnline(SettingActivity.this)) {

			/* If there is no network connectivity alert dialog will appear. */

			showConnectionAlertDialog();

		} else {
			// Request code 1 routes the reply to the first case of getData. The email comes from
			// SharedPreferences, or from LoginActivity.userbasicinfo when that key is missing.
			new GettingData(SettingActivity.this,
					getResources().getString(R.string.GetUserByEmail)
							+"email="
							+ settings.getString(
									getResources().getString(
											R.string.currentUserEmail),
									LoginActivity.userbasicinfo.getEmail()),
					SettingActivity.this, 1, "Success", false, "Failure", false)
					.execute();
		}

	}

	/**
	 * Function to set up the custom action bar.
	 */
	private void setActionBar() {

		// Getting action bar layout from layout folder.

		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(

		R.layout.actionbar_setting, null);

		// Replaces the default home icon and title with the inflated custom layout.
		actionBar = getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setCustomView(actionBarLayout);

	}

	// binding ids
	private void setIds() {
		// The two author-only rows; onCreate decides their visibility.
		buybookfrommybooks = (RelativeLayout) findViewById(R.id.buybookfrommybooks);
		Oroodbook = (RelativeLayout) findViewById(R.id.Oroodbook);
		toggle_addinfea = (ToggleButton) findViewById(R.id.toggle_addinfea);
		toggle_booktowriter = (ToggleButton) findViewById(R.id.toggle_booktowriter);
		toggle_in3rood = (ToggleButton) findViewById(R.id.toggle_in3rood);
		toggle_buybookfrommybooks = (ToggleButton) findViewById(R.id.toggle_buybookfrommybooks);
		toggle_3roodbook = (ToggleButton) findViewById(R.id.toggle_3roodbook);

		alllayout = (LinearLayout) findViewById(R.id.alllayout);

		toggle_addinfea.setOnClickListener(this);
		toggle_booktowriter.setOnClickListener(this);
		toggle_in3rood.setOnClickListener(this);
		toggle_buybookfrommybooks.setOnClickListener(this);
		toggle_3roodbook.setOnClickListener(this);

		NewCategoryBook = (TextView) findViewById(R.id.NewCategoryBook);
		NewWriterBook = (TextView) findViewById(R.id.NewWriterBook);
		txt_in3rood = (TextView) findViewById(R.id.txt_in3rood);
		txt_buybookfrommybooks = (TextView) findViewById(R.id.txt_buybookfrommybooks);
		txt_3roodbook = (TextView) findViewById(R.id.txt_3roodbook);

		// Every label gets the same light typeface from Utils.
		NewCategoryBook.setTypeface(Utils.LifhtFont(getApplicationContext()));
		NewWriterBook.setTypeface(Utils.LifhtFont(getApplicationContext()));
		txt_in3rood.setTypeface(Utils.LifhtFont(getApplicationContext()));
		txt_buybookfrommybooks.setTypeface(Utils
				.LifhtFont(getApplicationContext()));
		txt_3roodbook.setTypeface(Utils.LifhtFont(getApplicationContext()));

		NewCategoryBook.setOnClickListener(this);
		NewWriterBook.setOnClickListener(this);
		// A click on the outer layout goes to the alllayout case of onClick, which closes any open
		// popup.
		alllayout.setOnClickListener(this);

	}

	/**
	 * setting up initial state of the toggle buttons from shared preferences.
	 */
	private void setInitialToggleFlags() {

		if (settings.getBoolean(
				getResources().getString(R.string.IsNewCategoryBook), true)) {

			toggle_addinfea.setChecked(true);

		} else {

			toggle_addinfea.setChecked(false);
		}

		if (settings.getBoolean(
				getResources().getString(R.string.IsNewWriterBook), true)) {
			toggle_booktowriter.setChecked(true);

		} else {
			toggle_booktowriter.setChecked(false);
		}

		if (settings.getBoolean(
				getResources().getString(R.string.IsPormotion), true)) {

			toggle_in3rood.setChecked(true);

		} else {

			toggle_in3rood.setChecked(false);
		}

		if (settings.getBoolean(
				getResources().getString(R.string.IsSomeoneBuyBook), true)) {
			toggle_buybookfrommybooks.setChecked(true);

		} else {

			toggle_buybookfrommybooks.setChecked(false);
		}

		if (settings.getBoolean(
				getResources().getString(R.string.IsWrirterPormotion), true)) {
			toggle_3roodbook.setChecked(true);

		} else {

			toggle_3roodbook.setChecked(false);
		}

	}

	/**
	 * CallBack Function called when one of the settings views is clicked.
	 */

	@Override
	public void onClick(View v) {
		// Cancel and Save are handled here as well, although setIds registers no listener for
		// them.
		switch (v.getId()) {

		case R.id.bt_cancel:
			// Leaves without writing anything, so unsaved toggle changes are lost.
			finish();
			break;
		// Save first writes each toggle to SharedPreferences, then settles any open popup, then
		// sends the stored flags and the checked items to the server.
		case R.id.bt_Save:

			// toggle_addinfea
			if (toggle_addinfea.isChecked()) {
				settings.edit()
						.putBoolean(
								getResources().getString(
										R.string.IsNewCategoryBook), true)
						.commit();
			} else {
				settings.edit()
						.putBoolean(
								getResources().getString(
										R.string.IsNewCategoryBook), false)
						.commit();
				// With category alerts off, every category is unchecked so none of them goes into
				// the detail list sent below.
				for (int j = 0; j < categoryarraylist.size(); j++) {
					categoryarraylist.get(j).setIschecked(false);
				}
			}

			// NewWriterBook
			if (toggle_booktowriter.isChecked()) {
				settings.edit()
						.putBoolean(
								getResources().getString(
										R.string.IsNewWriterBook), true)
						.commit();
			} else {
				settings.edit()
						.putBoolean(
								getResources().getString(
										R.string.IsNewWriterBook), false)
						.commit();
				// Same as for categories: writer alerts off means no writer entries are sent.
				for (int j = 0; j < writercategorylist.size(); j++) {
					writercategorylist.get(j).setIschecked(false);
				}
			}

			// IsPormotion
			if (toggle_in3rood.isChecked()) {
				settings.edit()
						.putBoolean(
								getResources().getString(R.string.IsPormotion),
								true).commit();
			} else {
				settings.edit()
						.putBoolean(
								getResources().getString(R.string.IsPormotion),
								false).commit();
			}

			// IsSomeoneBuyBook
			if (toggle_buybookfrommybooks.isChecked()) {
				settings.edit()
						.putBoolean(
								getResources().getString(
										R.string.IsSomeoneBuyBook), true)
						.commit();
			} else {
				settings.edit()
						.putBoolean(
								getResources().getString(
										R.string.IsSomeoneBuyBook), false)
						.commit();
			}
			// IsWrirterPormotion
			if (toggle_3roodbook.isChecked()) {
				settings.edit()
						.putBoolean(
								getResources().getString(
										R.string.IsWrirterPormotion), true)
						.commit();
			} else {
				settings.edit()
						.putBoolean(
								getResources().getString(
										R.string.IsWrirterPormotion), false)
						.commit();
			}

			// Validate
			if (isCategoryPopupOpen == true) {
				// While the category popup is open, its selection overrides the toggle written
				// above. The loop unchecks the toggle and stores false for each unchecked item,
				// then stores true and stops at the first checked item. Example: [unchecked,
				// checked] gives false at j=0, then true at j=1, so the result is on. If no item
				// is checked the result is off; if the list is empty nothing changes and the popup
				// stays open.
				for (int j = 0; j < categoryarraylist.size(); j++) {

					if (categoryarraylist.get(j).isIschecked()) {

						categoryPopup.dismiss();
						isCategoryPopupOpen = false;
						toggle_addinfea.setChecked(true);
						settings.edit()
								.putBoolean(
										getResources().getString(
												R.string.IsNewCategoryBook), true)
								.commit();
						break;
					}
					categoryPopup.dismiss();
					isCategoryPopupOpen = false;
					toggle_addinfea.setChecked(false);
					settings.edit()
							.putBoolean(
									getResources().getString(
											R.string.IsNewCategoryBook), false)
							.commit();
				}
			}

			// The writer popup is settled by the same rule: on if any writer is checked, off if
			// none is.
			if (isWriterPopupOpen == true) {
				for (int j = 0; j < writercategorylist.size(); j++) {

					if (writercategorylist.get(j).isIschecked()) {

						writerPopup.dismiss();
						isWriterPopupOpen = false;
						toggle_booktowriter.setChecked(true);
						settings.edit()
								.putBoolean(
										getResources().getString(
												R.string.IsNewWriterBook), true)
								.commit();
						break;
					}
					writerPopup.dismiss();
					isWriterPopupOpen = false;
					settings.edit()
							.putBoolean(
									getResources().getString(
											R.string.IsNewWriterBook), false)
							.commit();
					toggle_booktowriter.setChecked(false);

				}
			}

			// Every flag is read back from SharedPreferences, so the body matches what was just
			// stored. UserID falls back to 0 when no user id is stored; IsMailNotification and
			// IsMobileNotification are not written in this class and default to false.
			JSONObject UserNotifications = new JSONObject();
			try {
				UserNotifications.put(
						"UserID",
						settings.getInt(getResources().getString(
								R.string.currentUserId), 0));
				UserNotifications.put("IsPormotion", settings.getBoolean(
						getResources().getString(R.string.IsPormotion), false));
				UserNotifications
						.put("IsNewWriterBook", settings.getBoolean(
								getResources().getString(
										R.string.IsNewWriterBook), false));
				UserNotifications.put("IsNewCategoryBook", settings.getBoolean(
						getResources()
								.getString(R.string.IsNewCategoryBook), false));
				UserNotifications.put("IsSomeoneBuyBook", settings.getBoolean(
						getResources()
								.getString(R.string.IsSomeoneBuyBook), false));
				UserNotifications.put(
						"IsMailNotification",
						settings.getBoolean(
								getResources().getString(
										R.string.IsMailNotification), false));
				UserNotifications.put(
						"IsMobileNotification",
						settings.getBoolean(
								getResources().getString(
										R.string.IsMobileNotification), false));
				UserNotifications.put(
						"IsWrirterPormotion",
						settings.getBoolean(
								getResources().getString(
										R.string.IsWrirterPormotion), false));
				Log.e("jObject", UserNotifications.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// One entry per checked item. Category entries carry WriterID 0 and Type 1, writer
			// entries carry CategoryID 0 and Type 0. Example: user 7 with categories 3 and 5 and
			// writer 9 checked gives three entries, {7,3,0,1}, {7,5,0,1} and {7,0,9,0}.
			JSONArray UserNotificationDetailsList = new JSONArray();
			for (int k = 0; k < categoryarraylist.size(); k++) {
				if (categoryarraylist.get(k).isIschecked()) {
					JSONObject jobcategory = new JSONObject();
					try {
						jobcategory
								.put("UserID",
										settings.getInt(
												getResources().getString(
														R.string.currentUserId),
												0));
						jobcategory.put("CategoryID", categoryarraylist.get(k)
								.getID());
						jobcategory.put("WriterID", 0);
						jobcategory.put("Type", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserNotificationDetailsList.put(jobcategory);
				}
			}
			for (int k = 0; k < writercategorylist.size(); k++) {
				if (writercategorylist.get(k).isIschecked()) {

					JSONObject jobwriter = new JSONObject();
					try {
						jobwriter.put(
								"UserID",
								settings.getInt(getResources().getString(
										R.string.currentUserId), 0));
						jobwriter.put("CategoryID", 0);
						jobwriter.put("WriterID", writercategorylist.get(k)
								.getID());
						jobwriter.put("Type", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserNotificationDetailsList.put(jobwriter);
				}
			}
			// Final body: {"UserNotifications": {...flags}, "UserNotificationDetailsList":
			// [...entries]}.
			JSONObject postObject = new JSONObject();
			try {
				postObject
						.put("UserNotifications", UserNotifications);
				postObject.put("UserNotificationDetailsList",
						UserNotificationDetailsList);
				Log.e("postObject", postObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Offline, the preferences are already saved but nothing is sent; only a toast is
			// shown.
			if (!InternetConnectivity.isNetworkOnline(SettingActivity.this)) {
				Toast.makeText(
						this,
						getResources().getString(R.string.network_connectivity),
						Toast.LENGTH_LONG).show();
			} else {
				// The server reply arrives in putData with request code 1.
				new PutingData(this, getResources()
						.getString(R.string.UpdateNotificationUrl),
						postObject.toString(), this, 1, "Success", false,
						"Failure", false).execute();

				// The flags were normally cleared by the validation above, so this dismiss runs
				// only for a popup still marked open, such as one whose list is empty.
				if (isWriterPopupOpen == true) {

					writerPopup.dismiss();
				}
				if (isCategoryPopupOpen == true) {
					categoryPopup.dismiss();

				}

			}

			break;
		// A tap outside the popups closes them by the same any-checked rule as Save, but only
		// changes the toggles and writes nothing to SharedPreferences.
		case R.id.alllayout:
			if (toggle_addinfea.isChecked()) {
				if (isCategoryPopupOpen == true) {
					for (int j = 0; j < categoryarraylist.size(); j++) {

						if (categoryarraylist.get(j).isIschecked()) {

							categoryPopup.dismiss();
							isCategoryPopupOpen = false;
							toggle_addinfea.setChecked(true);
							break;
						}
						categoryPopup.dismiss();
						isCategoryPopupOpen = false;
						toggle_addinfea.setChecked(false);
					}
				}
			}
			if (toggle_booktowriter.isChecked()) {
				if (isWriterPopupOpen == true) {
					for (int j = 0; j < writercategorylist.size(); j++) {

						if (writercategorylist.get(j).isIschecked()) {

							writerPopup.dismiss();
							isWriterPopupOpen = false;
							toggle_booktowriter.setChecked(true);
							break;
						}
						writerPopup.dismiss();
						isWriterPopupOpen = false;
						toggle_booktowriter.setChecked(false);

					}
				}
			}
			break;
		// Tapping the label opens the category popup only when category alerts are on and the
		// popup is not already open, and closes the writer popup so only one is shown.
		case R.id.NewCategoryBook:
			if (toggle_addinfea.isChecked()) {
				if (isCategoryPopupOpen == false) {
					displayCategoryPopup(getCurrentFocus());
					isCategoryPopupOpen = true;
					if (isWriterPopupOpen == true) {
						writerPopup.dismiss();
						isWriterPopupOpen = false;
					}
				}
			}

			break;
		// Turning the toggle on always builds a new category popup; turning it off closes an open
		// one.
		case R.id.toggle_addinfea:
			if (toggle_addinfea.isChecked()) {
				displayCategoryPopup(getCurrentFocus());
				isCategoryPopupOpen = true;
				if (isWriterPopupOpen == true) {
					writerPopup.dismiss();
					isWriterPopupOpen = false;
				}
			} else {
				if (isCategoryPopupOpen == true) {
					categoryPopup.dismiss();
					isCategoryPopupOpen = false;
				}
			}
			break;
		// Mirror of the category label case, for writers.
		case R.id.NewWriterBook:
			if (toggle_booktowriter.isChecked()) {
				if (isWriterPopupOpen == false) {
					displayWriterPopup(getCurrentFocus());
					isWriterPopupOpen = true;
					if (isCategoryPopupOpen == true) {
						categoryPopup.dismiss();
						isCategoryPopupOpen = false;
					}
				}
			}
			break;
		// Mirror of the category toggle case, for writers.
		case R.id.toggle_booktowriter:
			if (toggle_booktowriter.isChecked()) {
				displayWriterPopup(getCurrentFocus());
				isWriterPopupOpen = true;
				if (isCategoryPopupOpen == true) {
					categoryPopup.dismiss();
					isCategoryPopupOpen = false;
				}
			} else {
				if (isWriterPopupOpen == true) {
					writerPopup.dismiss();
					isWriterPopupOpen = false;
				}
			}
			break;
		case R.id.toggle_in3rood:
			if (toggle_in3rood.isChecked()) {

			} else {
			}
			break;
		case R.id.toggle_buybookfrommybooks:
			if (toggle_buybookfrommybooks.isChecked()) {

			} else {

			}
			break;

		case R.id.toggle_3roodbook:
			if (toggle_3roodbook.isChecked()) {

			} else {

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Builds a fresh popup on every call and stores it in writerPopup, which the Save, outside-tap
	 * and dismiss-button paths rely on. The anchorView parameter is not used; the popup hangs
	 * below toggle_booktowriter.
	 */
	private void displayWriterPopup(View anchorView) {
		writerPopup = new PopupWindow();
		View layout = getLayoutInflater().inflate(R.layout.dialog_writer, null);
		writerPopup.setContentView(layout);
		// Set content width and height
		writerPopup.setHeight(android.view.WindowManager.LayoutParams.MATCH_PARENT);
		writerPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

		writerPopup.setBackgroundDrawable(new BitmapDrawable());
		// Shown 60 pixels to the right of the toggle, at full height and content width.
		writerPopup.showAsDropDown(toggle_booktowriter, 60, 0);
		listwriter = (ListView) layout.findViewById(R.id.listwriter);

		// The adapter is given the shared static writer list itself, so the ischecked flags Save
		// reads are the ones on these same objects.
		CUSTOMWRITERADAPTER = new Customwriterdialogadapter(
				SettingActivity.this, R.layout.row_writerlist,
				writercategorylist);
		listwriter.setAdapter(CUSTOMWRITERADAPTER);

		bt_writerdismiss = (Button) layout.findViewById(R.id.bt_writerdismiss);
		// The popup's own close button applies the any-checked rule: the toggle stays on if at
		// least one writer is checked, otherwise it is turned off.
		bt_writerdismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Validate
				if (isWriterPopupOpen == true) {
					for (int j = 0; j < writercategorylist.size(); j++) {

						if (writercategorylist.get(j).isIschecked()) {

							writerPopup.dismiss();
							isWriterPopupOpen = false;
							toggle_booktowriter.setChecked(true);
							break;
						}
						writerPopup.dismiss();
						isWriterPopupOpen = false;
						toggle_booktowriter.setChecked(false);

					}
				}

			}
		});

	}

	/**
	 * popup window method
	 */
	private void displayCategoryPopup(View anchorView) {

		// Same construction as the writer popup, for categories, anchored 70 pixels right of
		// toggle_addinfea.
		categoryPopup = new PopupWindow();
		View layout = getLayoutInflater().inflate(R.layout.dialog_setting, null);
		categoryPopup.setContentView(layout);
		// Set content width and height
		categoryPopup.setHeight(android.view.WindowManager.LayoutParams.MATCH_PARENT);
		categoryPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

		categoryPopup.setBackgroundDrawable(new BitmapDrawable());
		categoryPopup.showAsDropDown(toggle_addinfea, 70, 0);
		listdialog = (ListView) layout.findViewById(R.id.listdialog);

		// Uses the shared static category list, so checks made in the popup are what Save sends.
		cutomcategoryadapter = new Customcategorydialogadapter(
				SettingActivity.this, R.layout.row_listdialog,
				categoryarraylist);
		listdialog.setAdapter(cutomcategoryadapter);

		bt_categorydismiss = (Button) layout.findViewById(R.id.bt_categorydismiss);
		// Keeps category alerts on only if at least one category is checked.
		bt_categorydismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Validate
				if (isCategoryPopupOpen == true) {
					for (int j = 0; j < categoryarraylist.size(); j++) {

						if (categoryarraylist.get(j).isIschecked()) {

							categoryPopup.dismiss();
							isCategoryPopupOpen = false;
							toggle_addinfea.setChecked(true);
							break;
						}
						categoryPopup.dismiss();
						isCategoryPopupOpen = false;
						toggle_addinfea.setChecked(false);
					}
				}

			}
		});

	}

	/**
	 * Handles replies for request code 1 (user details) and 2 (writer, category and subscription
	 * lists). A false resultFlag shows the connection dialog for either code.
	 */
	@Override
	public void getData(int requestCode, boolean resultFlag, String data) {
		if (resultFlag) {
			// Result Received.
			switch (requestCode) {

			// The reply strings "-1" and "0" show the no-data toast, "-5" the server-error toast
			// and "-6" the failed-request toast; any other reply is parsed as JSON.
			case 1:
				// User details and notification flags.

				if (data.equals("-1")) {
					Toast.makeText(this,
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("0")) {
					Toast.makeText(this,
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-5")) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-6")) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else if (data != null) {
					try {

						JSONObject jObj = new JSONObject(data);

						// Only a true IsAuthor is stored; a false value leaves any earlier stored
						// userAuthor flag unchanged.
						JSONObject userinfoauthor = jObj
								.getJSONObject("UserDetails");
						userbasicinfo.setIsAuthor(userinfoauthor
								.getBoolean("IsAuthor"));
						if (userbasicinfo.isIsAuthor()) {
							settings.edit()
									.putBoolean(
											getResources().getString(
													R.string.userAuthor), true)
									.commit();
							Log.e("userAuthor", "true");

						}
						// The server flags, not the stored preferences, set the toggles here;
						// setChecked changes their state without writing to SharedPreferences.
						JSONObject userinfo = jObj.getJSONObject("UserNotifications");
						userbasicinfo.setIsPormotion(userinfo.getBoolean("IsPormotion"));
						userbasicinfo
								.setIsNewWriterBook(userinfo.getBoolean("IsNewWriterBook"));
						userbasicinfo
								.setIsWrirterPormotion(userinfo.getBoolean("IsWrirterPormotion"));
						userbasicinfo.setIsNewCategoryBook(userinfo
								.getBoolean("IsNewCategoryBook"));
						userbasicinfo.setIsSomeoneBuyBook(userinfo
								.getBoolean("IsSomeoneBuyBook"));

						if (userbasicinfo.isIsNewCategoryBook()) {

							toggle_addinfea.setChecked(true);

						} else {

							toggle_addinfea.setChecked(false);
						}

						if (userbasicinfo.isIsNewWriterBook()) {
							toggle_booktowriter.setChecked(true);

						} else {
							toggle_booktowriter.setChecked(false);
						}

						if (userbasicinfo.isIsPormotion()) {

							toggle_in3rood.setChecked(true);

						} else {

							toggle_in3rood.setChecked(false);
						}

						if (userbasicinfo.isIsSomeoneBuyBook()) {
							toggle_buybookfrommybooks.setChecked(true);

						} else {

							toggle_buybookfrommybooks.setChecked(false);
						}

						if (userbasicinfo.isIsWrirterPormotion()) {
							toggle_3roodbook.setChecked(true);

						} else {

							toggle_3roodbook.setChecked(false);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Request 2 is sent after any request 1 reply, including error codes and JSON that
				// failed to parse, so the lists still load.
				if (!InternetConnectivity.isNetworkOnline(SettingActivity.this)) {
					/* If there is no network connectivity alert dialog apears */

					showConnectionAlertDialog();
				} else {
					// The user id comes from SharedPreferences and is 0 when none is stored.
					new GettingData(SettingActivity.this, getResources()
							.getString(R.string.GetNotification)
							+"userID="
							+ settings.getInt(
									getResources().getString(
											R.string.currentUserId), 0),
							SettingActivity.this, 2, "Success", false,
							"Failure", false).execute();
				}
				break;
			// Builds the writer and category lists, then marks the items the user already follows.
			case 2:
				if (data.equals("0") || data.equals("-1")) {
					Toast.makeText(this,
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-5")) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-6")) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else if (data != null) {

					try {
						// Cleared before parsing, so a JSONException partway through leaves a
						// partly filled list.
						writercategorylist.clear();
						JSONObject jObj = new JSONObject(data);

						// A missing or null WriterList leaves the writer list empty.
						if (!jObj.isNull("WriterList")) {
							JSONArray writerList = jObj
									.getJSONArray("WriterList");

							for (int i = 0; i < writerList.length(); i++) {
								JSONObject writerObj = writerList
										.getJSONObject(i);
								writercategorymodel = new WritercategoryModel();
								
								writercategorymodel.setID(writerObj.getInt("ID"));
								writercategorymodel.setName(writerObj
										.getString("Name"));
								writercategorylist.add(writercategorymodel);

								Log.e("_idwriter", "" + writerObj.getInt("ID"));
								Log.e("_namewriter",
										""
												+ writerObj.getString("Name"));

							}
						}
						categoryarraylist.clear();
						if (!jObj.isNull("CategoryList")) {
							JSONArray categoryList = jObj
									.getJSONArray("CategoryList");
							for (int i = 0; i < categoryList.length(); i++) {
								JSONObject categoryObj = categoryList
										.getJSONObject(i);
								categoryListModel = new CategoryListModel();
								categoryListModel.setID(categoryObj.getInt("ID"));
								categoryListModel.setName(categoryObj.getString("Name"));
								categoryarraylist.add(categoryListModel);
								Log.e("_id", "" + categoryObj.getInt("ID"));
								Log.e("_name", "" + categoryObj.getString("Name"));

							}

						}
						// The subscription list is replaced only when the key is present; without
						// it nothing gets marked as checked.
						if (!jObj.isNull("UserNotificationDetailsList")) {
							usernotificationlist.clear();
							JSONArray UserNotificationDetailsList = jObj
									.getJSONArray("UserNotificationDetailsList");
							for (int i = 0; i < UserNotificationDetailsList
									.length(); i++) {
								detailObj = UserNotificationDetailsList
										.getJSONObject(i);
								usernotificationmodel = new UserNotificationDetailsListModel();
								usernotificationmodel.setCategoryID(detailObj
										.getInt("CategoryID"));
								usernotificationmodel.setWriterID(detailObj
										.getInt("WriterID"));
								usernotificationmodel.setType(detailObj
										.getInt("Type"));
								usernotificationlist.add(usernotificationmodel);

								Log.e("_CategoryID",
										"" + detailObj.getInt("CategoryID"));
								Log.e("_WriterID",
										"" + detailObj.getInt("WriterID"));
								Log.e("_type", "" + detailObj.getInt("Type"));
							}

							// Mark the writers and categories the user is subscribed to.
							for (int i = 0; i < usernotificationlist.size(); i++) {
								// Type 0 entries mark writers by WriterID and Type 1 entries mark
								// categories by CategoryID, the same types Save uses when it
								// builds its detail entries.
								if (usernotificationlist.get(i).getType() == 0) {
									for (int j = 0; j < writercategorylist
											.size(); j++) {
										 if(j==114){
											 Log.d(TAG, "writercategorylist ID  "+j+">> "+writercategorylist.get(j).getID());
											 Log.d(TAG, "usernotificationlist getWriterID  "+i+">> "+usernotificationlist.get(i).getWriterID());
										 }
										
										// IDs are compared with equals, so matching is by value.
										// Each entry scans the whole list, so a repeated ID is
										// checked wherever it appears.
										if (writercategorylist.get(j).getID().equals(usernotificationlist.get(i).getWriterID())) {
											writercategorylist.get(j).setIschecked(true);
										}

									}

								} else if (usernotificationlist.get(i).getType() == 1) {
									for (int j = 0; j < categoryarraylist.size(); j++) {
										// A match checks the category, which the category popup
										// and Save then see through the shared list.
										if (categoryarraylist.get(j).getID() == usernotificationlist
												.get(i).getCategoryID()) {
											categoryarraylist.get(j)
													.setIschecked(true);
										}
									}
								}

							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				break;

			default:
				break;
			}

		}
		/* If there is no network connectivity alert dialog apears */
		else {
			// Also reached for request 2 failures, so the dialog can open a second time.
			showConnectionAlertDialog();
		}

	}

	/**
	 * Handles the reply to the Save request. "-5" and "-6" show error toasts, "-1" shows a plain
	 * fail toast, and "1" closes the screen with a success toast; any other reply does nothing.
	 */
	@Override
	public void putData(int requestCode, boolean resultFlag, String response) {

		if (resultFlag) {// Result Received.

			if (response.equals("-5")) {
				Toast.makeText(
						this,
						getResources().getString(R.string.Toast_ServerError),
						Toast.LENGTH_LONG).show();
			} else if (response.equals("-6")) {
				Toast.makeText(
						this,
						getResources().getString(R.string.Toast_failinrequest),
						Toast.LENGTH_LONG).show();
			} else if (response.equals("-1")) {
				Toast.makeText(this, "fail", Toast.LENGTH_LONG).show();
			} else if (response.equals("1")) {

				// The toast is built from the Activity after finish(); it still shows because
				// finish only schedules the close.
				finish();
				Toast.makeText(this,
						getResources().getString(R.string.success),
						Toast.LENGTH_LONG).show();
			}

		} else {
			// No network

			showConnectionAlertDialog();
		}

	}

	/**
	 * Function to show the connection alert dialog.
	 */
	private void showConnectionAlertDialog() {

		/*
		 * Getting the dialog_offlinemod.xml dialog layout as a Dialog and
		 * displaying it
		 */
		final Dialog dialog = new Dialog(SettingActivity.this);
		// A non-cancelable dialog with no title, so back and outside taps cannot close it and one
		// of its buttons must be used.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_offlinemod);
		dialog.setCancelable(false);

		/* getting try again button from dialog layout */
		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);

		/* getting cancel and offline mode buttons from dialog layout */
		Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
		Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);

		// The offline-mode button is made visible only for a user marked as logged in.
		if (settings.getBoolean(
				getResources().getString(R.string.userLogged), false)) {
			bt_offline.setVisibility(View.VISIBLE);
		}

		/* setting onclick listener of try again button */
		bt_tryagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/* Dismissing the current dialog */
				dialog.dismiss();

				/* Re running the current activity */

				finish();
				// Try again closes this instance and starts a new one, which repeats onCreate and
				// its request 1.
				Intent intent = new Intent(SettingActivity.this,
						SettingActivity.class);
				startActivity(intent);

			}
		});

		/* setting onclick listener of cancel button */
		bt_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();

			}
		});

		bt_offline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				// Stores the Offlinemode flag as true after closing the screen.
				settings.edit()
						.putBoolean(
								getResources().getString(R.string.Offlinemode),
								true).commit();
			}
		});

		dialog.show();

	}

}
