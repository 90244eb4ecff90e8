/*
 * Shows a paged grid of book items fetched by category, with popups that sort and price-filter
 * that grid. On creation it asks for the current book's details with GettingData; getData fills
 * the static bookdetail model, then posts a first list request using the CategoryID from that
 * reply, and postData turns the list reply into the grid. Each sort or filter choice saves its
 * type and flag to preferences, resets paging to the first window and posts with request code 1,
 * so the reply replaces the grid. Pulling up advances the window, waits in PullUpTask, then posts
 * with request code 2, whose reply is appended. Shared preferences carry state between these
 * steps: the sort and filter choices and PullUpTask read the paging window and the choices back
 * from them instead of from fields.
 */
package com.zaltato.zaltavio.fragment;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.CustomGridViewAdapter;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.jsonparser.PostingData;
import com.zaltato.zaltavio.jsonparser.PostingDataResult;
import com.zaltato.zaltavio.models.BookDetailModel;
import com.zaltato.zaltavio.models.BookItemModel;
import com.zaltato.zaltavio.utils.Utils;
import com.zaltato.zaltavio.view.BookDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two toolbar buttons and every popup row, and as the callback
 * target of both network helpers: GettingData replies arrive in getData and PostingData replies in
 * postData, each told apart by the request code given when the helper was built.
 */
public class BookbelongFragment extends Fragment implements View.OnClickListener , PostingDataResult, GettingDataResult {


	/**
	 * Tag for the Log.e calls that print each JSON list request body before it is posted; item and
	 * detail logging use their own tags.
	 */
	private String LOG_TAG="bookbelongFragment";
	/**
	 * Root view inflated in onCreateView; setIds and setUpViews look up their widgets inside it,
	 * so it must be assigned before either of them runs.
	 */
	View bookbelong;
	/**
	 * Toolbar buttons that open the two popups; their text is replaced by the label of the chosen
	 * row and set back to the default label when the matching cancel row is tapped.
	 */
	Button bt_BookOrderdetails, bt_BookPricedetails;
	/**
	 * Most recently opened popup. Each tap on a toolbar button stores a new PopupWindow here, and
	 * each row case in onClick dismisses whichever popup this field holds at that moment.
	 */
	PopupWindow popup;
	/**
	 * allbookobject holds the body of the next list post and is replaced by a new JSONObject
	 * before each one, so no key from an earlier request carries over; jObjdetail holds the last
	 * detail reply parsed in getData.
	 */
	JSONObject allbookobject  ,jObjdetail;
	/**
	 * Rows of the two popups; they are looked up again each time a popup is inflated, so after
	 * that they refer to the rows of the latest popup.
	 */
	TextView txt_NumDown, text_canlefilter, txt_NumLike, txt_TopPrice, txt_LowPrice, txt_cancel, txt_Free, txt_FiveEGP,
			txt_TenEGP, horizontal_text;
	/**
	 * Price-sort rows of the sort popup and their dividers, set visible each time that popup
	 * opens.
	 */
	View view_lowprice, view_topprice;
	LinearLayout layout_lowprice, layout_topprice;
	/**
	 * Paging windows are inclusive and 1-based: phones fetch 6 items per page (1..6, then 7..12,
	 * 13..18) and tablets 12 (1..12, then 13..24). The two pairs are kept apart so each device
	 * type keeps its own page size. lastVisiblePosition holds the grid position that the
	 * request-code-1 handler scrolls back to.
	 */
	int StartIndex=1, EndIndex=StartIndex+5, lastVisiblePosition, StartIndexTablet=1, EndIndexTablet=StartIndexTablet+11;
	/**
	 * Opened in onCreateView in private mode from the file named by a string resource; it holds
	 * the current book, writer, user and category IDs, the login flag, the sort and filter choices
	 * and the saved paging windows, and each write below is committed at once.
	 */
	private SharedPreferences settings;
	/**
	 * Pull-to-refresh wrapper around the grid; onCreateView allows pulling from the end only, and
	 * that pull is what loads the next page.
	 */
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Inner grid taken from the wrapper; adapters are installed on it, clicks are read from it and
	 * its last visible position is recorded on each pull-up.
	 */
	private GridView mGridView;
	/**
	 * Adapter over the static list. It stays null until the first list reply parses, which is why
	 * every notifyDataSetChanged call checks it first, and a new instance replaces it after each
	 * successful parse.
	 */
	CustomGridViewAdapter customGridAdapter;
	/**
	 * Static, so one list is shared by every instance of this fragment; setUpViews clears it,
	 * code-1 replies replace its contents, code-2 replies append to it, cancel rows empty it, and
	 * item clicks index into it by grid position.
	 */
	public static ArrayList<BookItemModel> bookitemlist_bookbelong=new ArrayList<BookItemModel>();
	/**
	 * Static scratch slot for the item being parsed; each loop pass assigns a new BookItemModel
	 * before filling it, so the entries added to the list are distinct objects.
	 */
	public static BookItemModel bookitemmodel_bookbelong;
	Dialog dialog;
    /**
     * Static detail model of the current book, reused across replies and filled field by field in
     * getData; a parse that stops partway leaves the remaining fields holding values from an
     * earlier book.
     */
    public static BookDetailModel bookdetail=new BookDetailModel();

	    /**
	     * Builds the screen in a fixed order: settings must be read before setIds, which writes
	     * flags to it, and setUpViews must run before setMode because setUpViews is what assigns
	     * mPullRefreshGridView. The detail request started inside setUpViews answers later, in
	     * getData, so the grid is empty when this method returns.
	     */
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {


			bookbelong = inflater.inflate(R.layout.fragment_bookbelong, container, false);

			settings = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPreferancesFileName), Context.MODE_PRIVATE);

			setIds();
		setUpViews();
		// With pull-from-end as the only mode, pulling down never reaches the empty
		// onPullDownToRefresh.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);



			return bookbelong;

	    }

	    /**
	     * Wires the two toolbar buttons: default labels with a leading tab, a font loaded from the
	     * app's assets folder, and this fragment as their click listener, which routes their taps
	     * to onClick.
	     */
	    private void setIds(){
		bt_BookOrderdetails=(Button)bookbelong.findViewById(R.id.bt_BookOrderdetails);
		bt_BookPricedetails=(Button)bookbelong.findViewById(R.id.bt_BookPricedetails);

		bt_BookOrderdetails.setText("	" + getResources().getString(R.string.bt_sort));
		bt_BookPricedetails.setText("	" + getResources().getString(R.string.bt_price));
		String fontPath = "fonts/GE_SS_Two_Light.ttf";
		// One Typeface is created and shared by both buttons; the path is relative to the assets
		// folder.
		Typeface typeFacelight = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
		bt_BookOrderdetails.setTypeface(typeFacelight);
		bt_BookPricedetails.setTypeface(typeFacelight);

		bt_BookOrderdetails.setOnClickListener(this);
		bt_BookPricedetails.setOnClickListener(this);

		// Clearing both flags means a new fragment instance starts unsorted and unfiltered even if
		// an earlier screen saved a choice, and it stores the keys that PullUpTask and the cancel
		// rows read back later.
		settings.edit().putBoolean(getResources().getString(R.string.isFiltering), false).commit();
		settings.edit().putBoolean(getResources().getString(R.string.isSorting), false).commit();

	}
		/**
		 * Clears the shared list, finds the grid, sends the detail request for the current book
		 * and installs the click and pull-up listeners. The request is sent before the listeners
		 * are set, but its reply arrives later on the main thread, so the order does not matter
		 * for the reply. Both URLs ask with request code 1, so the reply lands in case 1 of
		 * getData.
		 */
		private void setUpViews () {

			// The list is static, so items left by another instance would otherwise show in this
			// grid.
			bookitemlist_bookbelong.clear();

			mPullRefreshGridView = (PullToRefreshGridView) bookbelong.findViewById(R.id.pull_refresh_gridbookbelong);


			mGridView = mPullRefreshGridView.getRefreshableView();
            // The user ID is added to the URL only when the userLogged flag is set; the anonymous
            // URL carries the book ID alone. A book or user ID that was never stored is sent as 0.
            if (settings.getBoolean(getResources().getString(R.string.userLogged), false) == true) {
                new GettingData(getActivity(), getResources().getString(R.string.GetBookDetailsUserID) + "bookID=" + settings.getInt(getResources().getString(R.string.currentBookId), 0) + "&userID=" + settings.getInt(getResources().getString(R.string.currentUserId), 0), this, 1, "Success", false, "Failure", false, false).execute();
            } else {
                new GettingData(getActivity(), getResources().getString(R.string.GetBookDetailsAnonymousUrl) + "bookID=" + settings.getInt(getResources().getString(R.string.currentBookId), 0), this, 1, "Success", false, "Failure", false, false).execute();
            }


			// A tap makes the tapped book and its writer current, then opens the detail screen for
			// it; the position is used directly as an index into the static list.
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Both IDs are committed before startActivity, so they are stored by the time
					// the new screen starts.
					settings.edit().putInt(getResources().getString(R.string.currentBookId), bookitemlist_bookbelong.get(position).getID()).commit();
					settings.edit().putInt(getResources().getString(R.string.currentWriterId), bookitemlist_bookbelong.get(position).getWriterID()).commit();
					Log.e("book id", bookitemlist_bookbelong.get(position).getID() + "");
					// Cleared so the static writer model held by BookdetailFragment keeps no data
					// from the book shown before.
					BookdetailFragment.writermodel=null;
					Intent intent=new Intent(getActivity(), BookDetailActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
					// BookDetailActivity in the task instead of stacking another copy on top of
					// them.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

			// The wrapper calls one of these two methods per pull; with the mode fixed to
			// pull-from-end, only the pull-up one does work.
			mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {


					// Recorded before the page request so that a later code-1 reply can scroll
					// back to it; code-2 replies do not scroll.
					lastVisiblePosition = mGridView.getLastVisiblePosition();


					if (Utils.isTablet(getActivity())) {
						// Tablet example: after 1..12, Start becomes 13 and End becomes 24; the
						// next pull gives 25..36, and both bounds are saved for PullUpTask in the
						// same way.
						StartIndexTablet = EndIndexTablet + 1;
						EndIndexTablet = StartIndexTablet + 11;
						settings.edit().putInt(getResources().getString(R.string.currentStartIndextablet), StartIndexTablet).commit();
						settings.edit().putInt(getResources().getString(R.string.currentEndIndextablet), EndIndexTablet).commit();

					} else {
						// Example for a phone: after 1..6, Start becomes 7 and End becomes 12; the
						// next pull gives 13..18. The new bounds are saved because PullUpTask
						// reads them back from preferences, falling back to these fields only if
						// the keys are missing.
						StartIndex = EndIndex + 1;
						EndIndex = StartIndex + 5;
						settings.edit().putInt(getResources().getString(R.string.currentStartIndex), StartIndex).commit();
						settings.edit().putInt(getResources().getString(R.string.currentEndIndex), EndIndex).commit();

					}
					// No request is sent here; PullUpTask posts it from onPostExecute after its
					// delay, back on the main thread.
					new PullUpTask().execute();
				}
			});


		}


	/**
	 * Opens the price filter popup under the price button and sends its three price rows and its
	 * cancel row to onClick. Labels come from HomeFragment.book_filter, so that static object must
	 * be non-null before the price button is tapped. Row order matches filter type: the row
	 * labelled with get0 saves FilteringType 0, get1 saves 1 and get2 saves 2.
	 */
	private void displayPopupWindow(View anchorView )
	{
		// A new popup replaces the reference in popup each time, so a row chosen later dismisses
		// this one.
		popup = new PopupWindow();
		LayoutInflater inflate = getActivity().getLayoutInflater();
		View layout = inflate.inflate(R.layout.dialog_success, null);
		popup.setContentView(layout);
		// Set content width and height
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		// Closes the popup window when touch outside of it - when looses focus
		popup.setOutsideTouchable(true);
		// Focusable so the popup receives the touches on its rows and key events such as back.
		popup.setFocusable(true);
		// Show anchored to button
		popup.setBackgroundDrawable(new BitmapDrawable());
		// Shown directly below the price button, shifted 70 pixels to the left of the button's
		// left edge.
		popup.showAsDropDown(bt_BookPricedetails, -70, 0);

		txt_Free = (TextView) layout.findViewById(R.id.txt_Free);
		txt_FiveEGP = (TextView) layout.findViewById(R.id.txt_FiveEGP);
		txt_TenEGP = (TextView) layout.findViewById(R.id.text_TenEGP);
		text_canlefilter = (TextView) layout.findViewById(R.id.text_canlefilter);

		// All four rows share this fragment's onClick, which tells them apart by view ID.
		txt_Free.setOnClickListener(this);
		txt_FiveEGP.setOnClickListener(this);
		txt_TenEGP.setOnClickListener(this);
		text_canlefilter.setOnClickListener(this);

		txt_Free.setText(HomeFragment.book_filter.get0());
		// The two price labels get a tab and a fixed suffix; onClick puts the same text on the
		// price button when one of these rows is chosen, so the button shows the active filter.
		txt_FiveEGP.setText(HomeFragment.book_filter.get1()+"	جنيه");
		txt_TenEGP.setText(HomeFragment.book_filter.get2() + "	جنيه");
	}

	/**
	 * Builds the sort popup the same way as the price popup, anchored to the sort button with the
	 * same offset. The four sort rows map to SortingType by the index of their book_sorting label,
	 * get0 for 0 through get3 for 3, which is why txt_NumDown shows get1 while txt_Numlike shows
	 * get0; onClick saves the same numbers.
	 */
	private void displayPopupWindowbookorder(View anchorView )
	{
		popup = new PopupWindow();
		LayoutInflater inflate = getActivity().getLayoutInflater();
		View layout = inflate.inflate(R.layout.dialog_bookorder, null);
		popup.setContentView(layout);
		// Set content width and height
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		// Closes the popup window when touch outside of it - when looses focus
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		// Show anchored to button
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAsDropDown(bt_BookOrderdetails, -70, 0);

		view_lowprice =(View)layout.findViewById(R.id.view_lowprice);
		view_topprice =(View)layout.findViewById(R.id.view_topprice);
		layout_lowprice =(LinearLayout)layout.findViewById(R.id.layout_lowprice);
		layout_topprice =(LinearLayout)layout.findViewById(R.id.layout_topprice);
		txt_NumDown =(TextView)layout.findViewById(R.id.txt_NumDown);
		txt_NumLike =(TextView)layout.findViewById(R.id.txt_Numlike);
		txt_TopPrice =(TextView)layout.findViewById(R.id.txt_TopPrice);
		txt_LowPrice =(TextView)layout.findViewById(R.id.txt_LowPrice);
		txt_cancel =(TextView)layout.findViewById(R.id.txt_cancel);

		// The price-sort rows and their dividers are made visible each time, whatever visibility
		// the layout gives them.
		view_lowprice.setVisibility(View.VISIBLE);
		view_topprice.setVisibility(View.VISIBLE);
		layout_lowprice.setVisibility(View.VISIBLE);
		layout_topprice.setVisibility(View.VISIBLE);
		txt_NumDown.setOnClickListener(this);
		txt_NumLike.setOnClickListener(this);
		txt_TopPrice.setOnClickListener(this);
		txt_LowPrice.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);

		txt_NumDown.setText(HomeFragment.book_sorting.get1());
		txt_NumLike.setText(HomeFragment.book_sorting.get0());
		txt_TopPrice.setText(HomeFragment.book_sorting.get2());
		txt_LowPrice.setText(HomeFragment.book_sorting.get3());
	}


		/**
		 * One handler for the two toolbar buttons and every popup row. Order matters: the paging
		 * window is reset and saved before the switch, so the requests built below start from the
		 * first page. Sort rows save a sort type, filter rows a filter type, and each request also
		 * carries the other popup's saved choice, so a new sort keeps an active filter and a new
		 * filter keeps an active sort. Cancel rows empty the grid at once; the other rows leave it
		 * until the code-1 reply replaces it.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_BookOrderdetails || v.getId() == R.id.bt_BookPricedetails) {
				// The two buttons only open a popup and keep the paging window, so a popup closed
				// without a choice lets the next pull-up go on after the pages already shown.
			} else if(Utils.isTablet(getActivity())) {
				// Every choice in a popup rewinds paging to the first window and saves it.
				StartIndexTablet = 1;
				EndIndexTablet = StartIndexTablet + 11;
				settings.edit().putInt(getResources().getString(R.string.currentStartIndextablet), StartIndexTablet).commit();
				settings.edit().putInt(getResources().getString(R.string.currentEndIndextablet), EndIndexTablet).commit();

			}else{
				StartIndex=1;
				EndIndex=StartIndex+5;
				settings.edit().putInt(getResources().getString(R.string.currentStartIndex), StartIndex).commit();
				settings.edit().putInt(getResources().getString(R.string.currentEndIndex), EndIndex).commit();
			}
			switch (v.getId()) {

				// Sort type 1. The defaults given to getInt and getBoolean apply only to missing
				// keys; isSorting and currentsortType were committed just above, so their stored
				// values are sent. Phone example after the reset: StartIndex 1, EndIndex 6,
				// IsSorting true, SortingType 1, plus the saved filter flag and type.
				case R.id.txt_NumDown:
					bt_BookOrderdetails.setText(HomeFragment.book_sorting.get1());
					settings.edit().putInt(getResources().getString(R.string.currentsortType), 1).commit();
					settings.edit().putBoolean(getResources().getString(R.string.isSorting), true).commit();


					if (Utils.isTablet(getActivity()) == true) {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							// Tablet bounds come from the tablet keys, which the reset above has
							// just saved as 1 and 12; the fields are only a fallback.
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndextablet), StartIndexTablet));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndextablet), EndIndexTablet));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 1));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
							Log.e(LOG_TAG, allbookobject.toString());

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}
					} else {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							// Phone bounds come from the phone keys, just saved as 1 and 6 by the
							// reset above.
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndex), StartIndex));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndex), EndIndex));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 1));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
							Log.e(LOG_TAG, allbookobject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}

					}
					// Offline, nothing is sent and the grid keeps its items, but the new sort is
					// already saved, so the next pull-up request carries it.
					if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
						Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
					} else {
						// Request code 1 routes the reply to the replacing branch of postData;
						// execute starts the helper and the reply arrives later.
						new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
					}
					// Dismissed whether or not the request went out.
					popup.dismiss();
					break;
				// Sort type 0, labelled with get0; the body is built the same way as for type 1,
				// with 0 as the fallback sort type.
				case R.id.txt_Numlike:
					bt_BookOrderdetails.setText(HomeFragment.book_sorting.get0());
					settings.edit().putInt(getResources().getString(R.string.currentsortType), 0).commit();
					settings.edit().putBoolean(getResources().getString(R.string.isSorting), true).commit();


					if (Utils.isTablet(getActivity()) == true) {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndextablet), StartIndexTablet));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndextablet), EndIndexTablet));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 0));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
							Log.e(LOG_TAG, allbookobject.toString());

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}
					} else {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndex), StartIndex));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndex), EndIndex));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 0));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
							Log.e(LOG_TAG, allbookobject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}

					}
					if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
						Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
					} else {
						new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
					}
					popup.dismiss();
					break;
				// Sort type 2, labelled with get2; the body matches the other sort rows apart from
				// the fallback sort type.
				case R.id.txt_TopPrice:
					bt_BookOrderdetails.setText(HomeFragment.book_sorting.get2());
					settings.edit().putInt(getResources().getString(R.string.currentsortType), 2).commit();
					settings.edit().putBoolean(getResources().getString(R.string.isSorting), true).commit();


					if (Utils.isTablet(getActivity()) == true) {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndextablet), StartIndexTablet));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndextablet), EndIndexTablet));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 2));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
							Log.e(LOG_TAG, allbookobject.toString());

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}
					} else {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndex), StartIndex));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndex), EndIndex));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 2));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
							Log.e(LOG_TAG, allbookobject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}

					}
					if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
						Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
					} else {
						new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
					}
					popup.dismiss();
					break;
				// Sort type 3, labelled with get3; the body matches the other sort rows apart from
				// the fallback sort type.
				case R.id.txt_LowPrice:
					bt_BookOrderdetails.setText(HomeFragment.book_sorting.get3());
					settings.edit().putInt(getResources().getString(R.string.currentsortType), 3).commit();
					settings.edit().putBoolean(getResources().getString(R.string.isSorting), true).commit();


					if (Utils.isTablet(getActivity()) == true) {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndextablet), StartIndexTablet));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndextablet), EndIndexTablet));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 3));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
							Log.e(LOG_TAG, allbookobject.toString());

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}
					} else {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndex), StartIndex));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndex), EndIndex));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 3));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
							Log.e(LOG_TAG, allbookobject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}

					}
					if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
						Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
					} else {
						new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
					}
					popup.dismiss();
					break;
				// Cancels the sort: the button label goes back to its default, the grid is emptied
				// at once, and isSorting is saved as false. The saved currentsortType is left in
				// place and still sent, now with IsSorting false. The window here comes straight
				// from the fields, which the reset above has just set to the first page, so the
				// request asks for 1..6 on a phone or 1..12 on a tablet.
				case R.id.txt_cancel:
					bt_BookOrderdetails.setText("	" + getResources().getString(R.string.bt_sort));
					// Emptying before the request means the grid stays blank if the device is
					// offline and nothing is sent.
					bookitemlist_bookbelong.clear();
					if (customGridAdapter != null) {
						customGridAdapter.notifyDataSetChanged();
					}
					settings.edit().putBoolean(getResources().getString(R.string.isSorting), false).commit();


					// Logged-in users send their stored user ID; anonymous users send 0 even when
					// a user ID is still stored.
					if (settings.getBoolean(getResources().getString(R.string.userLogged), false) == true) {
						if (Utils.isTablet(getActivity()) == true) {


							allbookobject = new JSONObject();
							try {
								allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
								allbookobject.put("Type", 4);
								allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
								// Fields, not preferences, supply the window here; after the reset
								// both hold 1 and 12.
								allbookobject.put("StartIndex", StartIndexTablet);
								allbookobject.put("EndIndex", EndIndexTablet);
								allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), false));
								allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
								allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
								allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 0));
								Log.e(LOG_TAG, allbookobject.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("Exception", "Error: " + e.toString());
							}
						} else {

							allbookobject = new JSONObject();
							try {
								allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
								allbookobject.put("Type", 4);
								allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
								allbookobject.put("StartIndex", StartIndex);
								allbookobject.put("EndIndex", EndIndex);
								allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), false));
								allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
								allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
								allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 0));
								Log.e(LOG_TAG, allbookobject.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("Exception", "Error: " + e.toString());
							}

						}
						if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
							Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
						} else {
							new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
						}
					} else {
						if (Utils.isTablet(getActivity()) == true) {


							allbookobject = new JSONObject();
							try {
								// Anonymous request: UserID is fixed at 0.
								allbookobject.put("UserID", 0);
								allbookobject.put("Type", 4);
								allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
								allbookobject.put("StartIndex", StartIndexTablet);
								allbookobject.put("EndIndex", EndIndexTablet);
								allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), false));
								allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
								allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
								allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 0));
								Log.e(LOG_TAG, allbookobject.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("Exception", "Error: " + e.toString());
							}
						} else {

							allbookobject = new JSONObject();
							try {
								allbookobject.put("UserID", 0);
								allbookobject.put("Type", 4);
								allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
								allbookobject.put("StartIndex", StartIndex);
								allbookobject.put("EndIndex", EndIndex);
								allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), false));
								allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
								allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
								allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 0));
								Log.e(LOG_TAG, allbookobject.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("Exception", "Error: " + e.toString());
							}

						}
						if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
							Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
						} else {
							new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
						}
					}
					popup.dismiss();
					break;
				// Filter type 0, labelled with get0 and without the price suffix. The saved sort
				// flag and type go along with it, so an active sort still applies to the filtered
				// page.
				case R.id.txt_Free:
					bt_BookPricedetails.setText(HomeFragment.book_filter.get0());
					settings.edit().putInt(getResources().getString(R.string.currentfilterType), 0).commit();
					settings.edit().putBoolean(getResources().getString(R.string.isFiltering), true).commit();


					if (Utils.isTablet(getActivity()) == true) {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndextablet), StartIndexTablet));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndextablet), EndIndexTablet));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
							// SortingType falls back to 1 only when no sort type has ever been
							// stored.
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 1));

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}
					} else {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndex), StartIndex));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndex), EndIndex));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 1));
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}

					}
					// This case logs the body once here after both branches, where the other rows
					// log inside their try blocks.
					Log.e(LOG_TAG, allbookobject.toString());
					if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
						Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
					} else {
						new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
					}
					popup.dismiss();
					break;
				// Filter type 1; the price button gets the same label and suffix as the popup row,
				// so it shows the active filter.
				case R.id.txt_FiveEGP:
					bt_BookPricedetails.setText(HomeFragment.book_filter.get1()+"	جنيه");
					settings.edit().putInt(getResources().getString(R.string.currentfilterType), 1).commit();
					settings.edit().putBoolean(getResources().getString(R.string.isFiltering), true).commit();


					if (Utils.isTablet(getActivity()) == true) {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndextablet), StartIndexTablet));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndextablet), EndIndexTablet));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 1));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 1));
							Log.e(LOG_TAG, allbookobject.toString());

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}
					} else {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndex), StartIndex));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndex), EndIndex));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 1));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 1));
							Log.e(LOG_TAG, allbookobject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}

					}
					if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
						Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
					} else {
						new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
					}
					popup.dismiss();
					break;
				// Filter type 2, with the same suffix on the button label; the body matches the
				// other filter rows apart from the fallback filter type.
				case R.id.text_TenEGP:
					bt_BookPricedetails.setText(HomeFragment.book_filter.get2() + "	جنيه");
					settings.edit().putInt(getResources().getString(R.string.currentfilterType), 2).commit();
					settings.edit().putBoolean(getResources().getString(R.string.isFiltering), true).commit();


					if (Utils.isTablet(getActivity()) == true) {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndextablet), StartIndexTablet));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndextablet), EndIndexTablet));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 2));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 1));
							Log.e(LOG_TAG, allbookobject.toString());

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}
					} else {

						allbookobject = new JSONObject();
						try {
							allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
							allbookobject.put("Type", 4);
							allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
							allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndex), StartIndex));
							allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndex), EndIndex));
							allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), true));
							allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
							allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 2));
							allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 1));
							Log.e(LOG_TAG, allbookobject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Exception", "Error: " + e.toString());
						}

					}
					if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
						Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
					} else {
						new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
					}
					popup.dismiss();
					break;
				// Cancels the filter the same way txt_cancel cancels the sort: default label,
				// emptied grid, isFiltering saved as false, first page taken from the fields, and
				// the saved sort still applied.
				case R.id.text_canlefilter:
					bt_BookPricedetails.setText("	"+getResources().getString(R.string.bt_price));
					bookitemlist_bookbelong.clear();
					if (customGridAdapter != null) {
						customGridAdapter.notifyDataSetChanged();
					}
					// Committed before the body is built, so IsFiltering below is read back as
					// false.
					settings.edit().putBoolean(getResources().getString(R.string.isFiltering), false).commit();


					if (settings.getBoolean(getResources().getString(R.string.userLogged), false) == true) {

						if (Utils.isTablet(getActivity()) == true) {


							allbookobject = new JSONObject();
							try {
								allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
								allbookobject.put("Type", 4);
								allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
								allbookobject.put("StartIndex", StartIndexTablet);
								allbookobject.put("EndIndex", EndIndexTablet);

								allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), false));
								allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
								allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
								allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 0));
								Log.e(LOG_TAG, allbookobject.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("Exception", "Error: " + e.toString());
							}
						} else {

							allbookobject = new JSONObject();
							try {
								allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
								allbookobject.put("Type", 4);
								allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
								allbookobject.put("StartIndex", StartIndex);
								allbookobject.put("EndIndex", EndIndex);

								allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), false));
								allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
								allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
								allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 0));
								Log.e(LOG_TAG, allbookobject.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("Exception", "Error: " + e.toString());
							}

						}

						if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
							Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
						} else {
							new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
						}
					} else {

						if (Utils.isTablet(getActivity()) == true) {


							allbookobject = new JSONObject();
							try {
								// Anonymous request: UserID is fixed at 0.
								allbookobject.put("UserID", 0);
								allbookobject.put("Type", 4);
								allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
								allbookobject.put("StartIndex", StartIndexTablet);
								allbookobject.put("EndIndex", EndIndexTablet);
								allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), false));
								allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
								allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
								allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 0));
								Log.e(LOG_TAG, allbookobject.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("Exception", "Error: " + e.toString());
							}
						} else {

							allbookobject = new JSONObject();
							try {
								allbookobject.put("UserID", 0);
								allbookobject.put("Type", 4);
								allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
								allbookobject.put("StartIndex", StartIndex);
								allbookobject.put("EndIndex", EndIndex);
								allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), false));
								allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), true));
								allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
								allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 0));
								Log.e(LOG_TAG, allbookobject.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("Exception", "Error: " + e.toString());
							}

						}

						if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
							Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
						} else {
							new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
						}
					}
					popup.dismiss();
					break;
				// The toolbar buttons only build and show a popup; each tap creates a new one,
				// replacing the reference in popup.
				case R.id.bt_BookOrderdetails:
					displayPopupWindowbookorder(bookbelong);
					break;
				case R.id.bt_BookPricedetails:
					displayPopupWindow(bookbelong);
					break;


		}

	}
		/**
		 * This handles list replies. Code 1 replaces the list and scrolls to lastVisiblePosition,
		 * and code 2 appends a page.
		 */
		@Override
	public void postData(int requestCode, boolean resultFlag, String data) {


			// When resultFlag is false only the network_connectivity toast is shown and the grid
			// is left as it is. The replies "0", "-5" and "-6" are compared before any JSON
			// parsing; any other reply is parsed as an array of book objects.
			if (resultFlag) {
				switch (requestCode) {

					case 1:

						// For a fresh sort, filter or first load, "0" empties the grid, so no
						// books from the previous request stay on screen.
						if (data.equals("0")) {
							bookitemlist_bookbelong.clear();
							if (customGridAdapter != null) {
								customGridAdapter.notifyDataSetChanged();
							}
							Toast.makeText(getActivity(), getResources().getString(R.string.Toast_nodata), Toast.LENGTH_LONG).show();
						}else if (data.equals("-5")) {
							// These two codes only show a toast; the grid keeps its current items.
							Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
						} else if (data.equals("-6")) {
							Toast.makeText(getActivity(), getResources().getString(R.string.Toast_failinrequest), Toast.LENGTH_LONG).show();
						} else {
							if (data != null) {
								try {
									// A successful reply replaces the list. If any item lacks a
									// field or holds a non-integer where getInt is used, the
									// JSONException stops the loop. The list then keeps only the
									// items parsed so far, and the catch below shows them, closes
									// the progress dialog and says the reply failed.
									bookitemlist_bookbelong.clear();
									final JSONArray jsonArr = new JSONArray(data);


									for (int i = 0; i < jsonArr.length(); i++) {
										final JSONObject jObj = jsonArr.getJSONObject(i);


										// Each pass builds a new model, so after the loop the
										// static field refers to the last item parsed.
										bookitemmodel_bookbelong = new BookItemModel();
										bookitemmodel_bookbelong.setID(jObj.getInt("ID"));
										bookitemmodel_bookbelong.setTitle(jObj.getString("Title"));
										bookitemmodel_bookbelong.setCoverImage(jObj.getString("CoverImage"));
										bookitemmodel_bookbelong.setWriterName(jObj.getString("WriterName"));
										bookitemmodel_bookbelong.setCurrentPrice(jObj.getInt("CurrentPrice"));
										bookitemmodel_bookbelong.setLikeNumber(jObj.getInt("LikeNumber"));
										bookitemmodel_bookbelong.setDownloadNumber(jObj.getInt("DownloadNumber"));
										bookitemmodel_bookbelong.setUserBookType(jObj.getInt("UserBookType"));
										bookitemmodel_bookbelong.setWriterID(jObj.getInt("WriterID"));

										Log.e("_ID",""+jObj.getInt("ID"));
										Log.e("_Title",""+jObj.getString("Title"));
										Log.e("_Cover image",""+jObj.getString("CoverImage"));
										bookitemlist_bookbelong.add(bookitemmodel_bookbelong);
									}

									// A new adapter over the list is installed after every
									// successful parse instead of notifying the old one.
									customGridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.row_grid, bookitemlist_bookbelong);
									mGridView.setAdapter(customGridAdapter);
									// lastVisiblePosition is 0 until the first pull-up, so early
									// replies scroll to the top; after a pull-up it keeps the
									// position recorded then, since nothing here resets it.
									mGridView.smoothScrollToPosition(lastVisiblePosition);



                                    // The detail screen's progress dialog is dismissed here, after
                                    // a full successful parse of a request-code-1 reply, or where a
                                    // reply cannot be read (the catch below, getData's detail catch).
                                    BookDetailActivity.pDialog.dismiss();


								} catch (JSONException e) {
									e.printStackTrace();
									// The adapter is notified so the grid shows whatever the
									// failed parse left in the list.
									if (customGridAdapter != null) {
										customGridAdapter.notifyDataSetChanged();
									}
									BookDetailActivity.pDialog.dismiss();
									Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
								}
							}
						}
						break;

					case 2:


						// For paging, "0" means no further items. The existing list is kept,
						// unlike case 1, which clears it. On a code the window steps back, so the
						// next pull-up asks for the page that did not arrive.
						if (data.equals("0")) {
							// Phone example: a pull-up moved the window to 7..12; a "0" sets
							// EndIndex to 6, so the next pull-up computes Start 7 and End 12
							// again. Both pairs step back, and the pull-up listener then uses the
							// pair that matches Utils.isTablet. The saved preference values are
							// not rolled back here; the next pull-up overwrites them before
							// PullUpTask reads them.
							EndIndex = StartIndex - 1;
							EndIndexTablet = StartIndexTablet - 1;
							Toast.makeText(getActivity(), getResources().getString(R.string.Toast_nodata), Toast.LENGTH_LONG).show();
						} else if (data.equals("-5")) {
							EndIndex = StartIndex - 1;
							EndIndexTablet = StartIndexTablet - 1;
							Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
						} else if (data.equals("-6")) {
							EndIndex = StartIndex - 1;
							EndIndexTablet = StartIndexTablet - 1;
							Toast.makeText(getActivity(), getResources().getString(R.string.Toast_failinrequest), Toast.LENGTH_LONG).show();
						} else {
							if (data != null) {
								try {
									// Items are appended after those already shown, since this
									// case does not clear the list. If parsing stops on a bad
									// item, the items parsed before it stay in the list and the
									// toast reports the reply as failed.
									final JSONArray jsonArr = new JSONArray(data);


									for (int i = 0; i < jsonArr.length(); i++) {
										final JSONObject jObj = jsonArr.getJSONObject(i);

										bookitemmodel_bookbelong = new BookItemModel();
										bookitemmodel_bookbelong.setID(jObj.getInt("ID"));
										bookitemmodel_bookbelong.setTitle(jObj.getString("Title"));
										bookitemmodel_bookbelong.setCoverImage(jObj.getString("CoverImage"));
										bookitemmodel_bookbelong.setWriterName(jObj.getString("WriterName"));
										bookitemmodel_bookbelong.setCurrentPrice(jObj.getInt("CurrentPrice"));
										bookitemmodel_bookbelong.setLikeNumber(jObj.getInt("LikeNumber"));
										bookitemmodel_bookbelong.setDownloadNumber(jObj.getInt("DownloadNumber"));
										bookitemmodel_bookbelong.setUserBookType(jObj.getInt("UserBookType"));
										bookitemmodel_bookbelong.setWriterID(jObj.getInt("WriterID"));

										Log.e("_ID",""+jObj.getInt("ID"));
										Log.e("_Title",""+jObj.getString("Title"));
										Log.e("_Cover image",""+jObj.getString("CoverImage"));
										bookitemlist_bookbelong.add(bookitemmodel_bookbelong);
									}
									// The new adapter covers the whole list, earlier pages and the
									// new one.
									customGridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.row_grid, bookitemlist_bookbelong);
									mGridView.setAdapter(customGridAdapter);



								} catch (JSONException e) {
									e.printStackTrace();
									if (customGridAdapter != null) {
										customGridAdapter.notifyDataSetChanged();
									}
									Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
								}
							}

						}
						break;
				}
			} else {
				// Shared by both request codes; the status codes and JSON parsing above are
				// reached only when resultFlag is true.
				Toast.makeText(getActivity(), getResources().getString(R.string.network_connectivity), Toast.LENGTH_LONG).show();
			}
		}

	/**
	 * Delays the page request: doInBackground only sleeps for two seconds off the main thread and
	 * returns null, and onPostExecute, back on the main thread, builds and posts the request with
	 * code 2 and ends the pull animation. Each pull-up starts a new task.
	 */
	private class PullUpTask extends AsyncTask<Void, Void, String []> {
		@Override
		protected String [] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// An interrupt ends the wait early and is otherwise ignored.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String [] result) {

			// The user may have left the screen during the wait.
			if (getActivity() == null) {
				return;
			}

			// The body reads the window just saved by the pull-up listener, using the field only
			// if a key is missing. Phone example after the first pull: StartIndex 7, EndIndex 12.
			// UserID comes from preferences whatever userLogged says, with 0 when none was stored.
			if (Utils.isTablet(getActivity()) == true) {

				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
					allbookobject.put("Type", 4);
					allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
					allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndextablet), StartIndexTablet));
					allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndextablet), EndIndexTablet));
					// Both flags default to false, but setIds stores the keys when the fragment is
					// created, so the saved choices are what is sent and an active sort or filter
					// carries over to later pages.
					allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), false));
					allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), false));
					allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
					allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 1));
					Log.e(LOG_TAG, allbookobject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}
			} else {

				allbookobject = new JSONObject();
				try {
					allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
					allbookobject.put("Type", 4);
					allbookobject.put("CategoryID", settings.getInt(getResources().getString(R.string.bookCategoryId), 0));
					allbookobject.put("StartIndex", settings.getInt(getResources().getString(R.string.currentStartIndex), StartIndex));
					allbookobject.put("EndIndex", settings.getInt(getResources().getString(R.string.currentEndIndex), EndIndex));
					allbookobject.put("IsFiltering", settings.getBoolean(getResources().getString(R.string.isFiltering), false));
					allbookobject.put("IsSorting", settings.getBoolean(getResources().getString(R.string.isSorting), false));
					allbookobject.put("FilteringType", settings.getInt(getResources().getString(R.string.currentfilterType), 0));
					allbookobject.put("SortingType", settings.getInt(getResources().getString(R.string.currentsortType), 1));
					Log.e(LOG_TAG, allbookobject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Exception", "Error: " + e.toString());
				}

			}

			if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
				// Offline the page is not asked for: the window steps back, so the next pull-up
				// asks for it again.
				EndIndex = StartIndex - 1;
				EndIndexTablet = StartIndexTablet - 1;
				Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
			} else {
				// Request code 2 makes postData append the reply instead of replacing the grid.
				new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), BookbelongFragment.this, 2, "Success", false, "Failure", false, false).execute();
			}

			// The grid is refreshed and the wrapper leaves its refreshing state right away, before
			// the reply arrives, so the pull indicator does not wait for the network.
			if (customGridAdapter != null) {
				customGridAdapter.notifyDataSetChanged();
			}
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

    /**
     * Non-cancelable dialog that getData shows when the detail request fails. Each button closes
     * the dialog and finishes the host activity; try again then starts a fresh BookDetailActivity,
     * while dismiss and offline also close BookDetailActivity's static progress dialog, which must
     * exist when they are tapped.
     */
    private void showConnectionAlertDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_offlinemod);
        // Not cancelable, so back and outside touches leave it open; the user has to pick one of
        // the buttons.
        dialog.setCancelable(false);
        Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
        Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
        Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);

        // The offline button is made visible only for logged-in users; for others it keeps the
        // visibility set in the layout.
        if (settings.getBoolean(getResources().getString(R.string.userLogged), false) == true) {
            bt_offline.setVisibility(View.VISIBLE);
        }

        bt_tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finish does not detach the fragment at once, so getActivity still returns the
                // activity used to build the intent below.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                startActivity(intent);

            }
        });

        bt_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static progress dialog of the detail screen is closed here, since no list
                // reply will arrive to close it.
                BookDetailActivity.pDialog.dismiss();
                dialog.dismiss();
                getActivity().finish();

            }
        });
        bt_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookDetailActivity.pDialog.dismiss();
                dialog.dismiss();
                getActivity().finish();
                // Written after finish, which only schedules the close, so the Offlinemode flag is
                // still saved.
                settings.edit().putBoolean(getResources().getString(R.string.Offlinemode), true).commit();


            }
        });

        // Display dialog
        dialog.show();
    }

    /**
     * Handles the detail reply requested in setUpViews. A parsed reply fills the static bookdetail
     * model; after the status checks or the parse, the method builds the first list request from
     * the CategoryID in jObjdetail and the current window, and posts it with code 1 so postData
     * fills the grid. This body carries only user, type, category and window, with no sort or
     * filter fields. When resultFlag is false the connection dialog is shown instead.
     */
    @Override
    public void getData(int requestCode, boolean resultFlag, String data) {
        if (resultFlag) {
            switch (requestCode) {

                case 1:
                    // Status codes only show a toast; bookdetail keeps its earlier values.
                    if (data.equals("0")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.Toast_nodata), Toast.LENGTH_LONG).show();
                    } else if (data.equals("-5")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
                    } else if (data.equals("-6")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.Toast_failinrequest), Toast.LENGTH_LONG).show();
                    } else {

                        try {
                            // The parsed object is kept in jObjdetail because the list request
                            // below reads CategoryID from it a second time.
                            jObjdetail = new JSONObject(data);
                            bookdetail.setID(jObjdetail.getInt("ID"));
                            bookdetail.setTitle(jObjdetail.getString("Title"));
                            bookdetail.setDetails(jObjdetail.getString("Details"));
                            bookdetail.setPDFURL(jObjdetail.getString("PDFURL"));
                            bookdetail.setReviewPDFURL(jObjdetail.getString("ReviewPDFURL"));
                            bookdetail.setCoverImage(jObjdetail.getString("CoverImage"));
                            bookdetail.setCurrentPrice(jObjdetail.getInt("CurrentPrice"));
                            bookdetail.setDownloadNumber(jObjdetail.getInt("DownloadNumber"));
                            bookdetail.setLikeNumber(jObjdetail.getInt("LikeNumber"));
                            bookdetail.setWriterID(jObjdetail.getInt("WriterID"));
                            bookdetail.setWriterName(jObjdetail.getString("WriterName"));
                            bookdetail.setUserBookType(jObjdetail.getInt("UserBookType"));
                            bookdetail.setUploadDate(jObjdetail.getString("UploadDate"));
                            bookdetail.setPagesNumber(jObjdetail.getInt("PagesNumber"));
                            bookdetail.setCategoryID(jObjdetail.getInt("CategoryID"));
                            bookdetail.setCategoryName(jObjdetail.getString("CategoryName"));
                            Log.e("_Coverimage", jObjdetail.getString("CoverImage"));
                            Log.e("_booktype", "" + jObjdetail.getInt("UserBookType"));
                            Log.e("_PDFURL", jObjdetail.getString("PDFURL"));
                            Log.e("_CurrentPrice", "" + jObjdetail.getInt("CurrentPrice"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The list request below goes out only if CategoryID can still be
                            // read, so the progress dialog is closed here.
                            BookDetailActivity.pDialog.dismiss();
                            Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();

                        }

                    }
                    // The branch follows userLogged again: a logged-in user sends the stored ID,
                    // others send 0.
                    if (settings.getBoolean(getResources().getString(R.string.userLogged), false) == true) {

                        if (Utils.isTablet(getActivity()) == true) {


                            allbookobject = new JSONObject();
                            try {
                                allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
                                allbookobject.put("Type", 4);
                                allbookobject.put("CategoryID", jObjdetail.getInt("CategoryID"));
                                // The fields still hold the first window, 1..12 on a tablet,
                                // unless a pull-up has already moved them.
                                allbookobject.put("StartIndex", StartIndexTablet);
                                allbookobject.put("EndIndex", EndIndexTablet);
                                Log.e(LOG_TAG, allbookobject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("Exception", "Error: " + e.toString());
                                // Without a readable CategoryID no list request is sent.
                                break;
                            }
                        } else {

                            allbookobject = new JSONObject();
                            try {
                                allbookobject.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
                                allbookobject.put("Type", 4);
                                allbookobject.put("CategoryID", jObjdetail.getInt("CategoryID"));
                                // Phone window from the fields, 1..6 on first load.
                                allbookobject.put("StartIndex", StartIndex);
                                allbookobject.put("EndIndex", EndIndex);
                                Log.e(LOG_TAG, allbookobject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("Exception", "Error: " + e.toString());
                                break;
                            }

                        }


                        if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
                        } else {
                            // Code 1 routes the reply to the branch of postData that replaces the
                            // list.
                            new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), BookbelongFragment.this, 1, "Success", false, "Failure", false, false).execute();
                        }
                    } else {

                        if (Utils.isTablet(getActivity()) == true) {


                            allbookobject = new JSONObject();
                            try {
                                // Anonymous request: UserID is fixed at 0.
                                allbookobject.put("UserID", 0);
                                allbookobject.put("Type", 4);
                                allbookobject.put("CategoryID", jObjdetail.getInt("CategoryID"));
                                allbookobject.put("StartIndex", StartIndexTablet);
                                allbookobject.put("EndIndex", EndIndexTablet);
                                Log.e(LOG_TAG, allbookobject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("Exception", "Error: " + e.toString());
                                break;
                            }
                        } else {

                            allbookobject = new JSONObject();
                            try {
                                allbookobject.put("UserID", 0);
                                allbookobject.put("Type", 4);
                                allbookobject.put("CategoryID", jObjdetail.getInt("CategoryID"));
                                allbookobject.put("StartIndex", StartIndex);
                                allbookobject.put("EndIndex", EndIndex);
                                Log.e(LOG_TAG, allbookobject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("Exception", "Error: " + e.toString());
                                break;
                            }

                        }


                        if (InternetConnectivity.isNetworkOnline(getActivity()) != true) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
                        } else {
                            new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), allbookobject.toString(), BookbelongFragment.this, 1, "Success", false, "Failure", false, false).execute();
                        }
                    }
                    break;

            }
        } else {
            // A failed detail request stops here: no list request is sent, and the dialog decides
            // whether the screen is retried, closed or left for offline mode.
            showConnectionAlertDialog();
        }
    }
}
