/*
 * Search screen that sends the typed word to one of two search URLs, chosen by the userLogged
 * preference, and fills a grid of books from the JSON reply. GettingData delivers the result to
 * getData with request code 1. getData turns the reply into BookItemModel objects in the static
 * bookitemlist and binds CustomGridViewAdapter to the grid. Tapping a cell stores that book's ID
 * and writer ID in the shared preferences and opens BookDetailActivity. settings is opened in
 * onCreate and read by the search, tap and dialog handlers.
 */
package com.zaltato.zaltavio.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.CustomGridViewAdapter;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.jsonparser.OfflineMode;
import com.zaltato.zaltavio.models.BookItemModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements GettingDataResult, View.OnClickListener {
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	// for UI
	private GridView mGridView;
	private SharedPreferences settings;
	EditText searchBox;
	// for Data and date of Book
	public static ArrayList<BookItemModel> bookitemlist = new ArrayList<BookItemModel>();
	/**
	 * Static holder of the most recently parsed book, replaced for each array element.
	 */
	public static BookItemModel bookitemmodel;
	// for Json Object
	JSONObject jObj;
	// for adapter
	CustomGridViewAdapter customGridAdapter;
	/**
	 * URL-encoded search text, set before each request; if encoding throws, it keeps its previous
	 * value.
	 */
	String query ;// for search

	// for offline mode
	OfflineMode offlineinterface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		settings = getSharedPreferences(
				getResources().getString(
						R.string.SharedPreferancesFileName),
				MODE_PRIVATE);
		setActionBar();
		setUpViews();

	}

	private void setActionBar() {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_search, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
	}

	private void setUpViews() {
		
		mGridView = (GridView) findViewById(R.id.gridview_search);
		//for search
		searchBox = (EditText) findViewById(R.id.searchbox);
		searchBox.setHintTextColor(getResources().getColor(R.color.white));
		// Acts only on the keyboard's search action and returns true to consume it; any other
		// action returns false, so default handling applies.
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {//when click search button 
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					// if the user is logged in
if(settings.getBoolean(getResources().getString(R.string.userLogged), false)){				
					// if text is not empty
					if (searchBox.getText().toString().trim().length() > 0) {
					
						
						
						
						// to check internet connectivity
						if (!InternetConnectivity
								.isNetworkOnline(SearchActivity.this)) {//no internet
							showConnectionAlertDialog();
						} else {
							
							
							
							
							// encode the search text for the URL
							try {
								// URLEncoder turns spaces into '+' and escapes reserved
								// characters; for example, "red fox" becomes "red+fox".
								query = URLEncoder.encode(searchBox.getText().toString(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						
						
						
						
							
							// The URL is the R.string.GetAllBooksSearchUserID base plus the saved
							// currentUserId (0 if none), the word and the fixed range 0 to 10. For
							// example, user 7 searching "red fox" appends
							// "userID=7&word=red+fox&startIndex=0&endIndex=10".
							new GettingData(
									SearchActivity.this,
									// Search User ID
									
									getResources().getString(R.string.GetAllBooksSearchUserID)
											+ "userID="
											+ settings.getInt(
													getResources()
															.getString(
																	R.string.currentUserId),
													0) + "&word=" + query
											+ "&startIndex=0&endIndex=10",
									SearchActivity.this, 1, "Success", false, "Failure",
									false).execute(new Void[0]);
						}
					} else {
						// A blank box empties the grid instead of sending a request. The null
						// check is needed because the adapter exists only after a result with
						// books has been shown.
						bookitemlist.clear();
						if (customGridAdapter != null) {
							customGridAdapter.notifyDataSetChanged();
						}
						hideKeyboard();
					}

				} else {//if the user is anonymousUser
					
					
					// if text is not empty
					if (searchBox.getText().toString().trim().length() > 0) {
						

						
						// to check internet connectivity
						if (!InternetConnectivity
								.isNetworkOnline(SearchActivity.this)) {
							showConnectionAlertDialog();
						} else {
							
							try {
								 query = URLEncoder.encode(searchBox.getText().toString(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
							
							// search anonymous user
							new GettingData(
									SearchActivity.this,
									getResources().getString(R.string.GetAllBooksSearchAnonymousUrl)
											+ "word=" + query + "&startIndex=0&endIndex=10",
									SearchActivity.this, 1, "Success", false, "Failure",
									false).execute(new Void[0]);
						}
					} else {
						
						// Same blank-box handling as in the logged-in branch.
						bookitemlist.clear();
						if (customGridAdapter != null) {
							customGridAdapter.notifyDataSetChanged();
						}
						hideKeyboard();
					}
				}
					
				}else{
					return false;
				}
				return true;
				
			}
		});
		
		
		
		
		
		
		// end search
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position indexes bookitemlist, the same list the adapter was built on. The
				// two IDs go into preferences under currentBookId and currentWriterId, and the
				// Intent carries no extras.
				settings
				.edit()
				.putInt(getResources()
						.getString(R.string.currentBookId),
						bookitemlist
						.get(position)
						.getID()).commit();

				settings
				.edit()
				.putInt(getResources()
						.getString(R.string.currentWriterId),
						bookitemlist.get(position)
						.getWriterID()).commit();
				Intent bookdetail = new Intent(SearchActivity.this,
						BookDetailActivity.class);
				startActivity(bookdetail);
			}
		});
	}// method

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * If resultFlag is false, the connection dialog is shown. For request code 1, "0", "-5" and
	 * "-6" are status replies, and any other non-null string is parsed as a JSON array of books.
	 */
	@Override
	public void getData(int requestCode, boolean resultFlag, String dataResult) {
		if (resultFlag) {

			switch (requestCode) {
			
			
			case 1:

				// A "0" reply empties the grid and shows Toast_nodata.
				if (dataResult.equals("0")) {
					bookitemlist.clear();
					// the adapter exists only after a search returned books
					if (customGridAdapter != null) {
						customGridAdapter.notifyDataSetChanged();
					}
					Toast.makeText(
							SearchActivity.this,
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();

				} else if (dataResult.equals("-5")) {

					Toast.makeText(
							SearchActivity.this,
							getResources().getString(
									R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (dataResult.equals("-6")) {
					Toast.makeText(
							SearchActivity.this,
							getResources().getString(
									R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else
				// The result is a Json array of books
				{
					if (dataResult != null) {

						try {
							// The list is cleared before parsing, so a JSONException partway
							// through leaves only the books read before the bad element.
							bookitemlist.clear();
							JSONArray jsonArr = new JSONArray(dataResult);
							for (int i = 0; i < jsonArr.length(); i++) {
								jObj = jsonArr.getJSONObject(i);

								bookitemmodel = new BookItemModel();
								// getInt and getString throw JSONException when a key is missing
								// or cannot be converted, which ends the loop.
								bookitemmodel.setID(jObj.getInt("ID"));
								bookitemmodel.setTitle(jObj.getString("Title"));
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
								Log.e("_ID", "" + jObj.getInt("ID"));
								Log.e("_Title", "" + jObj.getString("Title"));
								Log.e("_Cover image",
										"" + jObj.getString("CoverImage"));

								bookitemlist.add(bookitemmodel);

								// A new adapter over the same list is set on each iteration, so
								// the grid holds every book parsed so far; an empty array sets no
								// adapter.
								customGridAdapter = new CustomGridViewAdapter(
										SearchActivity.this,
										R.layout.row_grid, bookitemlist);
								mGridView.setAdapter(customGridAdapter);

							}// for
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
		
			}// switch

		} else {
			showConnectionAlertDialog();
		}
	}

	/**
	   * Hides the soft keyboard
	   */
	  private void hideKeyboard() {
	    
	    //Hiding the keyboard 
	    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    // Uses the window token of the view that currently has focus to hide the soft keyboard.
	    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			
			Intent returnhome = new Intent(this, MenuActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses a MenuActivity already on the back stack and removes
			// the activities above it.
			returnhome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(returnhome);
			finish();
			break;
		}
	}
	
	/**
	 * Same dialog as in RegisterActivity, with a handler added for the offline button.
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
				dialog.dismiss();
				// Try again finishes this screen and starts a new SearchActivity; the static
				// bookitemlist is not cleared.
				finish();
				Intent intent = new Intent(SearchActivity.this,
						SearchActivity.class);
				startActivity(intent);

			}
		});

		bt_dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		
		
		// The offline button is visible only when userLogged is true, so only logged-in users can
		// set R.string.Offlinemode to true here.
		bt_offline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				settings.edit()
				.putBoolean(
						getResources()
								.getString(
										R.string.Offlinemode),
						true).commit();
			}
		});
		
		dialog.show();
	}
}
