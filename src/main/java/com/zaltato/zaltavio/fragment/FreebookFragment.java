/*
 * A fragment that shows a horizontal category strip and a pull-to-refresh grid of books, filled
 * page by page from a JSON books endpoint. On creation it fetches the categories through
 * GettingData; getData fills the strip and then setUpViews asks PostingData for the first Type 3,
 * CategoryID 0 page, and every books reply comes back through postData. Request code 1 appends the
 * parsed books to a static list, while code 2, used by the sort popup, replaces that list. The
 * paging window of 6 books on a phone or 12 on a tablet is kept both in int fields and in
 * SharedPreferences, alongside the current category, type, sort and login state, and each request
 * body is built from these values. When the network is down or a request fails, a non-cancelable
 * dialog offers a retry, closing the activity, or, for logged-in users, a switch to
 * MyLibraryFragment.
 */
package com.zaltato.zaltavio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.CustomGridViewAdapter;
import com.zaltato.zaltavio.adaptor.HorizontallistAdapter;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.jsonparser.OfflineMode;
import com.zaltato.zaltavio.jsonparser.PostingData;
import com.zaltato.zaltavio.jsonparser.PostingDataResult;
import com.zaltato.zaltavio.models.BookItemModel;
import com.zaltato.zaltavio.models.CategoerObject;
import com.zaltato.zaltavio.models.CategoryItemModel;
import com.zaltato.zaltavio.utils.Utils;
import com.zaltato.zaltavio.view.BookDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the sort button and the popup entries, as the PostingData
 * callback for book pages, and as the GettingData callback for the category list. The request code
 * passed to each task picks the branch that handles its reply.
 */
public class FreebookFragment extends Fragment implements View.OnClickListener,
		PostingDataResult, GettingDataResult {

	/**
	 * Assigned only in setUpViews, so the grid and its pull listeners exist only after the first
	 * category reply has been handled.
	 */
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Root view inflated in onCreateView. setIds, setUpViews and the sort case of onClick all find
	 * their views through it.
	 */
	private View freebook;
	/**
	 * Private preferences file whose name comes from a string resource. It holds the paging
	 * window, category, type, sort flags, login flag and user ID that the request builders read
	 * back.
	 */
	private SharedPreferences settings;
	Button bt_BookOrderFree;
	OfflineMode offlineinterface;
	/**
	 * The popup entries are looked up again each time displayPopupWindowbookorder inflates the
	 * popup, so these references point at the most recently shown popup.
	 */
	TextView txt_NumLike, txt_NumDown, txt_TopPrice, txt_LowPrice, txt_cancel;

	/**
	 * A new PopupWindow is built on every press of the sort button. Each popup entry dismisses it
	 * after sending its request.
	 */
	PopupWindow popup;
	/**
	 * Recorded just before a pull-up load. postData scrolls the rebuilt grid back to this position
	 * so the user does not jump to the top.
	 */
	int lastVisiblePosition;
	/**
	 * Static, so every instance of this fragment shares one book list. Each CustomGridViewAdapter
	 * built here wraps this same list, and grid item clicks index into it by position.
	 */
	public static ArrayList<BookItemModel> bookitemlist_freebook = new ArrayList<BookItemModel>();
	/**
	 * Holds only the last book parsed. It is reassigned for each array element before being added
	 * to the list.
	 */
	public static BookItemModel bookitemmodel_freebook;
	private GridView mGridView;
	CustomGridViewAdapter customGridAdapter;
	public static CategoryItemModel categorymodelfreebook;
	public static CategoerObject categoryobjectmodelfreebook;
	/**
	 * Static category list shared by all instances. getData clears and refills it, and the
	 * category click reads the chosen entry by position.
	 */
	public static ArrayList<CategoryItemModel> categoryitemlistfree = new ArrayList<CategoryItemModel>();
	private HorizontalListView category;
	HorizontallistAdapter customhorizontalfreebookadapter;
	private String LOG_TAG = "FreebookFragment";
	/**
	 * The last request body built. On a failed PostingData reply, postData passes this field to
	 * the retry dialog.
	 */
	JSONObject freebookobject, bookwithfilter;
	/**
	 * Phone paging window, inclusive at both ends: 1..6 is six books. Each pull-up moves it
	 * forward by six.
	 */
	int StartIndex = 1;
	int EndIndex = StartIndex + 5;

	/**
	 * Tablet paging window of twelve books, 1..12 at first. Each pull-up moves it forward by
	 * twelve.
	 */
	int StartIndexTablet = 1;
	int EndIndexTablet = StartIndexTablet + 11;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Make sure that container activity implement the callback interface
		// The cast throws ClassCastException if the host activity does not implement OfflineMode.
		// The connection dialog relies on this reference to switch screens.
		offlineinterface = (OfflineMode) getActivity();

	}

	/**
	 * Builds the view, loads the prefs, wires the views and starts the category request. The book
	 * grid is only set up once that request answers.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		freebook = inflater
				.inflate(R.layout.fragment_freebook, container, false);

		this.settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);

		// Must run before the sort button listener below, since bt_BookOrderFree is only assigned
		// inside setIds.
		setIds();
		// Offline at startup shows the dialog with no body. Its retry then swaps in a fresh
		// FreebookFragment instead of resending anything.
		if (!InternetConnectivity.isNetworkOnline(getActivity())) {
			showConnectionAlertDialog(null, 1);
		} else {
			// Category list request. Request code 1 routes the reply to case 1 of getData, which
			// fills the strip and then loads the first book page.
			new GettingData(getActivity(),
					getResources().getString(R.string.Get_Category) + "type=1",
					this, 1, "Success", false, "Failure", false).execute();
		}

		bt_BookOrderFree.setOnClickListener(this);

		return freebook;

	}

	/**
	 * Finds the category strip and sort button, styles the button with a font from assets, and
	 * installs the category click handler. That handler reloads the grid from page one for the
	 * chosen category.
	 */
	private void setIds() {
		category = (HorizontalListView) freebook
				.findViewById(R.id.Categorylist);

		bt_BookOrderFree = (Button) freebook.findViewById(R.id.bt_BookOrderfree);
		// The tab prefix is applied to every label this button gets, here and in each popup
		// choice.
		bt_BookOrderFree.setText("\t"+getResources().getString(R.string.bt_sort));

		String fontPath = "fonts/GE_SS_Two_Light.ttf";
		Typeface typeFacelight = Typeface.createFromAsset(getActivity()
				.getAssets(), fontPath);
		bt_BookOrderFree.setTypeface(typeFacelight);

		// A category tap resets the device's window to page one, stores the category and Type 5 in
		// prefs, and requests that category's first page with code 1. The logged-in and guest
		// branches differ only in UserID, which is the stored user ID or 0.
		category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the window of the current device class is reset and written to prefs; the
				// other pair keeps its values.
				if (Utils.isTablet(getActivity())) {

					StartIndexTablet = 1;
					EndIndexTablet = StartIndexTablet + 11;

					settings.edit()
							.putInt(
									getResources().getString(
											R.string.currentStartIndextablet),
									StartIndexTablet).commit();
					settings.edit()
							.putInt(
									getResources().getString(
											R.string.currentEndIndextablet),
									EndIndexTablet).commit();
				} else {

					StartIndex = 1;
					EndIndex = StartIndex + 5;

					settings.edit().putInt(
							getResources().getString(R.string.currentStartIndex),
							StartIndex).commit();
					settings.edit().putInt(
							getResources().getString(R.string.currentEndIndex),
							EndIndex).commit();
				}

				// The grid is not notified here. It shows the new books when postData builds a new
				// adapter over this emptied list.
				bookitemlist_freebook.clear();

				// Marks the tapped category in the strip adapter as selected.
				customhorizontalfreebookadapter.setSelectedIndex(position);

				// Stored so that later pull-ups and sorts send the same category. onResume writes
				// 0 back here every time the fragment resumes.
				settings.edit()
						.putInt(
								getResources().getString(
										R.string.currentCategoryId),
								categoryitemlistfree.get(position)
										.getCategoerObject().getID()).commit();
				// Type 5 stays in prefs for pull-ups and sorts until onResume or the sort cancel
				// puts 3 back.
				settings.edit().putInt(
						getResources().getString(R.string.currentType), 5)
						.commit();

				if (settings.getBoolean(
						getResources().getString(R.string.userLogged), false)) {

					if (Utils.isTablet(getActivity())) {
						freebookobject = new JSONObject();
						try {
							freebookobject
									.put(
											"UserID",
											settings.getInt(
													getResources()
															.getString(
																	R.string.currentUserId),
													0));
							freebookobject.put("Type", 5);
							freebookobject.put("CategoryID",
									categoryitemlistfree.get(position)
											.getCategoerObject().getID());
							// Reads back the window keys written a few lines above, so the field
							// only matters as the fallback when the key is missing.
							freebookobject
									.put(
											"StartIndex",
											settings
													.getInt(
															getResources()
																	.getString(
																			R.string.currentStartIndextablet),
															StartIndexTablet));
							freebookobject
									.put(
											"EndIndex",
											settings
													.getInt(
															getResources()
																	.getString(
																			R.string.currentEndIndextablet),
															EndIndexTablet));

							Log.e(LOG_TAG, freebookobject.toString());

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());

						}
					} else {
						freebookobject = new JSONObject();
						try {
							freebookobject
									.put(
											"UserID",
											settings.getInt(
													getResources()
															.getString(
																	R.string.currentUserId),
													0));
							freebookobject.put("Type", 5);
							freebookobject.put("CategoryID",
									categoryitemlistfree.get(position)
											.getCategoerObject().getID());
							freebookobject
									.put(
											"StartIndex",
											settings.getInt(
													getResources().getString(
															R.string.currentStartIndex),
													StartIndex));
							freebookobject
									.put(
											"EndIndex",
											settings.getInt(
													getResources().getString(
															R.string.currentEndIndex),
													EndIndex));

							// The category body has no IsSorting or SortingType keys. Pull-ups for
							// the same category add both from prefs.
							Log.e(LOG_TAG, freebookobject.toString());

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());

						}
					}

					// Offline here passes the body, so a retry from the dialog resends this same
					// category request with code 1.
					if (!InternetConnectivity
							.isNetworkOnline(getActivity())) {
						showConnectionAlertDialog(freebookobject, 1);
					} else {
						new PostingData(
								getActivity(),
								getResources().getString(R.string.GetBooksUrl),
								freebookobject.toString(),
								FreebookFragment.this, 1, "Success", false,
								"Failure", false).execute();
					}
				} else {
					if (Utils.isTablet(getActivity())) {
						freebookobject = new JSONObject();
						try {
							freebookobject.put("UserID", 0);
							freebookobject.put("Type", 5);
							freebookobject.put("CategoryID",
									categoryitemlistfree.get(position)
											.getCategoerObject().getID());
							freebookobject
									.put(
											"StartIndex",
											settings
													.getInt(
															getResources()
																	.getString(
																			R.string.currentStartIndextablet),
															StartIndexTablet));
							freebookobject
									.put(
											"EndIndex",
											settings
													.getInt(
															getResources()
																	.getString(
																			R.string.currentEndIndextablet),
															EndIndexTablet));

							Log.e(LOG_TAG, freebookobject.toString());

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());

						}
					} else {
						freebookobject = new JSONObject();
						try {
							freebookobject.put("UserID", 0);
							freebookobject.put("Type", 5);
							freebookobject.put("CategoryID",
									categoryitemlistfree.get(position)
											.getCategoerObject().getID());
							freebookobject
									.put(
											"StartIndex",
											settings.getInt(
													getResources().getString(
															R.string.currentStartIndex),
													StartIndex));
							freebookobject
									.put(
											"EndIndex",
											settings.getInt(
													getResources().getString(
															R.string.currentEndIndex),
													EndIndex));

							Log.e(LOG_TAG, freebookobject.toString());

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());

						}
					}

					if (!InternetConnectivity
							.isNetworkOnline(getActivity())) {
						showConnectionAlertDialog(freebookobject, 1);
					} else {
						new PostingData(
								getActivity(),
								getResources().getString(R.string.GetBooksUrl),
								freebookobject.toString(),
								FreebookFragment.this, 1, "Success", false,
								"Failure", false).execute();
					}

				}
			}

		});
	}

	/**
	 * Attaches a new strip adapter over the static category list. It is called once per successful
	 * category parse.
	 */
	private void setupSimpleList() {

		// customhorizontalfreebookadapter is only assigned here, so a category tap relies on a
		// category reply having been parsed first.
		customhorizontalfreebookadapter = new HorizontallistAdapter(
				getActivity(), categoryitemlistfree);

		category.setAdapter(customhorizontalfreebookadapter);
	}

	/**
	 * Runs only after the category response. It clears the book list, resets the filter and sort
	 * flags and the page window, requests the first Type 3 page, and wires the grid and refresh
	 * listeners.
	 */
	private void setUpViews() {

		bookitemlist_freebook.clear();
		StartIndex = 1;
		EndIndex = StartIndex + 5;
		StartIndexTablet = 1;
		EndIndexTablet = StartIndexTablet + 11;

		// The grid must be looked up before the first request goes out, because postData sets its
		// adapter and scrolls it.
		mPullRefreshGridView = (PullToRefreshGridView) freebook
				.findViewById(R.id.pull_refresh_gridfreebook);
		mGridView = mPullRefreshGridView.getRefreshableView();

		// Both flags go back to false here, but currentsortType keeps its last value. Later bodies
		// with IsSorting false still carry that stored type.
		settings.edit().putBoolean(
				getResources().getString(R.string.isFiltering), false).commit();
		settings.edit().putBoolean(
				getResources().getString(R.string.isSorting), false).commit();

		// The logged-in branch sends the stored user ID, and the guest branch sends UserID 0.
		// Otherwise the two bodies are the same.
		if (settings.getBoolean(
				getResources().getString(R.string.userLogged), false)) {
			if (Utils.isTablet(getActivity())) {
				freebookobject = new JSONObject();
				try {
					freebookobject.put(
							"UserID",
							settings.getInt(getResources().getString(
									R.string.currentUserId), 0));
					freebookobject.put("Type", 3);
					// This Type 3, CategoryID 0 body matches what onResume primes the prefs with.
					// Cancel sends the same body.
					freebookobject.put("CategoryID", 0);
					// Uses the fields reset at the top of this method. The prefs window keys are
					// not rewritten, so they keep whatever values were stored earlier.
					freebookobject.put("StartIndex", StartIndexTablet);
					freebookobject.put("EndIndex", EndIndexTablet);

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			} else {
				freebookobject = new JSONObject();
				try {
					freebookobject.put(
							"UserID",
							settings.getInt(getResources().getString(
									R.string.currentUserId), 0));
					freebookobject.put("Type", 3);
					freebookobject.put("CategoryID", 0);
					freebookobject.put("StartIndex", StartIndex);
					freebookobject.put("EndIndex", EndIndex);

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			}

			// Offline passes no body, so retry recreates the fragment and its startup chain rather
			// than resending this page.
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(null, 1);
			} else {
				new PostingData(getActivity(),
						getResources().getString(R.string.GetBooksUrl),
						freebookobject.toString(), FreebookFragment.this, 1,
						"Success", false, "Failure", false).execute();
			}

		} else {

			if (Utils.isTablet(getActivity())) {
				freebookobject = new JSONObject();
				try {
					freebookobject.put("UserID", 0);
					freebookobject.put("Type", 3);
					freebookobject.put("CategoryID", 0);
					freebookobject.put("StartIndex", StartIndexTablet);
					freebookobject.put("EndIndex", EndIndexTablet);

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			} else {
				freebookobject = new JSONObject();
				try {
					freebookobject.put("UserID", 0);
					freebookobject.put("Type", 3);
					freebookobject.put("CategoryID", 0);
					freebookobject.put("StartIndex", StartIndex);
					freebookobject.put("EndIndex", EndIndex);

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			}

			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(null, 1);
			} else {
				new PostingData(getActivity(),
						getResources().getString(R.string.GetBooksUrl),
						freebookobject.toString(), FreebookFragment.this, 1,
						"Success", false, "Failure", false).execute();
			}
		}

		// Opening a book stores its ID and writer ID in prefs, then starts BookDetailActivity with
		// an Intent that carries no extras.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the static list directly, so the list must still match what
				// the grid shows when the tap arrives.
				settings.edit()
						.putInt(
								getResources()
										.getString(R.string.currentBookId),
								bookitemlist_freebook.get(position).getID())
						.commit();
				settings.edit()
						.putInt(
								getResources().getString(
										R.string.currentWriterId),
								bookitemlist_freebook.get(position)
										.getWriterID()).commit();

				Intent bookdetail = new Intent(getActivity(),
						BookDetailActivity.class);
				startActivity(bookdetail);

			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Cleared before the reload because the response uses code 1, which
						// appends. Without the clear, page one would land below the old pages.
						// The grid shows the cleared list at once.
						bookitemlist_freebook.clear();
						if (customGridAdapter != null) {
							customGridAdapter.notifyDataSetChanged();
						}
						new PullDownTask().execute();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						// Advances the window by one page, for example phone 1..6 becomes 7..12
						// and tablet 1..12 becomes 13..24. It is stored in prefs because
						// PullUpTask reads the window from there, falling back to these fields
						// only when the key is unset.
						if (Utils.isTablet(getActivity())) {
							// Example on a tablet: with a window of 13..24, the next start is 25
							// and the next end is 36.
							StartIndexTablet = EndIndexTablet + 1;
							EndIndexTablet = StartIndexTablet + 11;

							settings
									.edit()
									.putInt(
											getResources()
													.getString(
															R.string.currentStartIndextablet),
											StartIndexTablet).commit();
							settings.edit().putInt(
									getResources().getString(
											R.string.currentEndIndextablet),
									EndIndexTablet).commit();
						} else {
							StartIndex = EndIndex + 1;
							EndIndex = StartIndex + 5;

							settings.edit().putInt(
									getResources().getString(
											R.string.currentStartIndex),
									StartIndex).commit();
							settings.edit().putInt(
									getResources().getString(
											R.string.currentEndIndex), EndIndex)
									.commit();
						}

						// Taken before the load starts, so it reflects what the user saw when
						// pulling.
						lastVisiblePosition = mGridView.getLastVisiblePosition();

						// PullUpTask waits about two seconds, then builds the request from prefs,
						// which is why the new window was committed first.
						new PullUpTask().execute();

					}
				});

	}

	// Popup_window For bookorder (the sort popup)
	private void displayPopupWindowbookorder(final View anchorView) {
		// Inflates the sort popup under the sort button, shifted 70 pixels left, and wires its
		// entries back to onClick.
		popup = new PopupWindow();
		View layout = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_bookorder, null);

		popup.setContentView(layout);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);

		// An empty background drawable is set so the outside-touchable, focusable popup closes
		// when the user taps outside it.
		popup.setBackgroundDrawable(new BitmapDrawable());

		popup.showAsDropDown(bt_BookOrderFree, -70, 0);

		txt_NumDown = (TextView) layout.findViewById(R.id.txt_NumDown);
		txt_NumLike = (TextView) layout.findViewById(R.id.txt_Numlike);
		txt_cancel = (TextView) layout.findViewById(R.id.txt_cancel);

		txt_NumDown.setOnClickListener(this);
		txt_NumLike.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);

		// The entry labels come from HomeFragment.book_sorting: get1 belongs to the entry that
		// sends sort type 1, and get0 to the entry that sends 0.
		txt_NumDown.setText(HomeFragment.book_sorting.get1());
		txt_NumLike.setText(HomeFragment.book_sorting.get0());

	}

	/**
	 * Runs every time the fragment resumes and resets only the prefs, not the grid. Any later
	 * pull-up or sort therefore asks for Type 3 with CategoryID 0, even if a category was chosen
	 * before.
	 */
	@Override
	public void onResume() {
		super.onResume();

		settings.edit().putInt(
				getResources().getString(R.string.currentCategoryId), 0)
				.commit();
		settings.edit().putInt(
				getResources().getString(R.string.currentType), 3).commit();
	}

	/**
	 * Handles the sort button, which opens the popup, and the popup entries. Each sort entry
	 * stores its sort type, sets isSorting, sends the first page with request code 2 and dismisses
	 * the popup.
	 */
	@Override
	public void onClick(View v) {

		
		// Runs for every click, including the sort button itself. Opening the popup therefore
		// already puts the window back to page one in both fields and prefs.
		if (Utils.isTablet(getActivity())) {

			StartIndexTablet = 1;
			EndIndexTablet = StartIndexTablet + 11;

			settings.edit().putInt(
					getResources().getString(R.string.currentStartIndextablet),
					StartIndexTablet).commit();
			settings.edit().putInt(
					getResources().getString(R.string.currentEndIndextablet),
					EndIndexTablet).commit();

		} else {

			StartIndex = 1;
			EndIndex = StartIndex + 5;

			settings.edit().putInt(
					getResources().getString(R.string.currentStartIndex),
					StartIndex).commit();
			settings.edit().putInt(
					getResources().getString(R.string.currentEndIndex),
					EndIndex).commit();
		}

		
		
		// The view ID picks the action, and each case uses the same ID that layout lookups used
		// for that entry.
		final int id = v.getId();
		switch (id) {
		// Sort type 1, labelled with book_sorting.get1().
		case R.id.txt_NumDown:

			bt_BookOrderFree.setText("\t"+HomeFragment.book_sorting.get1());

			settings.edit().putInt(
					getResources().getString(R.string.currentsortType), 1)
					.commit();

			settings.edit().putBoolean(
					getResources().getString(R.string.isSorting), true)
					.commit();

			if (Utils.isTablet(getActivity())) {
				freebookobject = new JSONObject();
				try {
					freebookobject.put(
							"UserID",
							settings.getInt(getResources().getString(
									R.string.currentUserId), 0));
					// Type and CategoryID come from prefs, so the sort applies to the current
					// category, or to Type 3 with CategoryID 0 after onResume or a cancel.
					freebookobject
							.put(
									"Type",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentType),
													3));
					freebookobject
							.put(
									"CategoryID",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentCategoryId),
													0));
					freebookobject
							.put(
									"StartIndex",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentStartIndextablet),
													StartIndexTablet));
					freebookobject
							.put(
									"EndIndex",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentEndIndextablet),
													EndIndexTablet));

					// Reads back the true just committed, and the same holds for SortingType. The
					// defaults only matter if a commit did not land.
					freebookobject
							.put(
									"IsSorting",
									settings
											.getBoolean(
													getResources()
															.getString(
																	R.string.isSorting),
													true));
					freebookobject
							.put(
									"SortingType",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentsortType),
													1));

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			} else {
				freebookobject = new JSONObject();
				try {
					freebookobject.put(
							"UserID",
							settings.getInt(getResources().getString(
									R.string.currentUserId), 0));
					freebookobject
							.put(
									"Type",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentType),
													3));
					freebookobject
							.put(
									"CategoryID",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentCategoryId),
													0));
					freebookobject
							.put(
									"StartIndex",
									settings.getInt(
											getResources().getString(
													R.string.currentStartIndex),
											StartIndex));
					freebookobject
							.put(
									"EndIndex",
									settings.getInt(
											getResources().getString(
													R.string.currentEndIndex),
											EndIndex));

					freebookobject
							.put(
									"IsSorting",
									settings
											.getBoolean(
													getResources()
															.getString(
																	R.string.isSorting),
													true));
					freebookobject
							.put(
									"SortingType",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentsortType),
													1));

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			}

			// Offline in this case shows the retry dialog with the body and code 2. The other sort
			// entries show a network toast instead.
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(freebookobject, 2);
			} else {
				// Code 2 makes postData clear the list and rebuild the grid with this first page,
				// without scrolling.
				new PostingData(getActivity(),
						getResources().getString(R.string.GetBooksUrl),
						freebookobject.toString(), FreebookFragment.this, 2,
						"Success", false, "Failure", false).execute();
			}

			popup.dismiss();

			break;

		// Sort type 0, labelled with book_sorting.get0().
		case R.id.txt_Numlike:

			bt_BookOrderFree.setText("\t"+HomeFragment.book_sorting.get0());

			settings.edit().putInt(
					getResources().getString(R.string.currentsortType), 0)
					.commit();

			settings.edit().putBoolean(
					getResources().getString(R.string.isSorting), true)
					.commit();

			if (Utils.isTablet(getActivity())) {
				freebookobject = new JSONObject();
				try {
					freebookobject.put(
							"UserID",
							settings.getInt(getResources().getString(
									R.string.currentUserId), 0));
					freebookobject
							.put(
									"Type",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentType),
													3));
					freebookobject
							.put(
									"CategoryID",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentCategoryId),
													0));
					freebookobject
							.put(
									"StartIndex",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentStartIndextablet),
													StartIndexTablet));
					freebookobject
							.put(
									"EndIndex",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentEndIndextablet),
													EndIndexTablet));

					freebookobject
							.put(
									"IsSorting",
									settings
											.getBoolean(
													getResources()
															.getString(
																	R.string.isSorting),
													true));
					freebookobject
							.put(
									"SortingType",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentsortType),
													0));

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			} else {
				freebookobject = new JSONObject();
				try {
					freebookobject.put(
							"UserID",
							settings.getInt(getResources().getString(
									R.string.currentUserId), 0));
					freebookobject
							.put(
									"Type",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentType),
													3));
					freebookobject
							.put(
									"CategoryID",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentCategoryId),
													0));
					freebookobject
							.put(
									"StartIndex",
									settings.getInt(
											getResources().getString(
													R.string.currentStartIndex),
											StartIndex));
					freebookobject
							.put(
									"EndIndex",
									settings.getInt(
											getResources().getString(
													R.string.currentEndIndex),
											EndIndex));

					freebookobject
							.put(
									"IsSorting",
									settings
											.getBoolean(
													getResources()
															.getString(
																	R.string.isSorting),
													true));
					freebookobject
							.put(
									"SortingType",
									settings
											.getInt(
													getResources()
															.getString(
																	R.string.currentsortType),
													0));

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			}

			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.Toast_NetworkIssue),
						Toast.LENGTH_LONG).show();
			} else {
				new PostingData(getActivity(),
						getResources().getString(R.string.GetBooksUrl),
						freebookobject.toString(), FreebookFragment.this, 2,
						"Success", false, "Failure", false).execute();
			}

			popup.dismiss();

			break;

		// Sort type 2, labelled with book_sorting.get2().
		case R.id.txt_TopPrice:

			bt_BookOrderFree.setText("\t"+HomeFragment.book_sorting.get2());

			settings.edit().putInt(
					getResources().getString(R.string.currentsortType), 2)
					.commit();

			settings.edit().putBoolean(
					getResources().getString(R.string.isSorting), true)
					.commit();

			// Unlike the two cases above, this body has no tablet branch and always reads the
			// phone window keys.
			freebookobject = new JSONObject();
			try {
				freebookobject.put(
						"UserID",
						settings.getInt(
								getResources().getString(R.string.currentUserId),
								0));
				freebookobject.put(
						"Type",
						settings.getInt(
								getResources().getString(R.string.currentType),
								3));
				freebookobject
						.put(
								"CategoryID",
								settings
										.getInt(
												getResources()
														.getString(
																R.string.currentCategoryId),
												0));
				freebookobject
						.put(
								"StartIndex",
								settings.getInt(
										getResources().getString(
												R.string.currentStartIndex),
										StartIndex));
				freebookobject.put("EndIndex", settings.getInt(getResources()
						.getString(R.string.currentEndIndex), EndIndex));

				freebookobject
						.put(
								"IsSorting",
								settings.getBoolean(
										getResources().getString(
												R.string.isSorting), true));
				freebookobject
						.put(
								"SortingType",
								settings.getInt(
										getResources().getString(
												R.string.currentsortType), 2));

				Log.e(LOG_TAG, freebookobject.toString());

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("Exception", "Error: " + e.toString());

			}

			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.Toast_NetworkIssue),
						Toast.LENGTH_LONG).show();
			} else {
				new PostingData(getActivity(),
						getResources().getString(R.string.GetBooksUrl),
						freebookobject.toString(), FreebookFragment.this, 2,
						"Success", false, "Failure", false).execute();
			}

			popup.dismiss();
			break;

		// Sort type 3, labelled with book_sorting.get3(); like type 2, it reads only the phone
		// window keys.
		case R.id.txt_LowPrice:

			bt_BookOrderFree.setText("\t"+HomeFragment.book_sorting.get3());

			settings.edit().putInt(
					getResources().getString(R.string.currentsortType), 3)
					.commit();

			settings.edit().putBoolean(
					getResources().getString(R.string.isSorting), true)
					.commit();

			freebookobject = new JSONObject();
			try {
				freebookobject.put(
						"UserID",
						settings.getInt(
								getResources().getString(R.string.currentUserId),
								0));
				freebookobject.put(
						"Type",
						settings.getInt(
								getResources().getString(R.string.currentType),
								3));
				freebookobject
						.put(
								"CategoryID",
								settings
										.getInt(
												getResources()
														.getString(
																R.string.currentCategoryId),
												0));
				freebookobject
						.put(
								"StartIndex",
								settings.getInt(
										getResources().getString(
												R.string.currentStartIndex),
										StartIndex));
				freebookobject.put("EndIndex", settings.getInt(getResources()
						.getString(R.string.currentEndIndex), EndIndex));

				freebookobject
						.put(
								"IsSorting",
								settings.getBoolean(
										getResources().getString(
												R.string.isSorting), true));
				freebookobject
						.put(
								"SortingType",
								settings.getInt(
										getResources().getString(
												R.string.currentsortType), 3));

				Log.e(LOG_TAG, freebookobject.toString());

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("Exception", "Error: " + e.toString());

			}

			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.Toast_NetworkIssue),
						Toast.LENGTH_LONG).show();
			} else {
				new PostingData(getActivity(),
						getResources().getString(R.string.GetBooksUrl),
						freebookobject.toString(), FreebookFragment.this, 2,
						"Success", false, "Failure", false).execute();
			}

			popup.dismiss();
			break;

		// Cancel clears the sort, the category and the type and sends the Type 3, CategoryID 0
		// first-page body with IsSorting false. The request uses code 1, which appends, so the
		// book list is cleared first, and the grid with it.
		case R.id.txt_cancel:

			// Puts back the default label from bt_sort, with the same tab prefix.
			bt_BookOrderFree.setText("\t"+getResources().getString(R.string.bt_sort));

			settings.edit().putInt(
					getResources().getString(R.string.currentCategoryId), 0)
					.commit();
			settings.edit().putInt(
					getResources().getString(R.string.currentType), 3).commit();

			bookitemlist_freebook.clear();
			if (customGridAdapter != null) {
				customGridAdapter.notifyDataSetChanged();
			}

			settings.edit().putBoolean(
					getResources().getString(R.string.isSorting), false)
					.commit();

			if (settings.getBoolean(
					getResources().getString(R.string.userLogged), false)) {

				if (Utils.isTablet(getActivity())) {
					freebookobject = new JSONObject();
					try {
						freebookobject.put("UserID", settings.getInt(
								getResources().getString(R.string.currentUserId), 0));
						freebookobject.put("Type", 3);
						freebookobject.put("CategoryID", 0);
						// These fields were reset to page one at the top of onClick, so this is
						// always the first page.
						freebookobject.put("StartIndex", StartIndexTablet);
						freebookobject.put("EndIndex", EndIndexTablet);
						freebookobject.put(
								"IsSorting",
								settings.getBoolean(getResources().getString(R.string.isSorting),false));
						Log.e(LOG_TAG, freebookobject.toString());

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Exception", "Error: " + e.toString());

					}
				} else {
					freebookobject = new JSONObject();
					try {
						freebookobject.put("UserID", settings.getInt(
								getResources().getString(R.string.currentUserId), 0));
						freebookobject.put("Type", 3);
						freebookobject.put("CategoryID", 0);
						freebookobject.put("StartIndex", StartIndex);
						freebookobject.put("EndIndex", EndIndex);
						freebookobject.put(
								"IsSorting",
								settings.getBoolean(getResources().getString(R.string.isSorting),false));
						Log.e(LOG_TAG, freebookobject.toString());

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Exception", "Error: " + e.toString());

					}
				}

				if (!InternetConnectivity.isNetworkOnline(getActivity())) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_NetworkIssue),
							Toast.LENGTH_LONG).show();
				} else {
					new PostingData(getActivity(),
							getResources().getString(R.string.GetBooksUrl),
							freebookobject.toString(), FreebookFragment.this,
							1, "Success", false, "Failure", false).execute();
				}

			} else {

				if (Utils.isTablet(getActivity())) {
					freebookobject = new JSONObject();
					try {
						freebookobject.put("UserID", 0);
						freebookobject.put("Type", 3);
						freebookobject.put("CategoryID", 0);
						freebookobject.put("StartIndex", StartIndexTablet);
						freebookobject.put("EndIndex", EndIndexTablet);
						freebookobject.put(
								"IsSorting",
								settings.getBoolean(getResources().getString(R.string.isSorting),false));
						Log.e(LOG_TAG, freebookobject.toString());

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Exception", "Error: " + e.toString());

					}
				} else {
					freebookobject = new JSONObject();
					try {
						freebookobject.put("UserID", 0);
						freebookobject.put("Type", 3);
						freebookobject.put("CategoryID", 0);
						freebookobject.put("StartIndex", StartIndex);
						freebookobject.put("EndIndex", EndIndex);
						freebookobject.put(
								"IsSorting",
								settings.getBoolean(getResources().getString(R.string.isSorting),false));
						Log.e(LOG_TAG, freebookobject.toString());

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Exception", "Error: " + e.toString());

					}
				}

				if (!InternetConnectivity.isNetworkOnline(getActivity())) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_NetworkIssue),
							Toast.LENGTH_LONG).show();
				} else {
					new PostingData(getActivity(),
							getResources().getString(R.string.GetBooksUrl),
							freebookobject.toString(), FreebookFragment.this,
							1, "Success", false, "Failure", false).execute();
				}

			}

			popup.dismiss();
			break;
		// The sort button only opens the popup; no request is sent from here.
		case R.id.bt_BookOrderfree:

			displayPopupWindowbookorder(freebook);

			break;
		}
	}

	/**
	 * Handles every PostingData reply. "0", "-5" and "-6" each map to a toast, any other text is
	 * parsed as a JSON array of books, and a false resultFlag opens the retry dialog.
	 */
	@Override
	public void postData(int requestCode, boolean resultFlag, String response) {
		// On failure the dialog gets the field freebookobject, the last body built, together with
		// the same request code for its retry.
		if (resultFlag) {

			switch (requestCode) {
			// Code 1 appends a page. It serves the first page, category changes, the sort cancel,
			// pull-up and pull-down.
			case 1:

				// On a code or an unparsable reply the window steps back, so the next pull-up asks
				// for the page that did not arrive.
				if (response.equals("0")) {
					// Example on a phone: after a pull-up to 7..12 that gets "0", EndIndex becomes
					// 6. The next pull-up then computes 7..12 again, and both the phone and tablet
					// ends step back.
					EndIndex = StartIndex - 1;
					EndIndexTablet = StartIndexTablet - 1;
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (response.equals("-5")) {
					EndIndex = StartIndex - 1;
					EndIndexTablet = StartIndexTablet - 1;
					Toast.makeText(
							getActivity(),
							getResources()
									.getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (response.equals("-6")) {
					EndIndex = StartIndex - 1;
					EndIndexTablet = StartIndexTablet - 1;
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else {
					if (response != null) {

						try {
							// Each element needs all nine keys. A missing key throws
							// JSONException, the books parsed before it stay in the list, and the
							// adapter is not rebuilt.
							JSONArray jsonArr = new JSONArray(response);
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject jObj = jsonArr.getJSONObject(i);
								bookitemmodel_freebook = new BookItemModel();

								bookitemmodel_freebook.setID(jObj.getInt("ID"));
								bookitemmodel_freebook.setTitle(jObj
										.getString("Title"));
								bookitemmodel_freebook.setCoverImage(jObj
										.getString("CoverImage"));
								bookitemmodel_freebook.setWriterName(jObj
										.getString("WriterName"));
								bookitemmodel_freebook.setCurrentPrice(jObj
										.getInt("CurrentPrice"));
								bookitemmodel_freebook.setLikeNumber(jObj
										.getInt("LikeNumber"));
								bookitemmodel_freebook.setDownloadNumber(jObj
										.getInt("DownloadNumber"));
								bookitemmodel_freebook.setUserBookType(jObj
										.getInt("UserBookType"));
								bookitemmodel_freebook.setWriterID(jObj
										.getInt("WriterID"));

								Log.e("_ID", "" + jObj.getInt("ID"));
								Log.e("_Title", "" + jObj.getString("Title"));
								Log.e("_Cover image",
										"" + jObj.getString("CoverImage"));

								bookitemlist_freebook.add(bookitemmodel_freebook);
							}

							// A new adapter is built over the same static list each time.
							// setAdapter resets the scroll position, which is why the code scrolls
							// back to lastVisiblePosition.
							customGridAdapter = new CustomGridViewAdapter(
									getActivity(), R.layout.row_grid,
									bookitemlist_freebook);

							mGridView.setAdapter(customGridAdapter);

							// lastVisiblePosition keeps the value from the most recent pull-up, and is
							// 0 before any pull-up, so other loads scroll to whatever position was
							// last recorded.
							mGridView.smoothScrollToPosition(lastVisiblePosition);

						} catch (JSONException e) {
							EndIndex = StartIndex - 1;
							EndIndexTablet = StartIndexTablet - 1;
							e.printStackTrace();
						}

					}
				}
				break;

			// Code 2 replaces the list with a sorted first page. Error codes here leave the window
			// fields unchanged.
			case 2:
				if (response.equals("0")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (response.equals("-5")) {
					Toast.makeText(
							getActivity(),
							getResources()
									.getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (response.equals("-6")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else {
					if (response != null) {

						try {
							// Cleared inside the try, so a reply that fails to parse leaves the
							// list empty or partly filled.
							bookitemlist_freebook.clear();

							JSONArray jsonArr = new JSONArray(response);
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject jObj = jsonArr.getJSONObject(i);
								bookitemmodel_freebook = new BookItemModel();

								bookitemmodel_freebook.setID(jObj.getInt("ID"));
								bookitemmodel_freebook.setTitle(jObj
										.getString("Title"));
								bookitemmodel_freebook.setCoverImage(jObj
										.getString("CoverImage"));
								bookitemmodel_freebook.setWriterName(jObj
										.getString("WriterName"));
								bookitemmodel_freebook.setCurrentPrice(jObj
										.getInt("CurrentPrice"));
								bookitemmodel_freebook.setLikeNumber(jObj
										.getInt("LikeNumber"));
								bookitemmodel_freebook.setDownloadNumber(jObj
										.getInt("DownloadNumber"));
								bookitemmodel_freebook.setUserBookType(jObj
										.getInt("UserBookType"));
								bookitemmodel_freebook.setWriterID(jObj
										.getInt("WriterID"));

								Log.e("_ID", "" + jObj.getInt("ID"));
								Log.e("_Title", "" + jObj.getString("Title"));
								Log.e("_Cover image",
										"" + jObj.getString("CoverImage"));

								bookitemlist_freebook.add(bookitemmodel_freebook);
							}
							// No scroll follows, unlike code 1, so the new adapter shows the
							// sorted page from its top.
							customGridAdapter = new CustomGridViewAdapter(
									getActivity(), R.layout.row_grid,
									bookitemlist_freebook);
							mGridView.setAdapter(customGridAdapter);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}

				break;

			}
		} else {
			showConnectionAlertDialog(freebookobject, requestCode);
		}

	}

	/**
	 * Handles the category reply from GettingData. A successful reply fills the strip, and every
	 * successful callback then loads the first book page.
	 */
	@Override
	public void getData(int requestCode, boolean resultFlag, String data) {
		if (resultFlag) {
			switch (requestCode) {
			case 1:
				if (data.equals("0")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Toast_nodata),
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

						// Cleared first so that a retry or recreation does not repeat categories.
						// A parse failure partway leaves only the entries read so far.
						categoryitemlistfree.clear();
						JSONArray jsonArrcategory = new JSONArray(data);
						for (int i = 0; i < jsonArrcategory.length(); i++) {
							JSONObject jObjcategory = jsonArrcategory
									.getJSONObject(i);
							categorymodelfreebook = new CategoryItemModel();

							categorymodelfreebook.setBookCount(jObjcategory
									.getInt("BookCount"));
							// Each element holds BookCount at the top level and ID and Name inside
							// a nested CategoerObject.
							JSONObject subObj = jObjcategory
									.getJSONObject("CategoerObject");

							categoryobjectmodelfreebook = new CategoerObject();

							categoryobjectmodelfreebook.setID(subObj
									.getInt("ID"));
							categoryobjectmodelfreebook.setName(subObj
									.getString("Name"));
							categorymodelfreebook
									.setCategoerObject(categoryobjectmodelfreebook);

							Log.e("_ID", "" + subObj.getInt("ID"));
							Log.e("_Name", subObj.getString("Name"));
							Log.e("_Bookcount",
									"" + jObjcategory.getInt("BookCount"));

							categoryitemlistfree.add(categorymodelfreebook);

						}

						// Runs only when the whole array parsed, so after a parse failure the
						// strip keeps its old adapter, or none at all.
						setupSimpleList();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sits outside the if-chain, so the first book page loads even when the category
				// reply was "0", "-5", "-6" or unparsable.
				setUpViews();
				break;

			}
		} else {
			// A failed category request passes no body, so retry swaps in a new FreebookFragment
			// that starts the chain again.
			showConnectionAlertDialog(null, requestCode);
		}
	}

	/**
	 * Non-cancelable dialog, so one of its three buttons has to be pressed. serviceID is only
	 * passed through as the request code when the body is resent. With a body, retry resends it;
	 * with null, retry swaps in a fresh FreebookFragment.
	 */
	private void showConnectionAlertDialog(final JSONObject freebookobject,
			final int serviceID) {

		final Dialog dialog = new Dialog(getActivity());
		// استعمال سطر التعليمات البرمجية التالية لجعل مربع الحوار لا
		// عنوان
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Besides the content view, the dialog is also marked non-cancelable, which is why each of
		// its buttons has to end the dialog or leave the screen.
		dialog.setContentView(R.layout.dialog_offlinemod);
		dialog.setCancelable(false);

		Button bt_tryagain, bt_dismiss, bt_offline;
		bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
		bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
		bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);

		// The offline-mode button is made visible only for logged-in users. For guests it keeps
		// whatever visibility the layout gives it.
		if (settings.getBoolean(
				getResources().getString(R.string.userLogged), false)) {
			bt_offline.setVisibility(View.VISIBLE);
		}

		bt_tryagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// This parameter shadows the field, so retry resends the body captured when the
				// dialog opened, not any body built later.
				if (freebookobject != null) {
					new PostingData(getActivity(),
							getResources().getString(R.string.GetBooksUrl),
							freebookobject.toString(), FreebookFragment.this,
							serviceID, "Success", false, "Failure", false)
							.execute();
				} else {
					// The host activity switches to a fresh instance, which repeats the category
					// request and the first page load.
					offlineinterface.offlinmode(new FreebookFragment());
				}

			}

		});

		bt_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ends the host activity without dismissing the dialog first.
				getActivity().finish();

			}

		});

		bt_offline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Leaves this screen for MyLibraryFragment through the host activity.
				offlineinterface.offlinmode(new MyLibraryFragment());
			}

		});

		dialog.show();

	}

	// pull up to load the next page
	private class PullUpTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// Runs on a background thread. doInBackground returns null, and onPostExecute
				// ignores the result.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		/**
		 * Builds the next page body from prefs, where the pull-up listener has just stored the
		 * advanced window, and sends it with code 1 so the reply is appended.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			// The user may have left the screen during the wait.
			if (getActivity() == null) {
				return;
			}

			if (Utils.isTablet(getActivity())) {
				freebookobject = new JSONObject();
				try {
					freebookobject.put(
							"UserID",
							settings.getInt(getResources().getString(
									R.string.currentUserId), 0));
					freebookobject.put(
							"Type",
							settings.getInt(getResources().getString(
									R.string.currentType), 3));
					freebookobject.put("CategoryID", settings.getInt(
							getResources()
									.getString(R.string.currentCategoryId), 0));
					freebookobject.put("StartIndex", settings.getInt(
							getResources().getString(
									R.string.currentStartIndextablet),
							StartIndexTablet));
					freebookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndextablet),
							EndIndexTablet));

					// Without a stored isSorting flag the page goes out unsorted, and without a
					// stored sort type it carries SortingType 1.
					freebookobject
							.put(
									"IsSorting",
									settings.getBoolean(getResources()
											.getString(R.string.isSorting),
											false));
					freebookobject
							.put(
									"SortingType",
									settings.getInt(
											getResources().getString(
													R.string.currentsortType),
											1));

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			} else {
				freebookobject = new JSONObject();
				try {
					freebookobject.put(
							"UserID",
							settings.getInt(getResources().getString(
									R.string.currentUserId), 0));
					freebookobject.put(
							"Type",
							settings.getInt(getResources().getString(
									R.string.currentType), 3));
					freebookobject.put("CategoryID", settings.getInt(
							getResources()
									.getString(R.string.currentCategoryId), 0));
					freebookobject.put("StartIndex", settings.getInt(
							getResources().getString(
									R.string.currentStartIndex), StartIndex));
					freebookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndex), EndIndex));
					freebookobject
							.put(
									"IsSorting",
									settings.getBoolean(getResources()
											.getString(R.string.isSorting),
											false));
					freebookobject
							.put(
									"SortingType",
									settings.getInt(
											getResources().getString(
													R.string.currentsortType),
											1));

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			}

			// Offline shows the dialog with no body, so retry recreates the fragment while the
			// advanced window stays in prefs.
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(null, 1);
			} else {
				// Unlike the other PostingData calls, this one passes one more boolean argument at
				// the end.
				new PostingData(getActivity(),
						getResources().getString(R.string.GetBooksUrl),
						freebookobject.toString(), FreebookFragment.this, 1,
						"Success", false, "Failure", false, false).execute();
			}

			// The request above is still in flight, so this only redraws the list as it stands.
			// The new page appears when postData rebuilds the adapter, which is null until a first
			// page has arrived.
			if (customGridAdapter != null) {
				customGridAdapter.notifyDataSetChanged();
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);

		}
	}

	// pull down to reload from the first page

	private class PullDownTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// Same fixed two-second wait as PullUpTask before the reload is sent.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		/**
		 * Resets the window fields to page one and sends the category, type and sort stored in
		 * prefs, as PullUpTask does, so later pull-ups continue the same list. The window goes
		 * out from the fields and is not written back to prefs.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			// The user may have left the screen during the wait.
			if (getActivity() == null) {
				return;
			}
			if (Utils.isTablet(getActivity())) {
				StartIndexTablet = 1;
				EndIndexTablet = StartIndexTablet + 11;

				freebookobject = new JSONObject();
				try {
					freebookobject.put(
							"UserID",
							settings.getInt(getResources().getString(
									R.string.currentUserId), 0));
					freebookobject.put(
							"Type",
							settings.getInt(getResources().getString(
									R.string.currentType), 3));
					freebookobject.put("CategoryID", settings.getInt(
							getResources()
									.getString(R.string.currentCategoryId), 0));
					// Example on a tablet: after pull-ups to 25..36, this sends 1..12, and the
					// next pull-up computes 13..24 from the fields.
					freebookobject.put("StartIndex", StartIndexTablet);
					freebookobject.put("EndIndex", EndIndexTablet);
					freebookobject
							.put(
									"IsSorting",
									settings.getBoolean(getResources()
											.getString(R.string.isSorting),
											false));
					freebookobject
							.put(
									"SortingType",
									settings.getInt(
											getResources().getString(
													R.string.currentsortType),
											1));

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			} else {
				StartIndex = 1;
				EndIndex = StartIndex + 5;

				freebookobject = new JSONObject();
				try {
					freebookobject.put(
							"UserID",
							settings.getInt(getResources().getString(
									R.string.currentUserId), 0));
					freebookobject.put(
							"Type",
							settings.getInt(getResources().getString(
									R.string.currentType), 3));
					freebookobject.put("CategoryID", settings.getInt(
							getResources()
									.getString(R.string.currentCategoryId), 0));
					freebookobject.put("StartIndex", StartIndex);
					freebookobject.put("EndIndex", EndIndex);
					freebookobject
							.put(
									"IsSorting",
									settings.getBoolean(getResources()
											.getString(R.string.isSorting),
											false));
					freebookobject
							.put(
									"SortingType",
									settings.getInt(
											getResources().getString(
													R.string.currentsortType),
											1));

					Log.e(LOG_TAG, freebookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());

				}
			}

			// Offline passes no body, so retry recreates the fragment rather than resending page
			// one.
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(null, 1);
			} else {
				new PostingData(getActivity(),
						getResources().getString(R.string.GetBooksUrl),
						freebookobject.toString(), FreebookFragment.this, 1,
						"Success", false, "Failure", false).execute();
			}
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

}
