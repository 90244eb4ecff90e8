/*
 * Shows a paged grid of new books fetched from a server, with pull-down to reload the first page
 * and pull-up to fetch the next page. setUpViews empties the shared static list, builds a JSON
 * request holding a start and end index, and posts it through PostingData. PostingData reports
 * back through postData, which appends the parsed books to the list and rebuilds the grid adapter
 * over it. Phones and tablets keep separate index windows, 1 to 6 and 1 to 12 at first, and the
 * two pull tasks advance or reset the window after a two-second wait before posting. A refused or
 * unparsable reply steps the window back so the next pull-up asks for the same page again, and a
 * missing connection opens a dialog that restarts the menu, closes the screen or switches to
 * offline mode.
 */
package com.zaltato.zaltavio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.CustomGridViewAdapter;
import com.zaltato.zaltavio.jsonparser.OfflineMode;
import com.zaltato.zaltavio.jsonparser.PostingData;
import com.zaltato.zaltavio.jsonparser.PostingDataResult;
import com.zaltato.zaltavio.models.BookItemModel;
import com.zaltato.zaltavio.utils.Utils;
import com.zaltato.zaltavio.view.BookDetailActivity;
import com.zaltato.zaltavio.view.MenuActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PostingDataResult so that each PostingData created here can hand its reply to
 * postData through this fragment.
 */
public class NewbookFragment extends Fragment implements PostingDataResult{
    private View newbokView;
    private GridView mGridView;
    CustomGridViewAdapter customGridAdapter;
    private PullToRefreshGridView mPullRefreshGridView;
    /**
     * Set just before each pull-up and used by postData to scroll back after the adapter is
     * replaced. It stays 0 until the first pull-up, so the first page lands at the top.
     */
    int lastVisiblePosition;
    private SharedPreferences settings;
    /**
     * Scratch model refilled for each parsed book; after a parse it holds the last book of the
     * reply.
     */
    public static BookItemModel bookitemmodel_newbook;
    /**
     * Static, so it is shared by every instance of this fragment and outlives any one view. The
     * grid adapter is built on this same list, so grid positions index it directly in the click
     * handler.
     */
    public static ArrayList<BookItemModel> bookitemlist_newbook = new ArrayList<BookItemModel>();
    private String LOG_TAG = NewbookFragment.class.getSimpleName();
    JSONObject newbookobject;
    // Paging window for phones
    int StartIndex = 1;
    /**
     * The first phone window is 1..6. Each pull-up moves it to the six indexes after the previous
     * end, giving 7..12 and then 13..18.
     */
    int EndIndex = StartIndex + 5;
    // Paging window for tablets
    int StartIndexTablet = 1;
    /**
     * The first tablet window is 1..12, followed by 13..24 and so on, twelve indexes per page.
     */
    int EndIndexTablet = StartIndexTablet + 11;
    /**
     * Set in onAttach and used only by the offline button of the connection dialog.
     */
    OfflineMode offlineinterface;

    /**
     * Casts the host activity to OfflineMode, so a host that does not implement it fails with a
     * ClassCastException as soon as it attaches this fragment.
     */
    public void onAttach(Activity activ) {
        super.onAttach(activ);
        activ = getActivity();
        offlineinterface = (OfflineMode) activ;

    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public NewbookFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        newbokView = inflater.inflate(R.layout.fragment_newbook, container, false);
        // Must be loaded before setUpViews, which reads the login flag and the user id from these
        // preferences.
        settings = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPreferancesFileName), Activity.MODE_PRIVATE);

        setUpViews();
        return newbokView;
    }

    private void setUpViews() {
        // postData only appends to this static list, so clearing it keeps a rebuilt view from
        // showing books left over from an earlier view.
        bookitemlist_newbook.clear();
        // The window starts again at the first page with the emptied list.
        StartIndex = 1;
        EndIndex = StartIndex + 5;
        StartIndexTablet = 1;
        EndIndexTablet = StartIndexTablet + 11;
        mPullRefreshGridView = (PullToRefreshGridView) newbokView.findViewById(R.id.pull_refresh_gridnewbook);
        mGridView = mPullRefreshGridView.getRefreshableView();

        // The four branches differ only in the UserID sent and in which window is used. A
        // logged-in user sends the stored id, or 0 if none is stored, and a guest always sends 0.
        if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
            if (Utils.isTablet(getActivity())) {
                // -------------TABLET--------------
                //Returns the newbook for log in user

                newbookobject = new JSONObject();
                try {
                    newbookobject.put("UserID", (settings.getInt(getResources().getString(R.string.currentUserId), 0)));
                    newbookobject.put("Type", 1);
                    newbookobject.put("CategoryID", 0);
                    newbookobject.put("StartIndex", StartIndexTablet);
                    newbookobject.put("EndIndex", EndIndexTablet);
                    Log.e(LOG_TAG, newbookobject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", "Error: " + e.toString());
                }

                //check interent connection
                if (!InternetConnectivity.isNetworkOnline(getActivity())) {
                    // Only the dialog is shown and no request is sent, so the grid stays empty
                    // until the user picks a dialog option.
                    showConnectionAlertDialog();
                } else {
                    // The reply arrives later in postData with request code 1; nothing after this
                    // line waits for it.
                    new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), newbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
                }

            } else {

                // ---------PHONE----------
                //Returns the newbook for log in user

                newbookobject = new JSONObject();
                try {
                    newbookobject.put("UserID", (settings.getInt(getResources().getString(R.string.currentUserId), 0)));
                    newbookobject.put("Type", 1);
                    newbookobject.put("CategoryID", 0);
                    newbookobject.put("StartIndex", StartIndex);
                    newbookobject.put("EndIndex", EndIndex);
                    Log.e(LOG_TAG, newbookobject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", "Error: " + e.toString());
                }

                //check interent connection
                if (!InternetConnectivity.isNetworkOnline(getActivity())) {
                    showConnectionAlertDialog();
                } else {
                    new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), newbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
                }
            }
        } else {
            if (Utils.isTablet(getActivity())) {
                // -------------TABLET--------------
                //Returns the newbook for a guest user

                newbookobject = new JSONObject();
                try {
                    newbookobject.put("UserID", 0);
                    newbookobject.put("Type", 1);
                    newbookobject.put("CategoryID", 0);
                    newbookobject.put("StartIndex", StartIndexTablet);
                    newbookobject.put("EndIndex", EndIndexTablet);
                    Log.e(LOG_TAG, newbookobject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", "Error: " + e.toString());
                }

                //check interent connection
                if (!InternetConnectivity.isNetworkOnline(getActivity())) {
                    showConnectionAlertDialog();
                } else {
                    new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), newbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
                }


            } else {
                // ---------PHONE----------
                //Returns the newbook for a guest user

                newbookobject = new JSONObject();
                try {
                    newbookobject.put("UserID", 0);
                    newbookobject.put("Type", 1);
                    newbookobject.put("CategoryID", 0);
                    newbookobject.put("StartIndex", StartIndex);
                    newbookobject.put("EndIndex", EndIndex);
                    Log.e(LOG_TAG, newbookobject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", "Error: " + e.toString());
                }

                //check interent connection
                if (!InternetConnectivity.isNetworkOnline(getActivity())) {
                    showConnectionAlertDialog();
                } else {
                    new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), newbookobject.toString(), this, 1, "Success", false, "Failure", false).execute();
                }
            }
        }

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // commit() writes synchronously, so both ids are stored before the detail screen
                // starts. The Intent carries no extras, and the chosen book travels only through
                // these two preference entries.
                settings.edit().putInt(getResources().getString(R.string.currentBookId), (bookitemlist_newbook.get(position).getID())).commit();
                settings.edit().putInt(getResources().getString(R.string.currentWriterId), (bookitemlist_newbook.get(position).getWriterID())).commit();
                Intent bookdetail = new Intent(getActivity(), BookDetailActivity.class);
                startActivity(bookdetail);
            }
        });

        // OnRefreshListener2 gives separate callbacks for pulling down at the top and pulling up
        // at the bottom of the grid.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The list is emptied now, and the grid with it, but the new first page is only
                // requested after PullDownTask's two-second wait.
                bookitemlist_newbook.clear();
                if (customGridAdapter != null) {
                    customGridAdapter.notifyDataSetChanged();
                }
                new PullDownTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Setting a new adapter starts the grid at its first row, so the position is kept
                // here for postData to scroll back to once the next page has been appended.
                lastVisiblePosition = mGridView.getLastVisiblePosition();
                new PullUpTask().execute();
            }
        });

    }

    @Override
    public void postData(int requestCode, boolean resultFlag, String response) {
        if (resultFlag) {

            // "0", "-5" and "-6" are status replies rather than book arrays. They only show a
            // toast and leave the grid untouched. A null response with resultFlag true does
            // nothing.
            // On any of them or an unparsable reply the window steps back, so the next pull-up
            // asks for the page that did not arrive.
            if ("0".equals(response)) {
                // Example: after a pull-up the phone window is 7..12; a "0" reply sets EndIndex to
                // 6, so the next pull-up computes 7..12 again. Both windows are stepped back
                // whatever the device, and the unused one has no effect.
                EndIndex = StartIndex - 1;
                EndIndexTablet = StartIndexTablet - 1;
                Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
            } else if ("-5".equals(response)) {
                EndIndex = StartIndex - 1;
                EndIndexTablet = StartIndexTablet - 1;
                Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
            } else if ("-6".equals(response)) {
                EndIndex = StartIndex - 1;
                EndIndexTablet = StartIndexTablet - 1;
                Toast.makeText(getActivity(), getResources().getString(R.string.Toast_failinrequest), Toast.LENGTH_LONG).show();
            } else if (response != null) {


                try {
                    // Each object must carry all ten keys with fitting types. A missing or
                    // mistyped key throws, which skips to the catch after the earlier objects of
                    // this array were already added to the list, and the adapter is not rebuilt.
                    // An empty array adds nothing but still rebuilds the adapter.
                    JSONArray jsonArr = new JSONArray(response);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jObj = jsonArr.getJSONObject(i);

                        bookitemmodel_newbook = new BookItemModel();
                        bookitemmodel_newbook.setID(jObj.getInt("ID"));
                        bookitemmodel_newbook.setTitle(jObj.getString("Title"));
                        bookitemmodel_newbook.setCoverImage(jObj.getString("CoverImage"));
                        bookitemmodel_newbook.setWriterName(jObj.getString("WriterName"));

                        bookitemmodel_newbook.setCurrentPrice(jObj.getInt("CurrentPrice"));
                        bookitemmodel_newbook.setLikeNumber(jObj.getInt("LikeNumber"));
                        bookitemmodel_newbook.setDownloadNumber(jObj.getInt("DownloadNumber"));
                        bookitemmodel_newbook.setUserBookType(jObj.getInt("UserBookType"));
                        bookitemmodel_newbook.setWriterID(jObj.getInt("WriterID"));
                        bookitemmodel_newbook.setIsFree(jObj.getBoolean("IsFree"));

                        Log.e("_ID", "" + jObj.getInt("ID"));
                        Log.e("_Title", "" + jObj.getString("Title"));
                        Log.e("_Cover image", "" + jObj.getString("CoverImage"));

                        bookitemlist_newbook.add(bookitemmodel_newbook);

                    }

                    // A fresh adapter is built over the whole list every time. Because the list
                    // holds every page received so far, an appended page shows after the earlier
                    // ones.
                    customGridAdapter = new CustomGridViewAdapter(this.getActivity(), R.layout.row_grid, bookitemlist_newbook);
                    mGridView.setAdapter(customGridAdapter);
                    mGridView.smoothScrollToPosition(lastVisiblePosition);

                } catch (JSONException e) {
                    // An unparsable reply steps the window back exactly like the status replies
                    // above.
                    EndIndex = StartIndex - 1;
                    EndIndexTablet = StartIndexTablet - 1;
                    e.printStackTrace();
                }
            }

        } else {
            // A failed request gets the same dialog as a missing connection, whatever the response
            // string holds.
            showConnectionAlertDialog();
        }
    }

    private void showConnectionAlertDialog() {
        // The dialog is not cancelable, so back presses and outside touches cannot close it and
        // the user must pick one of its buttons.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_offlinemod);
        dialog.setCancelable(false);
        Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
        Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
        Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);
        if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
            // Only logged-in users are given the offline choice here.
            bt_offline.setVisibility(View.VISIBLE);
        }
        bt_tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so getActivity() still returns the host when
                // the Intent for MenuActivity is built on the next line.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), MenuActivity.class);
                startActivity(intent);
            }
        });

        bt_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just the dialog.
                getActivity().finish();
            }

        });

        bt_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, then a new MyLibraryFragment is handed to the
                // host through the OfflineMode interface captured in onAttach.
                offlineinterface.offlinmode(new MyLibraryFragment());

            }
        });
        dialog.show();
    }

    /**
     * Sleeps two seconds off the main thread, then advances the window and posts the next page
     * request from onPostExecute on the main thread. The String[] result is always null.
     */
    private class PullUpTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(2 * 1000);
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
            //Get Next
            if (Utils.isTablet(getActivity())) {
                // The next window starts right after the previous end, for example 1..12 becomes
                // 13..24. After a failed reply the end was stepped back, so the same page is
                // requested again.
                StartIndexTablet = EndIndexTablet + 1;
                EndIndexTablet = StartIndexTablet + 11;


                newbookobject = new JSONObject();
                try {
                    // The user id is read from preferences here whatever the login state, with 0
                    // when none is stored.
                    newbookobject.put("UserID", (settings.getInt(getResources().getString(R.string.currentUserId), 0)));
                    newbookobject.put("Type", 1);
                    newbookobject.put("CategoryID", 0);
                    newbookobject.put("StartIndex", StartIndexTablet);
                    newbookobject.put("EndIndex", EndIndexTablet);
                    Log.e(LOG_TAG, newbookobject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", "Error: " + e.toString());
                }
            } else {
                StartIndex = EndIndex + 1;
                EndIndex = StartIndex + 5;

                newbookobject = new JSONObject();
                try {
                    newbookobject.put("UserID", (settings.getInt(getResources().getString(R.string.currentUserId), 0)));
                    newbookobject.put("Type", 1);
                    newbookobject.put("CategoryID", 0);
                    newbookobject.put("StartIndex", StartIndex);
                    newbookobject.put("EndIndex", EndIndex);
                    Log.e(LOG_TAG, newbookobject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", "Error: " + e.toString());
                }
            }


            // Without a connection only the dialog appears; the window has already advanced and is
            // not stepped back here.
            if (!InternetConnectivity.isNetworkOnline(getActivity())) {
                showConnectionAlertDialog();
            } else {
                new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), newbookobject.toString(), NewbookFragment.this, 1, "Success", false, "Failure", false, false).execute();
            }

            // The request above is asynchronous, so this redraw shows the list as it already is.
            // New rows appear only when postData rebuilds the adapter, which is null until a first
            // page has arrived.
            if (customGridAdapter != null) {
                customGridAdapter.notifyDataSetChanged();
            }
            // Hides the pull indicator right after posting, before the reply has arrived.
            mPullRefreshGridView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    /**
     * The list was already emptied in onPullDownToRefresh. After the same two-second wait, this
     * task resets the window to the first page and requests it, so postData refills the empty list
     * from index 1.
     */
    private class PullDownTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(2 * 1000);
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
                //Reset
                StartIndexTablet = 1;
                EndIndexTablet = StartIndexTablet + 11;

                newbookobject = new JSONObject();
                try {
                    // As in the pull-up task, the user id comes from preferences regardless of the
                    // login state.
                    newbookobject.put("UserID", (settings.getInt(getResources().getString(R.string.currentUserId), 0)));
                    newbookobject.put("Type", 1);
                    newbookobject.put("CategoryID", 0);
                    newbookobject.put("StartIndex", StartIndexTablet);
                    newbookobject.put("EndIndex", EndIndexTablet);
                    Log.e(LOG_TAG, newbookobject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", "Error: " + e.toString());
                }
            } else {
                //Reset
                StartIndex = 1;
                EndIndex = StartIndex + 5;


                newbookobject = new JSONObject();
                try {
                    newbookobject.put("UserID", (settings.getInt(getResources().getString(R.string.currentUserId), 0)));
                    newbookobject.put("Type", 1);
                    newbookobject.put("CategoryID", 0);
                    newbookobject.put("StartIndex", StartIndex);
                    newbookobject.put("EndIndex", EndIndex);
                    Log.e(LOG_TAG, newbookobject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", "Error: " + e.toString());
                }
            }

            if (!InternetConnectivity.isNetworkOnline(getActivity())) {
                showConnectionAlertDialog();
            } else {
                // The reply goes to postData, which appends the first page to the emptied list and
                // rebuilds the adapter.
                new PostingData(getActivity(), getResources().getString(R.string.GetBooksUrl), newbookobject.toString(), NewbookFragment.this, 1, "Success", false, "Failure", false).execute();
            }

            // Redraws the list as it stands, which is empty unless a reply has already arrived.
            if (customGridAdapter != null) {
                customGridAdapter.notifyDataSetChanged();
            }
            // Ends the pull-down indicator without waiting for the reply.
            mPullRefreshGridView.onRefreshComplete();

        }
    }

}
