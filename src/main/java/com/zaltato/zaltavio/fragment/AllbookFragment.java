/*
 * Loads book categories from a GET service and books from a POST service. It shows them in a
 * horizontal category list and a paged grid, and lets the user sort, filter, pull down to reload
 * and pull up for the next page. onCreateView asks for categories through GettingData, and getData
 * fills categoryitemlist, builds the list adapter and then calls setUpViews, which posts the first
 * book page. Every book request goes through PostingData and comes back into postData, where
 * request code 1 appends to bookitemlist_allbook and code 2 replaces it. Page bounds live both in
 * int fields and in SharedPreferences, while category, type, sort and filter choices live only in
 * preferences, so each request builder reads them back from there.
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
import android.widget.LinearLayout;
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
 * Shows categories in a horizontal list and books in a pull-to-refresh grid. The host activity
 * must implement OfflineMode. Paging, sort and filter state lives in SharedPreferences under keys
 * taken from string resources, because the request builders and PullUpTask read it back from
 * there rather than from fields.
 */
public class AllbookFragment extends Fragment implements View.OnClickListener,
		GettingDataResult, PostingDataResult {

	/**
	 * Tag for the Log.e calls that print each request body.
	 */
	private String LOG_TAG = AllbookFragment.class.getSimpleName();

	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;

	private HorizontalListView mHlvSimpleList;
	private View allbookView;

	/**
	 * Assigned in onCreateView and read by every click handler, reply callback and pull task
	 * below, so none of them can run before onCreateView.
	 */
	private SharedPreferences settings;

	/**
	 * Static, so the list is shared by every instance of this fragment and outlives any one of
	 * them. Each grid adapter is given this list. The code empties the grid by clearing the list
	 * and calling notifyDataSetChanged on the adapter.
	 */
	public static ArrayList<BookItemModel> bookitemlist_allbook = new ArrayList<BookItemModel>();

	/**
	 * Rebuilt by getData from the category reply. A click position in the horizontal list is used
	 * as an index into this list to find the category id.
	 */
	public static ArrayList<CategoryItemModel> categoryitemlist = new ArrayList<CategoryItemModel>();

	/**
	 * Scratch holders that are replaced for each parsed book or category; each new object is added
	 * to its list before the next one is built.
	 */
	public static BookItemModel bookitemmodel_allbook;
	public static CategoryItemModel categorymodel;
	public static CategoerObject categoryobjectmodel;

	/**
	 * Besides opening the popups, these buttons show the current sort and price choice as their
	 * label. A tab plus the default string is the label for "none".
	 */
	Button bt_BookOrder, bt_BookPrice;
	LinearLayout layout_lowprice, layout_topprice;
	View view_lowprice, view_topprice;
	/**
	 * Reassigned from the newly inflated popup layout each time a popup is shown. Clicks on them
	 * reach onClick, which tells them apart by view id.
	 */
	TextView txt_NumDown, txt_NumLike, txt_TopPrice, txt_LowPrice, txt_cancel;
	TextView txt_Free, txt_FiveEGP, txt_TenEGP, text_canlefilter;

	/**
	 * Null until the first successful book reply, and replaced by a new adapter on every later
	 * one. That is why each notifyDataSetChanged call is guarded by a null check.
	 */
	CustomGridViewAdapter customGridAdapter;
	/**
	 * Holds the popup that was shown last. Each option case in onClick ends with popup.dismiss(),
	 * so those cases rely on one of the two display methods having run first.
	 */
	PopupWindow popup;
	HorizontallistAdapter customhorizontaladapter;
	Dialog dialog;
	TextView horizontal_text;
	/**
	 * The last request body that was built. The failure branches of getData and postData and the
	 * retry dialog resend whatever this holds at that moment, so every path rebuilds it before
	 * posting.
	 */
	JSONObject allbookobject;

	OfflineMode offlineinterface;
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast throws ClassCastException when the host activity does not implement
		// OfflineMode. The retry dialog uses this reference to switch the host into offline mode.
		offlineinterface = (OfflineMode) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		allbookView = inflater.inflate(R.layout.fragment_allbook, container,
				false);
		// Opened before setIds and before any request, because the category click listener and
		// every reply handler read and write these preferences.
		settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);

		setIds();

		// When offline at start, no body is passed, so Try again in the dialog switches the host
		// to offline mode with a fresh AllbookFragment instead of reposting.
		if (!InternetConnectivity.isNetworkOnline(getActivity())) {
			showConnectionAlertDialog(null, 1);
		} else {
			// The category URL comes from a string resource with "type=0" appended. The reply
			// arrives in getData with code 1, and the grid is only set up from there, so no book
			// request is sent until categories answer.
			new GettingData(getActivity(), getResources().getString(
					R.string.Get_Category)
					+ "type=0", this, 1, "Success", false, "Failure", false)
					.execute();
		}
		// Both buttons share this fragment's onClick, which opens the sort or price popup by view
		// id.
		bt_BookOrder.setOnClickListener(this);
		bt_BookPrice.setOnClickListener(this);

		return allbookView;
	}

	/**
	 * Intialize the views and interface elements.
	 */
	private void setIds() {

		// Only the horizontal list and the two buttons are looked up here. The grid is looked up
		// later in setUpViews, after the first category reply.
		mHlvSimpleList = (HorizontalListView) allbookView
				.findViewById(R.id.hlvSimpleList);
		bt_BookOrder = (Button) allbookView.findViewById(R.id.bt_BookOrder);
		bt_BookPrice = (Button) allbookView.findViewById(R.id.bt_BookPrice);

		// The default labels start with a tab. The reset paths in onClick and in the category
		// click listener set the same tab-prefixed text, so the reset label matches this one.
		bt_BookOrder.setText("\t"
				+ getResources().getString(R.string.bt_sort));
		bt_BookPrice.setText("\t"
				+ getResources().getString(R.string.bt_price));
		String fontPath = "fonts/GE_SS_Two_Light.ttf";

		// The light font is loaded from the app assets and applied to both buttons only.
		Typeface typeFacelight = Typeface.createFromAsset(getActivity()
				.getAssets(), fontPath);
		bt_BookOrder.setTypeface(typeFacelight);
		bt_BookPrice.setTypeface(typeFacelight);

		// A category tap starts a fresh listing. It clears the sort and filter flags, moves the
		// page window back to the first page, stores the category id with Type 4, and posts code 1
		// onto an emptied list. Sort, filter and pull requests made afterwards read these
		// preferences, so they stay inside this category.
		mHlvSimpleList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						bt_BookOrder.setText("\t"
								+ getResources().getString(R.string.bt_sort));
						bt_BookPrice.setText("\t"
								+ getResources().getString(R.string.bt_price));
						// The flags are cleared in preferences even though this request body sends
						// neither IsSorting nor IsFiltering. Later sort and filter requests read
						// the cleared values.
						settings.edit()
								.putBoolean(
										getResources().getString(
												R.string.isFiltering), false)
								.commit();
						settings.edit()
								.putBoolean(
										getResources().getString(
												R.string.isSorting), false)
								.commit();
						// Tablet pages are the inclusive range 1..12 and phone pages are 1..6.
						// Both the field and the preference are written because the bodies below
						// read the preference, with the field only as a fallback.
						if (Utils.isTablet(getActivity())) {
							StartIndexTablet = 1;
							EndIndexTablet = StartIndexTablet + 11;
							settings.edit()
									.putInt(getResources()
											.getString(
													R.string.currentStartIndextablet),
											StartIndexTablet).commit();
							settings.edit()
									.putInt(getResources()
											.getString(
													R.string.currentEndIndextablet),
											EndIndexTablet).commit();
						} else {
							StartIndex = 1;
							EndIndex = StartIndex + 5;
							settings.edit()
									.putInt(getResources().getString(
											R.string.currentStartIndex),
											StartIndex).commit();
							settings.edit()
									.putInt(getResources().getString(
											R.string.currentEndIndex), EndIndex)
									.commit();
						}
						// Cleared before posting because code 1 replies append. Without this the
						// new category's books would follow the old ones. The grid is not notified
						// here; the reply builds a new adapter over the list.
						bookitemlist_allbook.clear();
						// Marks the tapped item in the horizontal adapter.
						customhorizontaladapter.setSelectedIndex(position);
						// The id is taken from the same list the horizontal adapter displays, so
						// position lines up with what the user tapped.
						settings.edit()
								.putInt(getResources().getString(
										R.string.currentCategoryId),
										categoryitemlist.get(position)
												.getCategoerObject().getID())
								.commit();
						// Type 4 stays stored until onResume or a filter cancel writes 2 again, so
						// sort, filter and pull requests keep sending it meanwhile.
						settings.edit()
								.putInt(getResources().getString(
										R.string.currentType), 4).commit();

						// The four bodies below differ only in UserID, which is the stored user id
						// when logged in and 0 for a guest, and in which pair of page keys is
						// read.
						if (settings.getBoolean(
								getResources().getString(
										R.string.userLogged), false)) {
							if (Utils.isTablet(getActivity())) {
								allbookobject = new JSONObject();
								try {
									allbookobject
											.put("UserID",
													settings.getInt(
															getResources()
																	.getString(
																			R.string.currentUserId),
															0));
									allbookobject.put("Type", 4);
									allbookobject
											.put("CategoryID",
													categoryitemlist
															.get(position)
															.getCategoerObject()
															.getID());
									// Reads back the values just committed above, so on a tablet
									// this is always 1..12 here.
									allbookobject
											.put("StartIndex",
													settings.getInt(
															getResources()
																	.getString(
																			R.string.currentStartIndextablet),
															StartIndexTablet));
									allbookobject
											.put("EndIndex",
													settings.getInt(
															getResources()
																	.getString(
																			R.string.currentEndIndextablet),
															EndIndexTablet));
									Log.e(LOG_TAG, allbookobject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("Exception", "Error: " + e.toString());
								}
							} else {
								allbookobject = new JSONObject();
								try {
									allbookobject
											.put("UserID",
													settings.getInt(
															getResources()
																	.getString(
																			R.string.currentUserId),
															0));
									allbookobject.put("Type", 4);
									allbookobject
											.put("CategoryID",
													categoryitemlist
															.get(position)
															.getCategoerObject()
															.getID());
									allbookobject
											.put("StartIndex",
													settings.getInt(
															getResources()
																	.getString(
																			R.string.currentStartIndex),
															StartIndex));
									allbookobject
											.put("EndIndex",
													settings.getInt(
															getResources()
																	.getString(
																			R.string.currentEndIndex),
															EndIndex));
									Log.e(LOG_TAG, allbookobject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("Exception", "Error: " + e.toString());
								}
							}
							// When offline, the body is handed to the dialog so Try again can
							// repost it with code 1.
							if (!InternetConnectivity
									.isNetworkOnline(getActivity())) {
								showConnectionAlertDialog(allbookobject, 1);
							} else {
								new PostingData(getActivity(), getResources()
										.getString(R.string.GetBooksUrl),
										allbookobject.toString(),
										AllbookFragment.this, 1, "Success",
										false, "Failure", false).execute();
							}
						} else {
							if (Utils.isTablet(getActivity())) {
								allbookobject = new JSONObject();
								try {
									allbookobject.put("UserID", 0);
									allbookobject.put("Type", 4);
									allbookobject
											.put("CategoryID",
													categoryitemlist
															.get(position)
															.getCategoerObject()
															.getID());
									allbookobject
											.put("StartIndex",
													settings.getInt(
															getResources()
																	.getString(
																			R.string.currentStartIndextablet),
															StartIndexTablet));
									allbookobject
											.put("EndIndex",
													settings.getInt(
															getResources()
																	.getString(
																			R.string.currentEndIndextablet),
															EndIndexTablet));
									Log.e(LOG_TAG, allbookobject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("Exception", "Error: " + e.toString());
								}
							} else {
								allbookobject = new JSONObject();
								try {
									// For a guest on a phone, the body comes out as UserID 0, Type
									// 4, the tapped CategoryID, StartIndex 1 and EndIndex 6.
									allbookobject.put("UserID", 0);
									allbookobject.put("Type", 4);
									allbookobject
											.put("CategoryID",
													categoryitemlist
															.get(position)
															.getCategoerObject()
															.getID());
									allbookobject
											.put("StartIndex",
													settings.getInt(
															getResources()
																	.getString(
																			R.string.currentStartIndex),
															StartIndex));
									allbookobject
											.put("EndIndex",
													settings.getInt(
															getResources()
																	.getString(
																			R.string.currentEndIndex),
															EndIndex));
									Log.e(LOG_TAG, allbookobject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("Exception", "Error: " + e.toString());
								}
							}
							if (!InternetConnectivity
									.isNetworkOnline(getActivity())) {
								showConnectionAlertDialog(allbookobject, 1);
							} else {
								new PostingData(getActivity(), getResources()
										.getString(R.string.GetBooksUrl),
										allbookobject.toString(),
										AllbookFragment.this, 1, "Success",
										false, "Failure", false).execute();
							}
						}

					}
				});
	}

	/**
	 * Set at each pull-up from the grid's last visible item and used after every successful reply
	 * to scroll the new adapter back near that spot.
	 */
	int lastVisiblePosition;

	/**
	 * Loads the grid view and then defines the events for it like when we click
	 * on an item and pull down and pull up to do new actions.
	 */
	private void setUpViews() {
		// Runs after every category reply. It starts a fresh list, resets the sort and filter
		// flags, and requests the first page of all books with Type 2 and category 0. The page
		// bounds come from the fields, not from preferences, and start again at the first page.
		bookitemlist_allbook.clear();
		// With Start 1 these give the inclusive windows 1..6 on phones and 1..12 on tablets.
		StartIndex = 1;
		EndIndex = StartIndex + 5;
		StartIndexTablet = 1;
		EndIndexTablet = StartIndexTablet + 11;

		// The grid and its listeners are set up here instead of in setIds, so mGridView stays null
		// until categories have answered once. Each later category reply sets the listeners again.
		mPullRefreshGridView = (PullToRefreshGridView) allbookView
				.findViewById(R.id.pull_refresh_gridallbook);
		mGridView = mPullRefreshGridView.getRefreshableView();

		// Both flags are cleared so that later pull requests, which read them with false as the
		// default, start without sort or filter.
		settings.edit()
				.putBoolean(getResources().getString(R.string.isFiltering),
						false).commit();
		settings.edit()
				.putBoolean(getResources().getString(R.string.isSorting), false)
				.commit();

		// Logged-in users send their stored id and guests send 0. Beyond that, the branches only
		// choose the tablet or phone window fields.
		if (settings.getBoolean(getResources().getString(R.string.userLogged),
				false)) {
			if (Utils.isTablet(getActivity())) {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", 2);
					allbookobject.put("CategoryID", 0);
					allbookobject.put("StartIndex", StartIndexTablet);
					allbookobject.put("EndIndex", EndIndexTablet);
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}
			} else {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", 2);
					allbookobject.put("CategoryID", 0);
					allbookobject.put("StartIndex", StartIndex);
					allbookobject.put("EndIndex", EndIndex);
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}
			}
			// When offline, the dialog keeps this body so Try again posts it with code 1, the same
			// as the online path.
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(allbookobject, 1);
			} else {
				new PostingData(getActivity(), getResources().getString(
						R.string.GetBooksUrl), allbookobject.toString(),
						AllbookFragment.this, 1, "Success", false, "Failure",
						false).execute();
			}
		} else {
			if (Utils.isTablet(getActivity())) {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", 0);
					allbookobject.put("Type", 2);
					allbookobject.put("CategoryID", 0);
					allbookobject.put("StartIndex", StartIndexTablet);
					allbookobject.put("EndIndex", EndIndexTablet);
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}
			} else {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", 0);
					allbookobject.put("Type", 2);
					allbookobject.put("CategoryID", 0);
					allbookobject.put("StartIndex", StartIndex);
					allbookobject.put("EndIndex", EndIndex);
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("Exception", "Error: " + e1.toString());
				}
			}
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(allbookobject, 1);
			} else {
				new PostingData(getActivity(), getResources().getString(
						R.string.GetBooksUrl), allbookobject.toString(),
						AllbookFragment.this, 1, "Success", false, "Failure",
						false).execute();
			}
		}

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// BookDetailActivity gets the chosen book and writer only through these
				// preferences, since the intent carries no extras. The position indexes
				// bookitemlist_allbook, which is the list the adapter was given.
				settings.edit()
						.putInt(getResources().getString(R.string.currentBookId),
								bookitemlist_allbook.get(position).getID())
						.commit();
				settings.edit()
						.putInt(getResources().getString(
								R.string.currentWriterId),
								bookitemlist_allbook.get(position).getWriterID())
						.commit();
				Intent bookdetail = new Intent(getActivity(),
						BookDetailActivity.class);
				startActivity(bookdetail);
			}
		});

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-down clears first, the grid too. PullDownTask then reloads page one
						// with code 1, which appends to the now empty list.
						bookitemlist_allbook.clear();
						if (customGridAdapter != null) {
							customGridAdapter.notifyDataSetChanged();
						}
						new PullDownTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Saved before the next page is requested, so the reply handler can scroll
						// back here after it replaces the adapter.
						lastVisiblePosition = mGridView.getLastVisiblePosition();

						if (Utils.isTablet(getActivity())) {
							// Pages are inclusive ranges of 12 on tablets and 6 on phones. After
							// 1..12 the next tablet request is 13..24; after 1..6 the next phone
							// request is 7..12. The new range is also committed to preferences
							// because PullUpTask reads it from there, with these fields only as
							// defaults.
							StartIndexTablet = EndIndexTablet + 1;
							EndIndexTablet = StartIndexTablet + 11;
							settings.edit()
									.putInt(getResources()
											.getString(
													R.string.currentStartIndextablet),
											StartIndexTablet).commit();
							settings.edit()
									.putInt(getResources()
											.getString(
													R.string.currentEndIndextablet),
											EndIndexTablet).commit();
						} else {
							StartIndex = EndIndex + 1;
							EndIndex = StartIndex + 5;
							settings.edit()
									.putInt(getResources().getString(
											R.string.currentStartIndex),
											StartIndex).commit();
							settings.edit()
									.putInt(getResources().getString(
											R.string.currentEndIndex), EndIndex)
									.commit();

						}
						// The request itself is sent from PullUpTask after its delay, so the
						// notify below runs before any reply has arrived. The adapter is null
						// until a first page has arrived.
						new PullUpTask().execute();

						if (customGridAdapter != null) {
							customGridAdapter.notifyDataSetChanged();
						}

					}
				});
	}

	/**
	 * Set up the horizontal list.
	 */
	private void setupSimpleList() {
		// A new adapter is built for each category reply, over the same static list that getData
		// has just refilled.
		customhorizontaladapter = new HorizontallistAdapter(getActivity(),
				categoryitemlist);
		mHlvSimpleList.setAdapter(customhorizontaladapter);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume sets the selection back to category 0 and Type 2, so later sort, filter and
		// pull requests ask for all books. The highlighted item in the horizontal list is not
		// reset here.
		settings.edit()
				.putInt(getResources().getString(R.string.currentCategoryId),
						0).commit();
		settings.edit()
				.putInt(getResources().getString(R.string.currentType), 2)
				.commit();
	}

	/**
	 * Field initializers run in order, so EndIndex starts at 6 and EndIndexTablet at 12. They are
	 * inclusive page bounds, and preferences hold copies under the current*Index keys.
	 */
	int StartIndex = 1, EndIndex = StartIndex + 5;
	int StartIndexTablet = 1, EndIndexTablet = StartIndexTablet + 11;

	@Override
	public void onClick(View v) {

		// Every click, including the two that only open a popup, moves the window back to the
		// first page in both the fields and the preferences. A sort or filter therefore always
		// asks for page one.
		if (Utils.isTablet(getActivity())) {
			StartIndexTablet = 1;
			EndIndexTablet = StartIndexTablet + 11;
			settings.edit()
					.putInt(getResources().getString(
							R.string.currentStartIndextablet), StartIndexTablet)
					.commit();
			settings.edit()
					.putInt(getResources().getString(
							R.string.currentEndIndextablet), EndIndexTablet)
					.commit();
		} else {
			StartIndex = 1;
			EndIndex = StartIndex + 5;
			settings.edit()
					.putInt(getResources().getString(R.string.currentStartIndex),
							StartIndex).commit();
			settings.edit()
					.putInt(getResources().getString(R.string.currentEndIndex),
							EndIndex).commit();
		}
		// The sort options map straight to the stored sort type: the label at book_sorting index 0
		// to 3 goes with SortingType 0 to 3. The price options do the same with book_filter
		// indexes 0 to 2 and FilteringType.
		switch (v.getId()) {
		case R.id.txt_NumDown:

			// Sorting by the label at book_sorting index 1 stores SortingType 1.
			bt_BookOrder.setText(HomeFragment.book_sorting.get1());
			// Stored first because the body below reads the sort type and flag back from
			// preferences.
			settings.edit()
					.putInt(getResources().getString(R.string.currentsortType),
							1).commit();
			settings.edit()
					.putBoolean(getResources().getString(R.string.isSorting),
							true).commit();
			if (Utils.isTablet(getActivity())) {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					// Type and CategoryID come from preferences, so inside a category this sends
					// Type 4 and that category's id, while on the all-books view it sends 2 and 0.
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject
							.put("StartIndex", settings.getInt(getResources()
									.getString(R.string.currentStartIndextablet),
									StartIndexTablet));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndextablet),
							EndIndexTablet));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					// The default true only applies if the key is missing. setUpViews and the
					// category click always write it, so normally the stored flag is sent and any
					// active filter is kept along with the new sort.
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			} else {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject.put("StartIndex", settings.getInt(getResources()
							.getString(R.string.currentStartIndex), StartIndex));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndex), EndIndex));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			}
			// Sort replies use code 2, which replaces the whole list instead of appending to it.
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(allbookobject, 2);
			} else {
				new PostingData(getActivity(), getResources().getString(
						R.string.GetBooksUrl), allbookobject.toString(), this,
						2, "Success", false, "Failure", false).execute();
			}

			// The popup closes whether the request went out or the offline dialog was shown.
			popup.dismiss();
			break;
		case R.id.txt_Numlike:

			// The label at book_sorting index 0 goes with SortingType 0.
			bt_BookOrder.setText(HomeFragment.book_sorting.get0());
			settings.edit()
					.putInt(getResources().getString(R.string.currentsortType),
							0).commit();
			settings.edit()
					.putBoolean(getResources().getString(R.string.isSorting),
							true).commit();
			if (Utils.isTablet(getActivity())) {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject
							.put("StartIndex", settings.getInt(getResources()
									.getString(R.string.currentStartIndextablet),
									StartIndexTablet));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndextablet),
							EndIndexTablet));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							0));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			} else {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject.put("StartIndex", settings.getInt(getResources()
							.getString(R.string.currentStartIndex), StartIndex));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndex), EndIndex));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							0));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			}
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(allbookobject, 2);
			} else {
				new PostingData(getActivity(), getResources().getString(
						R.string.GetBooksUrl), allbookobject.toString(), this,
						2, "Success", false, "Failure", false).execute();
			}
			popup.dismiss();
			break;
		case R.id.txt_TopPrice:

			// The label at book_sorting index 2 goes with SortingType 2.
			bt_BookOrder.setText(HomeFragment.book_sorting.get2());
			settings.edit()
					.putInt(getResources().getString(R.string.currentsortType),
							2).commit();
			settings.edit()
					.putBoolean(getResources().getString(R.string.isSorting),
							true).commit();
			if (Utils.isTablet(getActivity())) {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject
							.put("StartIndex", settings.getInt(getResources()
									.getString(R.string.currentStartIndextablet),
									StartIndexTablet));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndextablet),
							EndIndexTablet));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							2));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			} else {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject.put("StartIndex", settings.getInt(getResources()
							.getString(R.string.currentStartIndex), StartIndex));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndex), EndIndex));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							2));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			}
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(allbookobject, 2);
			} else {
				new PostingData(getActivity(), getResources().getString(
						R.string.GetBooksUrl), allbookobject.toString(), this,
						2, "Success", false, "Failure", false).execute();
			}
			popup.dismiss();
			break;
		case R.id.txt_LowPrice:

			// The label at book_sorting index 3 goes with SortingType 3.
			bt_BookOrder.setText(HomeFragment.book_sorting.get3());
			settings.edit()
					.putInt(getResources().getString(R.string.currentsortType),
							3).commit();
			settings.edit()
					.putBoolean(getResources().getString(R.string.isSorting),
							true).commit();
			if (Utils.isTablet(getActivity())) {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject
							.put("StartIndex", settings.getInt(getResources()
									.getString(R.string.currentStartIndextablet),
									StartIndexTablet));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndextablet),
							EndIndexTablet));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							3));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			} else {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject.put("StartIndex", settings.getInt(getResources()
							.getString(R.string.currentStartIndex), StartIndex));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndex), EndIndex));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							3));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			}
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(allbookobject, 2);
			} else {
				new PostingData(getActivity(), getResources().getString(
						R.string.GetBooksUrl), allbookobject.toString(), this,
						2, "Success", false, "Failure", false).execute();
			}
			popup.dismiss();
			break;

		// Cancelling a sort sends IsSorting false. A logged-in user keeps the stored category with
		// Type 4, and a guest the stored type and category. It posts with code 1 on a cleared
		// list, which the grid shows at once. When offline it only shows a toast, not the retry
		// dialog.
		case R.id.txt_cancel:

			bt_BookOrder.setText("\t"
					+ getResources().getString(R.string.bt_sort));

			// Cleared and shown empty at once, because the reply uses code 1 and appends to the
			// list.
			bookitemlist_allbook.clear();
			if (customGridAdapter != null) {
				customGridAdapter.notifyDataSetChanged();
			}

			settings.edit()
					.putBoolean(getResources().getString(R.string.isSorting),
							false).commit();

			if (settings.getBoolean(
					getResources().getString(R.string.userLogged), false)) {
				if (Utils.isTablet(getActivity())) {
					allbookobject = new JSONObject();
					try {
						allbookobject.put("UserID",
								settings.getInt(
										getResources().getString(
												R.string.currentUserId), 0));
						// Logged-in users are sent Type 4 with the stored category, whatever type
						// is stored. The guest branch below sends the stored type instead.
						allbookobject.put("Type", 4);
						allbookobject
								.put("CategoryID",
										settings.getInt(
												getResources().getString(
														R.string.currentCategoryId),
												0));
						// Uses the fields directly; the top of onClick has just reset them to the
						// first page.
						allbookobject.put("StartIndex", StartIndexTablet);
						allbookobject.put("EndIndex", EndIndexTablet);
						allbookobject.put("IsSorting", settings.getBoolean(
								getResources().getString(R.string.isSorting),
								false));
						allbookobject.put("IsFiltering", settings.getBoolean(
								getResources().getString(R.string.isFiltering),
								true));
						allbookobject
								.put("FilteringType",
										settings.getInt(
												getResources().getString(
														R.string.currentfilterType),
												0));
						allbookobject
								.put("SortingType",
										settings.getInt(
												getResources().getString(
														R.string.currentsortType),
												0));
						Log.e(LOG_TAG, allbookobject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Exception", "Error: " + e.toString());
					}
				} else {
					allbookobject = new JSONObject();
					try {
						allbookobject.put("UserID", settings.getInt(
								getResources().getString(R.string.currentUserId),
								0));
						allbookobject.put("Type", 4);
						allbookobject
								.put("CategoryID", settings.getInt(getResources()
										.getString(R.string.currentCategoryId), 0));
						allbookobject.put("StartIndex", StartIndex);
						allbookobject.put("EndIndex", EndIndex);
						allbookobject.put("IsSorting", settings.getBoolean(
								getResources().getString(R.string.isSorting),
								false));
						allbookobject.put("IsFiltering", settings.getBoolean(
								getResources().getString(R.string.isFiltering),
								true));
						allbookobject
								.put("FilteringType",
										settings.getInt(
												getResources().getString(
														R.string.currentfilterType),
												0));
						allbookobject
								.put("SortingType",
										settings.getInt(
												getResources().getString(
														R.string.currentsortType),
												0));
						Log.e(LOG_TAG, allbookobject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Exception", "Error: " + e.toString());
					}
				}
				// When offline, this case only shows a toast, and the body is not handed to the
				// retry dialog.
				if (!InternetConnectivity.isNetworkOnline(getActivity())) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_NetworkIssue),
							Toast.LENGTH_LONG).show();
				} else {
					new PostingData(getActivity(), getResources().getString(
							R.string.GetBooksUrl), allbookobject.toString(),
							this, 1, "Success", false, "Failure", false)
							.execute();
				}
			} else {
				if (Utils.isTablet(getActivity())) {
					allbookobject = new JSONObject();
					try {
						allbookobject.put("UserID", 0);
						allbookobject.put("Type", settings.getInt(getResources()
								.getString(R.string.currentType), 2));
						allbookobject.put("CategoryID", settings.getInt(getResources()
								.getString(R.string.currentCategoryId), 0));
						allbookobject.put("StartIndex", StartIndexTablet);
						allbookobject.put("EndIndex", EndIndexTablet);
						allbookobject.put("IsSorting", settings.getBoolean(
								getResources().getString(R.string.isSorting),
								false));
						allbookobject.put("IsFiltering", settings.getBoolean(
								getResources().getString(R.string.isFiltering),
								true));
						allbookobject
								.put("FilteringType",
										settings.getInt(
												getResources().getString(
														R.string.currentfilterType),
												0));
						allbookobject
								.put("SortingType",
										settings.getInt(
												getResources().getString(
														R.string.currentsortType),
												0));
						Log.e(LOG_TAG, allbookobject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Exception", "Error: " + e.toString());
					}
				} else {
					allbookobject = new JSONObject();
					try {
						allbookobject.put("UserID", 0);
						allbookobject.put("Type", settings.getInt(getResources()
								.getString(R.string.currentType), 2));
						allbookobject.put("CategoryID", settings.getInt(getResources()
								.getString(R.string.currentCategoryId), 0));
						allbookobject.put("StartIndex", StartIndex);
						allbookobject.put("EndIndex", EndIndex);
						allbookobject.put("IsSorting", settings.getBoolean(
								getResources().getString(R.string.isSorting),
								false));
						allbookobject.put("IsFiltering", settings.getBoolean(
								getResources().getString(R.string.isFiltering),
								true));
						allbookobject
								.put("FilteringType",
										settings.getInt(
												getResources().getString(
														R.string.currentfilterType),
												0));
						allbookobject
								.put("SortingType",
										settings.getInt(
												getResources().getString(
														R.string.currentsortType),
												0));
						Log.e(LOG_TAG, allbookobject.toString());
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
					new PostingData(getActivity(), getResources().getString(
							R.string.GetBooksUrl), allbookobject.toString(),
							this, 1, "Success", false, "Failure", false)
							.execute();
				}
			}
			popup.dismiss();
			break;

		case R.id.text_TenEGP:

			// The label is the filter value, a tab and a fixed suffix. The Free option below uses
			// its value alone.
			bt_BookPrice.setText(HomeFragment.book_filter.get2() + ""
					+ "\tجنيه");
			// FilteringType 2 goes with the book_filter label at index 2.
			settings.edit()
					.putInt(getResources().getString(R.string.currentfilterType),
							2).commit();
			settings.edit()
					.putBoolean(getResources().getString(R.string.isFiltering),
							true).commit();
			if (Utils.isTablet(getActivity())) {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject
							.put("StartIndex", settings.getInt(getResources()
									.getString(R.string.currentStartIndextablet),
									StartIndexTablet));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndextablet),
							EndIndexTablet));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					// The stored sort flag goes along with the filter, so an active sort is kept.
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							2));
					// SortingType falls back to 1 only if no sort type was ever stored.
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			} else {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject.put("StartIndex", settings.getInt(getResources()
							.getString(R.string.currentStartIndex), StartIndex));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndex), EndIndex));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							2));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			}
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(allbookobject, 2);
			} else {
				new PostingData(getActivity(), getResources().getString(
						R.string.GetBooksUrl), allbookobject.toString(), this,
						2, "Success", false, "Failure", false).execute();
			}

			popup.dismiss();
			break;

		case R.id.txt_FiveEGP:

			// FilteringType 1 goes with the book_filter label at index 1.
			bt_BookPrice.setText(HomeFragment.book_filter.get1()
					+ "" + "\tجنيه");
			settings.edit()
					.putInt(getResources().getString(R.string.currentfilterType),
							1).commit();
			settings.edit()
					.putBoolean(getResources().getString(R.string.isFiltering),
							true).commit();
			if (Utils.isTablet(getActivity())) {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject
							.put("StartIndex", settings.getInt(getResources()
									.getString(R.string.currentStartIndextablet),
									StartIndexTablet));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndextablet),
							EndIndexTablet));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							1));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			} else {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject.put("StartIndex", settings.getInt(getResources()
							.getString(R.string.currentStartIndex), StartIndex));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndex), EndIndex));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							1));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			}
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(allbookobject, 2);
			} else {
				new PostingData(getActivity(), getResources().getString(
						R.string.GetBooksUrl), allbookobject.toString(), this,
						2, "Success", false, "Failure", false).execute();
			}

			popup.dismiss();
			break;

		case R.id.txt_Free:

			// FilteringType 0 goes with the book_filter label at index 0, shown without the
			// suffix.
			bt_BookPrice.setText(HomeFragment.book_filter.get0());
			settings.edit()
					.putInt(getResources().getString(R.string.currentfilterType),
							0).commit();
			settings.edit()
					.putBoolean(getResources().getString(R.string.isFiltering),
							true).commit();
			if (Utils.isTablet(getActivity())) {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject
							.put("StartIndex", settings.getInt(getResources()
									.getString(R.string.currentStartIndextablet),
									StartIndexTablet));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndextablet),
							EndIndexTablet));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			} else {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject.put("StartIndex", settings.getInt(getResources()
							.getString(R.string.currentStartIndex), StartIndex));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndex), EndIndex));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							true));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), true));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			}

			// Logged after the branches close, so it prints whichever body was built, or only the
			// fields added before a JSONException.
			Log.e(LOG_TAG, allbookobject.toString());
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(allbookobject, 2);
			} else {
				new PostingData(getActivity(), getResources().getString(
						R.string.GetBooksUrl), allbookobject.toString(), this,
						2, "Success", false, "Failure", false).execute();
			}

			popup.dismiss();
			break;
		// Cancelling a filter also resets currentCategoryId to 0 and currentType to 2 and always
		// reloads Type 2 with category 0, for guests and logged-in users alike; only UserID
		// differs. The grid shows the cleared list at once.
		case R.id.text_canlefilter:

			bt_BookPrice.setText("\t"
					+ getResources().getString(R.string.bt_price));
			// These preference resets mean that later pull and sort requests also return to
			// category 0 and Type 2.
			settings.edit()
					.putInt(getResources().getString(R.string.currentCategoryId),
							0).commit();
			settings.edit()
					.putInt(getResources().getString(R.string.currentType), 2)
					.commit();

			bookitemlist_allbook.clear();
			if (customGridAdapter != null) {
				customGridAdapter.notifyDataSetChanged();
			}

			settings.edit()
					.putBoolean(getResources().getString(R.string.isFiltering),
							false).commit();

			if (settings.getBoolean(
					getResources().getString(R.string.userLogged), false)) {
				if (Utils.isTablet(getActivity())) {
					allbookobject = new JSONObject();
					try {
						allbookobject.put("UserID",
								settings.getInt(
										getResources().getString(
												R.string.currentUserId), 0));
						allbookobject.put("Type", 2);
						allbookobject.put("CategoryID", 0);
						allbookobject.put("StartIndex", StartIndexTablet);
						allbookobject.put("EndIndex", EndIndexTablet);
						allbookobject.put("IsFiltering", settings.getBoolean(
								getResources().getString(R.string.isFiltering),
								false));
						// The stored sort flag is sent as it is, so an active sort continues after
						// the filter is cancelled.
						allbookobject.put("IsSorting", settings.getBoolean(
								getResources().getString(R.string.isSorting),
								true));
						allbookobject
								.put("FilteringType",
										settings.getInt(
												getResources().getString(
														R.string.currentfilterType),
												0));
						allbookobject
								.put("SortingType",
										settings.getInt(
												getResources().getString(
														R.string.currentsortType),
												0));

						Log.e(LOG_TAG, allbookobject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Exception", "Error: " + e.toString());
					}
				} else {
					allbookobject = new JSONObject();
					try {
						allbookobject.put("UserID", settings.getInt(
								getResources().getString(R.string.currentUserId),
								0));
						allbookobject.put("Type", 2);
						allbookobject.put("CategoryID", 0);
						allbookobject.put("StartIndex", StartIndex);
						allbookobject.put("EndIndex", EndIndex);
						allbookobject.put("IsFiltering", settings.getBoolean(
								getResources().getString(R.string.isFiltering),
								false));
						allbookobject.put("IsSorting", settings.getBoolean(
								getResources().getString(R.string.isSorting),
								true));
						allbookobject
								.put("FilteringType",
										settings.getInt(
												getResources().getString(
														R.string.currentfilterType),
												0));
						allbookobject
								.put("SortingType",
										settings.getInt(
												getResources().getString(
														R.string.currentsortType),
												0));
						Log.e(LOG_TAG, allbookobject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Exception", "Error: " + e.toString());
					}
				}
				// When offline, this only shows a toast, like the sort cancel case.
				if (!InternetConnectivity.isNetworkOnline(getActivity())) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_NetworkIssue),
							Toast.LENGTH_LONG).show();
				} else {
					new PostingData(getActivity(), getResources().getString(
							R.string.GetBooksUrl), allbookobject.toString(),
							AllbookFragment.this, 1, "Success", false,
							"Failure", false).execute();
				}
			} else {
				if (Utils.isTablet(getActivity())) {
					allbookobject = new JSONObject();
					try {
						allbookobject.put("UserID", 0);
						allbookobject.put("Type", 2);
						allbookobject.put("CategoryID", 0);
						allbookobject.put("StartIndex", StartIndexTablet);
						allbookobject.put("EndIndex", EndIndexTablet);
						allbookobject.put("IsFiltering", settings.getBoolean(
								getResources().getString(R.string.isFiltering),
								false));
						allbookobject.put("IsSorting", settings.getBoolean(
								getResources().getString(R.string.isSorting),
								true));
						allbookobject
								.put("FilteringType",
										settings.getInt(
												getResources().getString(
														R.string.currentfilterType),
												0));
						allbookobject
								.put("SortingType",
										settings.getInt(
												getResources().getString(
														R.string.currentsortType),
												0));
						Log.e(LOG_TAG, allbookobject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Exception", "Error: " + e.toString());
					}
				} else {
					allbookobject = new JSONObject();
					try {
						allbookobject.put("UserID", 0);
						allbookobject.put("Type", 2);
						allbookobject.put("CategoryID", 0);
						allbookobject.put("StartIndex", StartIndex);
						allbookobject.put("EndIndex", EndIndex);
						allbookobject.put("IsFiltering", settings.getBoolean(
								getResources().getString(R.string.isFiltering),
								false));
						allbookobject.put("IsSorting", settings.getBoolean(
								getResources().getString(R.string.isSorting),
								true));
						allbookobject
								.put("FilteringType",
										settings.getInt(
												getResources().getString(
														R.string.currentfilterType),
												0));
						allbookobject
								.put("SortingType",
										settings.getInt(
												getResources().getString(
														R.string.currentsortType),
												0));
						Log.e(LOG_TAG, allbookobject.toString());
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
					new PostingData(getActivity(), getResources().getString(
							R.string.GetBooksUrl), allbookobject.toString(),
							AllbookFragment.this, 1, "Success", false,
							"Failure", false).execute();
				}
			}
			popup.dismiss();
			break;

		// Besides opening a popup, this click has also reset the page window at the top of
		// onClick.
		case R.id.bt_BookOrder:

			displayPopupWindowbookorder(allbookView);
			break;
		case R.id.bt_BookPrice:
			displayPopupWindow(allbookView);
			break;

		default:
			break;
		}
	}

	/**
	 * display price filters of all books
	 * 
	 * @param anchorView
	 */
	private void displayPopupWindow(View anchorView) {
		// A new popup is made on every call and replaces the field. Touching outside it or
		// pressing back closes it, without changing any stored choice.
		popup = new PopupWindow();
		View layout = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_success, null);
		popup.setContentView(layout);

		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);

		popup.setOutsideTouchable(true);

		popup.setFocusable(true);
		// Set a background for the poup window
		popup.setBackgroundDrawable(new BitmapDrawable());
		// The popup is anchored under the price button and shifted 70 pixels to the left. The
		// anchorView argument is not used for placement.
		popup.showAsDropDown(bt_BookPrice, -70, 0);
		txt_Free = (TextView) layout.findViewById(R.id.txt_Free);
		txt_FiveEGP = (TextView) layout.findViewById(R.id.txt_FiveEGP);
		txt_TenEGP = (TextView) layout.findViewById(R.id.text_TenEGP);
		text_canlefilter = (TextView) layout
				.findViewById(R.id.text_canlefilter);
		// Each option routes back to this fragment's onClick, where its view id selects the filter
		// type.
		txt_Free.setOnClickListener(this);
		txt_FiveEGP.setOnClickListener(this);
		txt_TenEGP.setOnClickListener(this);
		text_canlefilter.setOnClickListener(this);
		// The option texts come from the same book_filter values used for the button label in
		// onClick, so the label matches the chosen option.
		txt_Free.setText(HomeFragment.book_filter.get0());
		txt_FiveEGP.setText(HomeFragment.book_filter.get1() + "" + "\tجنيه");
		txt_TenEGP.setText(HomeFragment.book_filter.get2() + "" + "\tجنيه");
	}

	/**
	 * display sort order list of all books
	 * 
	 * @param anchorView
	 */
	private void displayPopupWindowbookorder(View anchorView) {
		// Built the same way as the price popup, but with the sort layout and anchored under the
		// sort button.
		popup = new PopupWindow();
		View layout = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_bookorder, null);
		popup.setContentView(layout);

		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);

		popup.setOutsideTouchable(true);

		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAsDropDown(bt_BookOrder, -70, 0);
		view_lowprice = layout.findViewById(R.id.view_lowprice);
		view_topprice = layout.findViewById(R.id.view_topprice);
		layout_lowprice = (LinearLayout) layout
				.findViewById(R.id.layout_lowprice);
		layout_topprice = (LinearLayout) layout
				.findViewById(R.id.layout_topprice);
		txt_NumDown = (TextView) layout.findViewById(R.id.txt_NumDown);
		txt_NumLike = (TextView) layout.findViewById(R.id.txt_Numlike);
		txt_TopPrice = (TextView) layout.findViewById(R.id.txt_TopPrice);
		txt_LowPrice = (TextView) layout.findViewById(R.id.txt_LowPrice);
		txt_cancel = (TextView) layout.findViewById(R.id.txt_cancel);

		// The low-price and high-price rows and their views are made visible on every show.
		view_lowprice.setVisibility(View.VISIBLE);
		view_topprice.setVisibility(View.VISIBLE);
		layout_lowprice.setVisibility(View.VISIBLE);
		layout_topprice.setVisibility(View.VISIBLE);

		txt_NumDown.setOnClickListener(this);
		txt_NumLike.setOnClickListener(this);
		txt_TopPrice.setOnClickListener(this);
		txt_LowPrice.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);

		// Each sort option's text comes from the book_sorting index whose number onClick stores as
		// SortingType for that option.
		txt_NumDown.setText(HomeFragment.book_sorting.get1());
		txt_NumLike.setText(HomeFragment.book_sorting.get0());
		txt_TopPrice.setText(HomeFragment.book_sorting.get2());
		txt_LowPrice.setText(HomeFragment.book_sorting.get3());

	}

	/**
	 * getData for Category web Service Return variable contain data from web
	 * service.
	 **/
	@Override
	public void getData(int requestCode, boolean resultFlag, String data) {
		// On failure, the dialog resends allbookobject. Before any book request exists that field
		// is null, so Try again switches the host to offline mode instead.
		if (resultFlag) {
			switch (requestCode) {
			case 1:
				// The replies "0", "-5" and "-6" each show a toast from its string resource and
				// build no category list. setUpViews below still runs, so books load even when
				// categories do not.
				if (data.equals("0")) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-5")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-6")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else {
					try {
						// Cleared before parsing so a repeated reply does not add duplicates. If
						// parsing throws partway through, the categories parsed so far stay in the
						// list but setupSimpleList is skipped.
						categoryitemlist.clear();
						JSONArray jsonArrcategory = new JSONArray(data);
						// Each element must carry BookCount and a CategoerObject with ID and Name.
						// A missing key makes getInt or getString throw JSONException, which ends
						// the loop.
						for (int i = 0; i < jsonArrcategory.length(); i++) {
							JSONObject jObjcategory = jsonArrcategory
									.getJSONObject(i);
							categorymodel = new CategoryItemModel();
							categorymodel.setBookCount(jObjcategory
									.getInt("BookCount"));

							JSONObject subObj = jObjcategory
									.getJSONObject("CategoerObject");
							categoryobjectmodel = new CategoerObject();
							categoryobjectmodel.setID(subObj.getInt("ID"));
							categoryobjectmodel.setName(subObj
									.getString("Name"));

							categorymodel
									.setCategoerObject(categoryobjectmodel);
							categoryitemlist.add(categorymodel);
							Log.e("_ID", "" + subObj.getInt("ID"));
							Log.e("_Name", subObj.getString("Name"));
							Log.e("_Bookcount",
									"" + jObjcategory.getInt("BookCount"));
						}
						// The adapter is built only after the whole array has been parsed.
						setupSimpleList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs after every successful category reply of code 1, including the toast cases,
				// and sends the first all-books page.
				setUpViews();
				break;

			default:
				break;
			}
		} else {
			showConnectionAlertDialog(allbookobject, requestCode);
		}
	}

	/**
	 * getPostData web Service Return response which contain data from web
	 * service.
	 **/
	@Override
	public void postData(int requestCode, boolean resultFlag, String response) {
		if (resultFlag) {
			switch (requestCode) {
			case 1:
				// With code 1 a "0" reply, such as a pull-up past the last page, leaves the pages
				// already loaded in place. On a code or an unparsable reply the window steps back,
				// so the next pull-up asks for the page that did not arrive.
				if (response.equals("0")) {
					// For example, if a phone pull-up for 7..12 gets "0", EndIndex becomes 6, so
					// the next pull-up computes Start 7 and End 12 and asks for the same page
					// again. The preferences still hold 7..12 until then.
					EndIndex = StartIndex - 1;
					EndIndexTablet = StartIndexTablet - 1;
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();
				} else if (response.equals("-5")) {
					EndIndex = StartIndex - 1;
					EndIndexTablet = StartIndexTablet - 1;
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (response.equals("-6")) {
					EndIndex = StartIndex - 1;
					EndIndexTablet = StartIndexTablet - 1;
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else if (response != null) {
					try {
						// Each book needs all nine keys. A missing one throws JSONException, which
						// is caught below; the books parsed before it stay appended but no new
						// adapter is set.
						JSONArray jsonArr = new JSONArray(response);
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jObj = jsonArr.getJSONObject(i);
							bookitemmodel_allbook = new BookItemModel();
							bookitemmodel_allbook.setID(jObj.getInt("ID"));
							bookitemmodel_allbook.setTitle(jObj
									.getString("Title"));
							bookitemmodel_allbook.setCoverImage(jObj
									.getString("CoverImage"));
							bookitemmodel_allbook.setWriterName(jObj
									.getString("WriterName"));
							bookitemmodel_allbook.setCurrentPrice(jObj
									.getInt("CurrentPrice"));
							bookitemmodel_allbook.setLikeNumber(jObj
									.getInt("LikeNumber"));
							bookitemmodel_allbook.setDownloadNumber(jObj
									.getInt("DownloadNumber"));
							bookitemmodel_allbook.setUserBookType(jObj
									.getInt("UserBookType"));
							bookitemmodel_allbook.setWriterID(jObj
									.getInt("WriterID"));

							bookitemlist_allbook.add(bookitemmodel_allbook);

							Log.e("_ID", "" + jObj.getInt("ID"));
							Log.e("_Title", "" + jObj.getString("Title"));
							Log.e("_Cover image",
									"" + jObj.getString("CoverImage"));
						}

						// A new adapter over the whole accumulated list, old pages plus the one
						// just appended.
						customGridAdapter = new CustomGridViewAdapter(
								getActivity(), R.layout.row_grid,
								bookitemlist_allbook);
						mGridView.setAdapter(customGridAdapter);
						// A new adapter starts at the top, so the grid scrolls to the position
						// saved at the last pull-up, near where the appended page begins.
						// lastVisiblePosition is 0 until the first pull-up.
						mGridView.smoothScrollToPosition(lastVisiblePosition);

					} catch (JSONException e) {
						EndIndex = StartIndex - 1;
						EndIndexTablet = StartIndexTablet - 1;
						e.printStackTrace();
					}
				}

				break;
			// Code 2 is used by the sort and filter options. Unlike code 1, a "0" reply here
			// empties the grid, and no error reply moves the page window.
			case 2:
				if (response.equals("0")) {
					bookitemlist_allbook.clear();
					if (customGridAdapter != null) {
						customGridAdapter.notifyDataSetChanged();
					}
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_nodata),
							Toast.LENGTH_LONG).show();

				} else if (response.equals("-5")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (response.equals("-6")) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else if (response != null) {
					try {
						// Cleared inside the try before parsing, so a reply that fails to parse
						// leaves the list empty.
						bookitemlist_allbook.clear();
						JSONArray jsonArr = new JSONArray(response);
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jObj = jsonArr.getJSONObject(i);
							bookitemmodel_allbook = new BookItemModel();
							bookitemmodel_allbook.setID(jObj.getInt("ID"));
							bookitemmodel_allbook.setTitle(jObj
									.getString("Title"));
							bookitemmodel_allbook.setCoverImage(jObj
									.getString("CoverImage"));
							bookitemmodel_allbook.setWriterName(jObj
									.getString("WriterName"));
							bookitemmodel_allbook.setCurrentPrice(jObj
									.getInt("CurrentPrice"));
							bookitemmodel_allbook.setLikeNumber(jObj
									.getInt("LikeNumber"));
							bookitemmodel_allbook.setDownloadNumber(jObj
									.getInt("DownloadNumber"));
							bookitemmodel_allbook.setUserBookType(jObj
									.getInt("UserBookType"));
							bookitemmodel_allbook.setWriterID(jObj
									.getInt("WriterID"));

							bookitemlist_allbook.add(bookitemmodel_allbook);
							Log.e("_ID", "" + jObj.getInt("ID"));
							Log.e("_Title", "" + jObj.getString("Title"));
							Log.e("_Cover image",
									"" + jObj.getString("CoverImage"));
						}

						customGridAdapter = new CustomGridViewAdapter(
								getActivity(), R.layout.row_grid,
								bookitemlist_allbook);
						mGridView.setAdapter(customGridAdapter);
						// Scrolls to the position saved at the last pull-up, even though this
						// reply started a new list from the first page.
						mGridView.smoothScrollToPosition(lastVisiblePosition);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		} else {
			// Resends allbookobject with the same request code. That is the last body built, which
			// can belong to a request made after the one that failed.
			showConnectionAlertDialog(allbookobject, requestCode);
		}
	}

	/**
	 * 
	 * @param Jsonobject
	 *            this parameter holds the jsonoject which will be passed to
	 *            postedata
	 * @param serviceID
	 *            this parameter holds the id of web service which will be
	 *            passed to postdata
	 */
	private void showConnectionAlertDialog(JSONObject Jsonobject,
			int serviceID) {

		// A local dialog, not the field of the same name. It cannot be cancelled, so the user has
		// to pick one of its buttons.
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_offlinemod);
		dialog.setCancelable(false);
		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
		Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
		Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);
		// The offline button is made visible only for logged-in users; otherwise it keeps the
		// visibility set by the layout.
		if (settings.getBoolean(
				getResources().getString(R.string.userLogged), false)) {
			bt_offline.setVisibility(View.VISIBLE);
		}
		bt_tryagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With a body, Try again reposts it with the given request code, so the reply
				// reaches postData on the same path as the first try. A null body means the
				// category request failed, and the host is switched to offline mode with a fresh
				// AllbookFragment.
				if (Jsonobject != null) {
					new PostingData(getActivity(), getResources().getString(
							R.string.GetBooksUrl), Jsonobject.toString(),
							AllbookFragment.this, serviceID, "Success", false,
							"Failure", false).execute();
				} else {
					offlineinterface.offlinmode(new AllbookFragment());
				}
			}
		});
		bt_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismiss closes the whole host activity, not only the dialog.
				getActivity().finish();
			}
		});
		bt_offline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Offline mode opens MyLibraryFragment in the host.
				offlineinterface.offlinmode(new MyLibraryFragment());
			}
		});

		dialog.show();
	}

	/**
	 * Pull-down refresh. It waits two seconds on a background thread, then on the UI thread
	 * reloads the first page with code 1, with category, type, sort and filter read from
	 * preferences as PullUpTask does, so later pull-ups continue the same list. The reset page
	 * bounds go into the fields only, not into preferences.
	 */
	private class PullDownTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The two-second wait runs on the background thread. An interrupt just ends the
				// wait early.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The user may have left the screen during the wait.
			if (getActivity() == null) {
				return;
			}

			// Only the fields go back to the first page, here 1..12 on tablets and 1..6 on phones.
			if (Utils.isTablet(getActivity())) {
				StartIndexTablet = 1;
				EndIndexTablet = StartIndexTablet + 11;
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject.put("StartIndex", StartIndexTablet);
					allbookobject.put("EndIndex", EndIndexTablet);
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							false));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), false));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					// SortingType falls back to 1 if none is stored, the same default PullUpTask
					// uses.
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			} else {
				StartIndex = 1;
				EndIndex = StartIndex + 5;
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject.put("StartIndex", StartIndex);
					allbookobject.put("EndIndex", EndIndex);
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							false));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), false));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			}
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				// When offline, the body and code 1 go to the dialog so Try again can repeat this
				// reload.
				showConnectionAlertDialog(allbookobject, 1);
			} else {
				new PostingData(getActivity(), getResources().getString(
						R.string.GetBooksUrl), allbookobject.toString(),
						AllbookFragment.this, 1, "Success", false, "Failure",
						false).execute();
			}
			// The pull indicator stops as soon as the request is sent, not when the reply arrives.
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Pull-up counterpart of PullDownTask. After the same two-second wait it posts the next page
	 * with code 1 so the reply appends. It reads the page bounds that onPullUpToRefresh committed
	 * to preferences, with the fields only as fallback.
	 */
	private class PullUpTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The user may have left the screen during the wait.
			if (getActivity() == null) {
				return;
			}
			if (Utils.isTablet(getActivity())) {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					// On tablets, this reads the 13..24 style window that onPullUpToRefresh stored
					// just before starting this task.
					allbookobject
							.put("StartIndex", settings.getInt(getResources()
									.getString(R.string.currentStartIndextablet),
									StartIndexTablet));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndextablet),
							EndIndexTablet));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							false));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), false));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			} else {
				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources()
							.getString(R.string.currentUserId), 0));
					allbookobject.put("Type", settings.getInt(getResources()
							.getString(R.string.currentType), 2));
					allbookobject.put("CategoryID", settings.getInt(
							getResources().getString(R.string.currentCategoryId),
							0));
					allbookobject.put("StartIndex", settings.getInt(getResources()
							.getString(R.string.currentStartIndex), StartIndex));
					allbookobject.put("EndIndex", settings.getInt(getResources()
							.getString(R.string.currentEndIndex), EndIndex));
					allbookobject.put("IsFiltering", settings.getBoolean(
							getResources().getString(R.string.isFiltering),
							false));
					allbookobject.put("IsSorting", settings.getBoolean(
							getResources().getString(R.string.isSorting), false));
					allbookobject.put("FilteringType", settings.getInt(
							getResources().getString(R.string.currentfilterType),
							0));
					allbookobject.put("SortingType", settings.getInt(
							getResources().getString(R.string.currentsortType),
							1));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			}
			// When offline, the next-page body and code 1 go to the retry dialog. Online, it posts
			// through PostingData with one more boolean argument than the other calls use.
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog(allbookobject, 1);
			} else
				new PostingData(getActivity(), getResources().getString(
						R.string.GetBooksUrl), allbookobject.toString(),
						AllbookFragment.this, 1, "Success", false, "Failure",
						false, false).execute();

			// Runs right after the post is sent, before any reply, so it only redraws the current
			// list.
			if (customGridAdapter != null) {
				customGridAdapter.notifyDataSetChanged();
			}
			// Like PullDownTask, it ends the pull indicator without waiting for the reply.
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

}
