/*
 * Lets a signed-in user view and change their profile. On start it fetches the account by email
 * through GettingData, and getData fills the form from the reply. On save, updateProfile validates
 * the fields and sends a JSON payload through PutingData, whose reply arrives in putData. A
 * profile photo can come from the gallery or the camera; onActivityResult shows it in the image
 * view, and updateProfile re-encodes whatever bitmap that view holds. Stored preferences decide
 * which rows appear and which rule set applies, and the static userbasicinfo filled by getData
 * supplies the stored password that updateProfile compares and sends back.
 */
package com.zaltato.zaltavio.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.jsonparser.PutingData;
import com.zaltato.zaltavio.jsonparser.PutingDataResult;
import com.zaltato.zaltavio.models.UserBasicInfo;
import com.zaltato.zaltavio.utils.ImageLoader;
import com.zaltato.zaltavio.utils.Validation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the callback target for both the fetch (getData) and the
 * update (putData); both requests use request code 1.
 */
public class EditProfileActivity extends Activity implements OnClickListener,
		GettingDataResult, PutingDataResult {

	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	public ImageLoader imageLoader;
	private ImageView MemberImg;
	/**
	 * Request code for the gallery pick; onActivityResult tells it apart from CAMERA_REQUEST.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static final int CAMERA_REQUEST = 1888;
	private SharedPreferences settings;
	/**
	 * Static, so it is shared by every instance of this screen; getData overwrites its fields and
	 * updateProfile reads the stored password and image from it.
	 */
	public static UserBasicInfo userbasicinfo = new UserBasicInfo();
	/**
	 * UserDetails object from the last fetch reply.
	 */
	JSONObject userdetail;
	/**
	 * Holds the last decoded gallery image, and in updateProfile the bitmap taken back from the
	 * image view for encoding.
	 */
	Bitmap bitmap;
	EditText edt_UserNameedit, edt_Emailedit, edt_Passwordedit, edt_newpass,
			edt_Phoneedit, edt_FbUrledit, edt_twiterUrledit,
			edt_webUrledit, edt_briefedit;
	String object;
	CheckBox check_Sendmessgemobile, check_sendelectronic_messages;
	LinearLayout layout_pass, layout_newpass, fb_linear, twiter_linear,
			web_linear, brief_linear;
	Button bt_select, bt_Gallery, bt_tackphoto;
	/**
	 * Id for the managed photo-source dialog; showDialog creates it through onCreateDialog and
	 * dismissDialog closes it once a photo arrives.
	 */
	static final int CUSTOM_DIALOG_ID = 1;
	/**
	 * Sent as ImageExtenstion in every update; stays a single space until a photo is chosen, then
	 * becomes ".jpg" for camera shots or the gallery file's suffix.
	 */
	private String imgExtension = " ";
	/**
	 * IsNews and IsMobile are copied from the check boxes during updateProfile; ISImageUploaded
	 * turns true only after a new photo is shown.
	 */
	boolean IsEmail = false, IsNews = false, IsMobile = false,
			ISImageUploaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editprofile);

		// Every preference read or written in this class lives in this one private file, whose
		// name comes from a string resource.
		settings = getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);
		imageLoader = new ImageLoader(this);

		setActionBar();
		setIds();

		// A registration type of 1, which is also the default when nothing is stored, hides both
		// password rows, so the password checks in updateProfile see empty strings and the stored
		// password is sent back unchanged.
		if (settings.getInt(
				getResources().getString(R.string.RegistrationType), 1) == 1) {
			layout_pass.setVisibility(View.GONE);
			layout_newpass.setVisibility(View.GONE);
		}

		// Authors get the extra social, website and brief rows; updateProfile uses the same flag
		// to choose its stricter rule set.
		if (settings.getBoolean(
				getResources().getString(R.string.userAuthor), false)) {
			fb_linear.setVisibility(View.VISIBLE);
			twiter_linear.setVisibility(View.VISIBLE);
			web_linear.setVisibility(View.VISIBLE);
			brief_linear.setVisibility(View.VISIBLE);
		}

		// Without a network the fetch is not started and the retry dialog appears instead.
		if (!InternetConnectivity.isNetworkOnline(this)) {
			showConnectionAlertDialog();
		} else {
			// The query URL is the GetUserByEmail resource followed by "email=" and the stored
			// current email, falling back to the email held by LoginActivity; request code 1
			// routes the answer to case 1 of getData.
			GettingData getdata = new GettingData(this, getResources()
					.getString(R.string.GetUserByEmail)
					+ "email="
					+ settings.getString(
							getResources()
									.getString(R.string.currentUserEmail),
							LoginActivity.userbasicinfo.getEmail()), this, 1,
					"Success", false, "Failure", false);
			getdata.execute();
		}

	}

	/**
	 * Replaces the default action bar title and icon with a custom inflated layout.
	 */
	private void setActionBar() {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_editprofile, null);

		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
	}

	/**
	 * Binds the views; the email field loses its key listener so it cannot be typed into, and a
	 * tap on it only hides the keyboard through onClick.
	 */
	private void setIds() {
		MemberImg = (ImageView) findViewById(R.id.MemberImg);
		layout_pass = (LinearLayout) findViewById(R.id.layout_pass);
		layout_newpass = (LinearLayout) findViewById(R.id.layout_newpass);
		fb_linear = (LinearLayout) findViewById(R.id.fb_linear);
		twiter_linear = (LinearLayout) findViewById(R.id.twiter_linear);
		web_linear = (LinearLayout) findViewById(R.id.web_linear);
		brief_linear = (LinearLayout) findViewById(R.id.brief_linear);
		edt_UserNameedit = (EditText) findViewById(R.id.edt_UserNameedit);
		edt_Emailedit = (EditText) findViewById(R.id.edt_Emailedit);
		edt_Passwordedit = (EditText) findViewById(R.id.edt_Passwordedit);
		edt_newpass = (EditText) findViewById(R.id.edt_newPassword);
		edt_Phoneedit = (EditText) findViewById(R.id.edt_Phoneedit);
		edt_FbUrledit = (EditText) findViewById(R.id.edt_FbUrledit);
		edt_twiterUrledit = (EditText) findViewById(R.id.edt_twiterUrledit);
		edt_webUrledit = (EditText) findViewById(R.id.edt_webUrledit);
		edt_briefedit = (EditText) findViewById(R.id.edt_briefedit);
		edt_Emailedit.setKeyListener(null);

		edt_Emailedit.setOnClickListener(this);

		check_Sendmessgemobile = (CheckBox) findViewById(R.id.check_Sendmessgemobile);
		check_sendelectronic_messages = (CheckBox) findViewById(R.id.check_sendelectronic_messages);
		bt_select = (Button) findViewById(R.id.bt_select);
	}

	/**
	 * Dispatches by view id: the select button opens the photo-source dialog, the edit and cancel
	 * buttons save or close, and the email field hides the keyboard.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_select:
			showDialog(CUSTOM_DIALOG_ID);
			break;
		case R.id.bt_Doedit:
			updateProfile();
			break;
		case R.id.bt_canceledit:
			finish();
			break;
		case R.id.edt_Emailedit:
			hideKeyboard();
			break;
		}

	}

	/**
	 * Builds the photo-source dialog for CUSTOM_DIALOG_ID; with the managed-dialog API the
	 * Activity keeps this instance, which is why onActivityResult can close it with dismissDialog.
	 * Any other id returns null.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case CUSTOM_DIALOG_ID:
			dialog = new Dialog(EditProfileActivity.this);

			dialog.setContentView(R.layout.dialog_choose_image);

			dialog.setTitle(getResources().getString(R.string.choose_photo));

			bt_Gallery = (Button) dialog.findViewById(R.id.bt_gallery);
			bt_tackphoto = (Button) dialog.findViewById(R.id.bt_camera);

			bt_Gallery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picks from the shared image store; the answer comes back to onActivityResult
					// with RESULT_LOAD_IMAGE.
					Intent galleryIntent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
				}
			});
			bt_tackphoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// No output location is given, so the camera returns only a small bitmap in
					// the "data" extra, which the CAMERA_REQUEST branch reads.
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent, CAMERA_REQUEST);
				}
			});

			break;
		}
		return dialog;
	}

	/**
	 * Both branches need RESULT_OK, so a cancelled pick or shot changes nothing. An exception
	 * inside a branch is printed and leaves the image view and the dialog as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& data != null) {
			try {
				imgExtension = "";
				Uri selectedImage = data.getData();
				// The DATA column gives the file path on disk, which BitmapFactory and
				// ExifInterface below need because they read the file directly.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				// The extension is everything after the last dot, so "/pics/a.png" gives ".png"; a
				// path with no dot makes lastIndexOf return -1, and the whole path becomes the
				// suffix.
				imgExtension = picturePath.substring(picturePath
						.lastIndexOf(".") + 1);
				imgExtension = "." + imgExtension;
				Log.e("ext...", imgExtension);
				cursor.close();

				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

				// A bounds-only decode fills outWidth and outHeight without allocating pixels, so
				// the size can be checked before loading.
				bitmapOptions.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(picturePath, bitmapOptions);
				int width_tmp = bitmapOptions.outWidth;
				int height_tmp = bitmapOptions.outHeight;

				// Halves both sides until each is under 1024, doubling the sample size each time.
				// For 3000 by 2000 the steps go to 1500 by 1000, then 750 by 500, giving
				// inSampleSize 4.
				int scale = 1;
				while (true) {
					if (width_tmp < 1024 && height_tmp < 1024) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}

				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inSampleSize = scale;

				File file = new File(picturePath);

				// Decodes at the chosen sample size, then turns the image upright according to its
				// EXIF orientation.
				bitmap = BitmapFactory.decodeFile(picturePath, bmOptions);
				bitmap = rotateImage(bitmap, file.getAbsolutePath());

				// The placeholder background is cleared so only the new photo shows.
				MemberImg.setBackgroundDrawable(null);
				MemberImg.setImageBitmap(bitmap);
				// Marks that a new photo must be uploaded; updateProfile sends this flag alongside
				// the Base64 image.
				ISImageUploaded = true;
				Log.e("ISImageUploaded", ISImageUploaded + "");

				dismissDialog(CUSTOM_DIALOG_ID);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			// Camera shots are always sent as JPEG, so the extension is fixed here.
			imgExtension = ".jpg";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// A missing data intent or extra throws here and is caught below, so the view
				// keeps its previous image.
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				photo.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				MemberImg.setBackgroundDrawable(null);
				MemberImg.setImageBitmap(photo);
				ISImageUploaded = true;
				Log.e("ISImageUploaded", ISImageUploaded + "");
				dismissDialog(CUSTOM_DIALOG_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the file's EXIF orientation and rotates the bitmap by 90, 180 or 270 degrees; any
	 * other orientation keeps an identity matrix. If the file cannot be read, src is returned as
	 * is.
	 */
	public Bitmap rotateImage(Bitmap src, String file) {
		Bitmap bitmap = src;
		try {
			// Getting Exif information of the file
			ExifInterface exifReader = new ExifInterface(file);

			// Getting the orientation
			int orientation = exifReader.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Matrix matrix = new Matrix();

			// Setting rotation
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270);
				break;
			}

			// Rotating Bitmap
			bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("image gallery", e.getMessage());
			Log.e("Camera ", "Could not rotate the image");
		}
		return bitmap;
	}

	/**
	 * Only request code 1 is handled. The replies "-1" and "0" show the no-data toast, "-5" the
	 * server-error toast and "-6" the failed-request toast; anything else is parsed as user JSON.
	 * A false result shows the connectivity toast.
	 */
	@Override
	public void getData(int requestCode, boolean result, String data) {
		if (result) {
			switch (requestCode) {
			case 1:
				if (data.equals("-1")) {
					Toast.makeText(
							this,
							getResources()
									.getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("0")) {
					Toast.makeText(
							this,
							getResources()
									.getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-5")) {
					Toast.makeText(
							this,
							getResources()
									.getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-6")) {
					Toast.makeText(
							this,
							getResources().getString(R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else {
					if (data != null) {
						try {

							// The reply must hold UserBasicInfo, UserDetails and UserNotifications
							// objects; a missing key or wrong type throws JSONException, which is
							// printed and leaves the form partly filled.
							JSONObject jObj = new JSONObject(data);

							JSONObject userinfo = jObj
									.getJSONObject("UserBasicInfo");
							userbasicinfo.setID(userinfo.getInt("ID"));
							userbasicinfo.setName(userinfo.getString("Name"));
							userbasicinfo.setEmail(userinfo.getString("Email"));
							// Stored as the raw JSON value; updateProfile casts it to String when
							// comparing it with the old-password field.
							userbasicinfo.setPassword(userinfo
									.get("Password"));
							userbasicinfo
									.setIsNews(userinfo.getBoolean("IsNews"));

							userdetail = jObj.getJSONObject("UserDetails");

							userbasicinfo.setMobile(userdetail
									.getString("Mobile"));
							userbasicinfo.setFBAccount(userdetail
									.getString("FBAccount"));
							userbasicinfo.setTAccount(userdetail
									.getString("TAccount"));
							userbasicinfo.setWebsiteURL(userdetail
									.getString("WebsiteURL"));
							userbasicinfo.setImage(userdetail
									.getString("Image"));
							userbasicinfo.setBrief(userdetail
									.getString("Brief"));
							userbasicinfo.setIsAuthor(userdetail
									.getBoolean("IsAuthor"));

							// This method only ever sets the author preference to true; a reply
							// saying false leaves a stored true in place.
							if (userbasicinfo.isIsAuthor()) {
								settings.edit()
										.putBoolean(
												getResources().getString(
														R.string.userAuthor),
												true).commit();
								Log.e("userAuthor", "true");

							}

							JSONObject usernotification = jObj
									.getJSONObject("UserNotifications");

							userbasicinfo.setIsMailNotification(usernotification
									.getBoolean("IsMailNotification"));
							userbasicinfo.setIsMobileNotification(usernotification
									.getBoolean("IsMobileNotification"));

							edt_UserNameedit
									.setText(userinfo.getString("Name"));
							edt_Emailedit
									.setText(userinfo.getString("Email"));
							edt_Phoneedit.setText(userdetail
									.getString("Mobile"));

							// org.json returns a JSON null from getString as the text "null", so
							// both "null" and a single space count as no value; for Facebook and
							// website the field is then left untouched.
							if (!userdetail.getString("FBAccount").equals(
									"null")) {
								if (!userdetail.getString("FBAccount").equals(
										" ")) {
									edt_FbUrledit.setText(userdetail
											.getString("FBAccount"));
								}
							}

							if (!userdetail.getString("WebsiteURL").equals(
									"null")) {
								if (!userdetail.getString("WebsiteURL").equals(
										" ")) {
									edt_webUrledit.setText(userdetail
											.getString("WebsiteURL"));
								}
							}

							// Twitter and brief use the same empty test but clear the field
							// instead of leaving it.
							if (!userdetail.getString("TAccount").equals(
									"null")
									&& !userdetail.getString("TAccount").equals(
											" ")) {
								edt_twiterUrledit.setText(userdetail
										.getString("TAccount"));
							} else {
								edt_twiterUrledit.setText("");
							}

							if (!userdetail.getString("Brief").equals("null")
									&& !userdetail.getString("Brief").equals(" ")) {
								edt_briefedit.setText(userdetail
										.getString("Brief"));
							} else {
								edt_briefedit.setText("");
							}

							// The loaded photo becomes the view's drawable, which updateProfile
							// tries to encode if no new photo is picked.
							imageLoader.DisplayImage(
									userdetail.getString("Image"), MemberImg);

							if (usernotification
									.getBoolean("IsMobileNotification")) {
								check_Sendmessgemobile.setChecked(true);
							} else {
								check_Sendmessgemobile.setChecked(false);
							}
							if (userbasicinfo.isIsNews()) {
								check_sendelectronic_messages.setChecked(true);
							} else {
								check_sendelectronic_messages.setChecked(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		} else {
			Toast.makeText(
					this,
					getResources().getString(R.string.network_connectivity),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Builds a "TimeStamp=" parameter from the current Date text with all spaces removed.
	 */
	public static String getTimeNow() {

		String datStr = new Date().toString().replace(" ", "");
		return "TimeStamp=" + datStr;
	}

	/**
	 * Validates the form with one of two rule sets chosen by the stored author flag, then builds
	 * the update JSON and sends it with PutingData. Each failing field gets an error and focus, so
	 * the last one checked stays focused; nothing is sent unless every check passed.
	 */
	private void updateProfile() {
		boolean isValidate = true;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		String encodedImage = "";
		try {
			// Whatever the image view shows is re-encoded as JPEG at quality 50, then as Base64;
			// if its drawable is not a BitmapDrawable, the cast throws, the exception is printed
			// and ImageBase stays empty.
			bitmap = ((BitmapDrawable) MemberImg.getDrawable()).getBitmap();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			encodedImage = Base64.encodeToString(baos.toByteArray(),
					Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String user_name = edt_UserNameedit.getText().toString();

		String oldpassword = edt_Passwordedit.getText().toString();
		String password = edt_newpass.getText().toString();
		String mobile = edt_Phoneedit.getText().toString();
		String str_Fb = edt_FbUrledit.getText().toString();
		String str_TAccount = edt_twiterUrledit.getText().toString();
		String str_brief = edt_briefedit.getText().toString();
		String str_webUrl = edt_webUrledit.getText().toString();

		// Author rules: name, phone, Facebook and brief are required, the phone and Facebook must
		// pass Validation, and Twitter and website are checked only when filled in.
		if (settings.getBoolean(
				getResources().getString(R.string.userAuthor), false)) {
			// Check for user name
			if (edt_UserNameedit.getText().toString().trim().length() == 0) {
				edt_UserNameedit.requestFocus();
				edt_UserNameedit
						.setError(getResources().getString(R.string.enter_yourname));
				isValidate = false;
			}
			// oldpassword
			else if (oldpassword.length() != 0) {
				if (Validation.catchWrongpassword(oldpassword)) {
					edt_Passwordedit.requestFocus();
					edt_Passwordedit.setError(getResources()
							.getString(R.string.error_message_password));
					isValidate = false;
				} else {
					if (!oldpassword.equals((String) userbasicinfo
							.getPassword())) {
						edt_Passwordedit.requestFocus();
						edt_Passwordedit.setError(getResources()
								.getString(R.string.error_valid_oldpassword));
						isValidate = false;
					} else {
						// newpassword
						if (password.trim().length() == 0) {
							edt_newpass.requestFocus();
							edt_newpass.setError(getResources().getString(
									R.string.error_NonewPassword));
							isValidate = false;
						} else if (Validation.catchWrongpassword(password)) {
							edt_newpass.requestFocus();
							edt_newpass.setError(getResources().getString(
									R.string.error_message_password));
							isValidate = false;
						}
					}
				}
			}
			// newpassword
			else if (password.length() != 0) {
				if (Validation.catchWrongpassword(password)) {
					edt_newpass.requestFocus();
					edt_newpass.setError(getResources().getString(
							R.string.error_message_password));
					isValidate = false;
				} else {
					// oldpassword
					if (oldpassword.trim().length() == 0) {
						edt_Passwordedit.requestFocus();
						edt_Passwordedit.setError(getResources().getString(
								R.string.error_NoPassword));
						isValidate = false;
					} else if (Validation.catchWrongpassword(oldpassword)) {
						edt_Passwordedit.requestFocus();
						edt_Passwordedit.setError(getResources()
								.getString(R.string.error_message_password));
						isValidate = false;
					} else {
						if (!oldpassword.equals((String) userbasicinfo
								.getPassword())) {
							edt_Passwordedit.requestFocus();
							edt_Passwordedit.setError(getResources()
									.getString(R.string.error_valid_oldpassword));
							isValidate = false;
						}
					}
				}
			}
			// Check for mobile
			if (edt_Phoneedit.getText().toString().trim().length() == 0) {
				edt_Phoneedit.requestFocus();
				edt_Phoneedit.setError(getResources().getString(
						R.string.enter_yourphone));
				isValidate = false;

			}
			// / check for mobile
			else if (Validation.catchWrongPhone(edt_Phoneedit.getText()
					.toString())) {

				edt_Phoneedit.requestFocus();
				edt_Phoneedit.setError(getResources().getString(
						R.string.enter_validphone));
				isValidate = false;
			}

			else if (str_Fb.trim().length() == 0) {
				edt_FbUrledit.requestFocus();
				edt_FbUrledit.setError(getResources().getString(
						R.string.error_message_fb));
				isValidate = false;
			}
			// / check for fb
			else if (Validation.catchWrongfacebook(edt_FbUrledit.getText()
					.toString())) {

				edt_FbUrledit.requestFocus();
				edt_FbUrledit.setError(getResources().getString(
						R.string.error_message_fb));
				isValidate = false;
			}
			// / check for twitter
			else if (str_TAccount.length() != 0) {
				if (Validation.catchWrongtwitter(edt_twiterUrledit.getText()
						.toString())) {

					edt_twiterUrledit.requestFocus();
					edt_twiterUrledit.setError(getResources().getString(
							R.string.enter_validtwitter));
					isValidate = false;
				}
			}
			// / check for website
			if (str_webUrl.length() != 0) {
				if (Validation.catchWrongtwebsite(edt_webUrledit.getText()
						.toString())) {

					edt_webUrledit.requestFocus();
					edt_webUrledit.setError(getResources().getString(
							R.string.error_message_websitetrue));
					isValidate = false;
				}
			}

			if (edt_briefedit.length() == 0) {

				edt_briefedit.requestFocus();
				edt_briefedit.setError(getResources().getString(
						R.string.error_message_aboutwriter));
				isValidate = false;
			}

			// The check boxes are copied into IsMobile and IsNews whether or not validation
			// passed, and putData later stores IsMobile.
			if (check_Sendmessgemobile.isChecked()) {
				IsMobile = true;
				Log.e("IsMobile", "true");

			} else if (!check_Sendmessgemobile.isChecked()) {
				IsMobile = false;
				Log.e("IsMobile", "false");

			}

			if (check_sendelectronic_messages.isChecked()) {
				IsNews = true;
				Log.e("IsNews", "true");

			} else if (!check_sendelectronic_messages.isChecked()) {
				IsNews = false;
				Log.e("IsNews", "false");

			}

			// Success validate
			if (isValidate) {
				// An empty new password means the stored password from the last fetch is sent
				// back; otherwise the new one is sent. The two branches differ only in that value.
				if (password.trim().length() == 0) {
					JSONObject uploadimage = new JSONObject();
					try {
						// Image part of the payload: ISImageUploaded tells whether ImageBase holds
						// a newly chosen photo, and the extension goes with it.
						uploadimage.put("ISImageUploaded", ISImageUploaded);
						uploadimage.put("ImageExtenstion", imgExtension);
						uploadimage.put("ImageBase", encodedImage);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// Create json object
					JSONObject jObject = new JSONObject();
					try {
						// UserID comes from preferences, with 0 as the default when none is
						// stored.
						jObject.put("UserID", settings.getInt(getResources()
								.getString(R.string.currentUserId), 0));
						jObject.put("Email", settings.getString(getResources()
								.getString(R.string.currentUserEmail),
								LoginActivity.userbasicinfo.getEmail()));
						jObject.put("Password", userbasicinfo.getPassword());
						jObject.put("Name", user_name);
						// JSONObject.put replaces an existing key, so the later IsNews put with
						// the check-box state is the value sent.
						jObject.put("IsNews", userbasicinfo.isIsNews());
						jObject.put("Image", userbasicinfo.getImage());
						jObject.put("Brief", str_brief);
						jObject.put("Mobile", mobile);
						jObject.put("FBAccount", str_Fb);
						jObject.put("TAccount", str_TAccount);
						jObject.put("WebsiteURL", str_webUrl);
						jObject.put("IsNews", IsNews);
						jObject.put("IsMobile", IsMobile);
						jObject.put("UploadImage", uploadimage);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("JSONException", "Error: " + e.toString());
					}

					// The network is checked only after the payload is built; when offline, the
					// retry dialog appears instead of sending.
					if (!InternetConnectivity.isNetworkOnline(this)) {
						showConnectionAlertDialog();
					} else {
						// Request code 1; the reply goes to putData.
						PutingData putdata = new PutingData(this, getResources()
								.getString(R.string.UpdateUserBasicInfo),
								jObject.toString(), this, 1, "Success", false,
								"Failure", false);
						putdata.execute();

					}
				} else {
					JSONObject uploadimage = new JSONObject();
					try {
						uploadimage.put("ISImageUploaded", ISImageUploaded);
						uploadimage.put("ImageExtenstion", imgExtension);
						uploadimage.put("ImageBase", encodedImage);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// Create json object
					JSONObject jObject = new JSONObject();
					try {
						jObject.put("UserID", settings.getInt(getResources()
								.getString(R.string.currentUserId), 0));
						jObject.put("Email", settings.getString(getResources()
								.getString(R.string.currentUserEmail),
								LoginActivity.userbasicinfo.getEmail()));
						jObject.put("Password", password);
						jObject.put("Name", user_name);
						jObject.put("IsNews", userbasicinfo.isIsNews());
						jObject.put("Image", userbasicinfo.getImage());
						jObject.put("Brief", str_brief);
						jObject.put("Mobile", mobile);
						jObject.put("FBAccount", str_Fb);
						jObject.put("TAccount", str_TAccount);
						jObject.put("WebsiteURL", str_webUrl);
						jObject.put("IsNews", IsNews);
						jObject.put("IsMobile", IsMobile);
						jObject.put("UploadImage", uploadimage);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("JSONException", "Error: " + e.toString());
					}

					if (!InternetConnectivity.isNetworkOnline(this)) {
						showConnectionAlertDialog();
					} else {
						PutingData putdata = new PutingData(this, getResources()
								.getString(R.string.UpdateUserBasicInfo),
								jObject.toString(), this, 1, "Success", false,
								"Failure", false);
						putdata.execute();

					}
				}
			}

		}

		else {
			// Check for user name
			if (edt_UserNameedit.getText().toString().trim().length() == 0) {
				edt_UserNameedit.requestFocus();
				edt_UserNameedit
						.setError(getResources().getString(R.string.enter_yourname));
				isValidate = false;
			}
			// oldpassword
			else if (oldpassword.trim().length() != 0) {
				if (Validation.catchWrongpassword(oldpassword)) {
					edt_Passwordedit.requestFocus();
					edt_Passwordedit.setError(getResources()
							.getString(R.string.error_message_password));
					isValidate = false;
				} else {
					if (!oldpassword.equals((String) userbasicinfo
							.getPassword())) {
						edt_Passwordedit.requestFocus();
						edt_Passwordedit.setError(getResources()
								.getString(R.string.error_valid_oldpassword));
						isValidate = false;
					} else {
						// newpassword
						if (password.trim().length() == 0) {
							edt_newpass.requestFocus();
							edt_newpass.setError(getResources().getString(
									R.string.error_NonewPassword));
							isValidate = false;
						} else if (Validation.catchWrongpassword(password)) {
							edt_newpass.requestFocus();
							edt_newpass.setError(getResources().getString(
									R.string.error_message_password));
							isValidate = false;
						}
					}
				}
			}
			// newpassword
			else if (password.trim().length() != 0) {
				if (Validation.catchWrongpassword(password)) {
					edt_newpass.requestFocus();
					edt_newpass.setError(getResources().getString(
							R.string.error_message_password));
					isValidate = false;
				} else {
					// oldpassword
					if (oldpassword.trim().length() == 0) {
						edt_Passwordedit.requestFocus();
						edt_Passwordedit.setError(getResources().getString(
								R.string.error_NoPassword));
						isValidate = false;
					} else if (Validation.catchWrongpassword(oldpassword)) {
						edt_Passwordedit.requestFocus();
						edt_Passwordedit.setError(getResources()
								.getString(R.string.error_message_password));
						isValidate = false;
					} else {
						if (!oldpassword.equals((String) userbasicinfo
								.getPassword())) {
							edt_Passwordedit.requestFocus();
							edt_Passwordedit.setError(getResources()
									.getString(R.string.error_valid_oldpassword));
							isValidate = false;
						}
					}
				}
			}
			// When mobile notifications are checked, the phone must be present and valid; when
			// unchecked, the phone is sent as typed without checks.
			if (check_Sendmessgemobile.isChecked()) {
				IsMobile = true;
				Log.e("IsMobile", "true");
				// Check for mobile
				if (edt_Phoneedit.getText().toString().trim().length() == 0) {
					edt_Phoneedit.requestFocus();
					edt_Phoneedit.setError(getResources().getString(
							R.string.enter_yourphone));
					isValidate = false;

				}
				// / check for mobile
				else if (Validation.catchWrongPhone(edt_Phoneedit.getText()
						.toString())) {

					edt_Phoneedit.requestFocus();
					edt_Phoneedit.setError(getResources().getString(
							R.string.enter_validphone));
					isValidate = false;
				}
			} else if (!check_Sendmessgemobile.isChecked()) {
				IsMobile = false;
				Log.e("IsMobile", "false");

			}

			if (check_sendelectronic_messages.isChecked()) {
				IsNews = true;
				Log.e("IsNews", "true");

			} else if (!check_sendelectronic_messages.isChecked()) {
				IsNews = false;
				Log.e("IsNews", "false");

			}

			// Success validate
			if (isValidate) {
				// Same password choice as the author branch: the stored password when no new one
				// is given.
				if (password.trim().length() == 0) {
					JSONObject uploadimage = new JSONObject();
					try {
						uploadimage.put("ISImageUploaded", ISImageUploaded);
						uploadimage.put("ImageExtenstion", imgExtension);
						uploadimage.put("ImageBase", encodedImage);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// Create json object
					JSONObject jObject = new JSONObject();
					try {
						jObject.put("UserID", settings.getInt(getResources()
								.getString(R.string.currentUserId), 0));
						jObject.put("Email", settings.getString(getResources()
								.getString(R.string.currentUserEmail),
								LoginActivity.userbasicinfo.getEmail()));
						jObject.put("Password", userbasicinfo.getPassword());
						jObject.put("Name", user_name);
						jObject.put("IsNews", userbasicinfo.isIsNews());
						jObject.put("Image", userbasicinfo.getImage());
						// Non-authors send a single space for brief, Facebook, Twitter and website
						// instead of the form text.
						jObject.put("Brief", " ");
						jObject.put("Mobile", mobile);
						jObject.put("FBAccount", " ");
						jObject.put("TAccount", " ");
						jObject.put("WebsiteURL", " ");
						jObject.put("IsNews", IsNews);
						jObject.put("IsMobile", IsMobile);
						jObject.put("UploadImage", uploadimage);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("JSONException", "Error: " + e.toString());
					}

					if (!InternetConnectivity.isNetworkOnline(this)) {
						showConnectionAlertDialog();
					} else {
						PutingData putdata = new PutingData(this, getResources()
								.getString(R.string.UpdateUserBasicInfo),
								jObject.toString(), this, 1, "Success", false,
								"Failure", false);
						putdata.execute();

					}
				} else {
					JSONObject uploadimage = new JSONObject();
					try {
						uploadimage.put("ISImageUploaded", ISImageUploaded);
						uploadimage.put("ImageExtenstion", imgExtension);
						uploadimage.put("ImageBase", encodedImage);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// Create json object
					JSONObject jObject = new JSONObject();
					try {
						jObject.put("UserID", settings.getInt(getResources()
								.getString(R.string.currentUserId), 0));
						jObject.put("Email", settings.getString(getResources()
								.getString(R.string.currentUserEmail),
								LoginActivity.userbasicinfo.getEmail()));
						jObject.put("Password", password);
						jObject.put("Name", user_name);
						jObject.put("IsNews", userbasicinfo.isIsNews());
						jObject.put("Image", userbasicinfo.getImage());
						jObject.put("Brief", " ");
						jObject.put("Mobile", mobile);
						jObject.put("FBAccount", " ");
						jObject.put("TAccount", " ");
						jObject.put("WebsiteURL", " ");
						jObject.put("IsNews", IsNews);
						jObject.put("IsMobile", IsMobile);
						jObject.put("UploadImage", uploadimage);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("JSONException", "Error: " + e.toString());
					}

					if (!InternetConnectivity.isNetworkOnline(this)) {
						showConnectionAlertDialog();
					} else {
						PutingData putdata = new PutingData(this, getResources()
								.getString(R.string.UpdateUserBasicInfo),
								jObject.toString(), this, 1, "Success", false,
								"Failure", false);
						putdata.execute();

					}
				}
			}
		}
	}

	/**
	 * A reply of "1" is treated as success: the new name and the mobile-notification choice are
	 * written to preferences, a success toast is shown and the screen closes. "-5", "-6" and "-1"
	 * show error toasts, and any other reply does nothing. A false result shows the retry dialog.
	 */
	@Override
	public void putData(int requestCode, boolean result, String data) {
		if (result) {
			if (data.equals("-5")) {
				Toast.makeText(this, getResources().getString(R.string.Toast_ServerError),
						Toast.LENGTH_LONG).show();
			} else if (data.equals("-6")) {
				Toast.makeText(this, getResources().getString(R.string.Toast_failinrequest),
						Toast.LENGTH_LONG).show();
			} else if (data.equals("-1")) {
				Toast.makeText(this,"fail",
						Toast.LENGTH_LONG).show();
			} else if (data.equals("1")) {
				settings.edit()
						.putString(
								getResources().getString(R.string.currentUserName),
								edt_UserNameedit.getText().toString())
						.putBoolean(getResources().getString(R.string.IsMobileNotification),
								IsMobile).commit();
				Toast.makeText(this, getResources().getString(R.string.success),
						Toast.LENGTH_LONG).show();
				finish();
			}

		} else {
			showConnectionAlertDialog();
		}

	}

	/**
	 * Shows a non-cancelable dialog with three exits; the offline button is shown only when the
	 * user-logged flag is stored as true.
	 */
	private void showConnectionAlertDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_offlinemod);

		dialog.setCancelable(false);

		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
		Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
		Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);

		if (settings.getBoolean(
				getResources().getString(R.string.userLogged), false)) {
			bt_offline.setVisibility(View.VISIBLE);
		}

		bt_tryagain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry closes this screen and starts a fresh one, so onCreate runs the fetch
				// again.
				dialog.dismiss();
				finish();
				Intent intent = new Intent(EditProfileActivity.this,
						EditProfileActivity.class);
				startActivity(intent);
			}
		});

		bt_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		bt_offline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				// Offline mode is stored as a preference after the screen is told to finish.
				settings.edit()
						.putBoolean(
								getResources().getString(R.string.Offlinemode),
								true).commit();

			}
		});
		dialog.show();
	}

	/**
	 * Hides the soft keyboard using the window token of the currently focused view; it runs when
	 * the read-only email field is tapped.
	 */
	private void hideKeyboard() {
		// Hide keyboard
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
