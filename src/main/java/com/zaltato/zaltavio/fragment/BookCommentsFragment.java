/*
 * Shows the comments on the current book and lets a logged-in user post one. onCreateView picks
 * the layout by the stored login flag. It then either requests the list from the server, or, when
 * the static bookcommentsmodel is still set from an earlier load, redraws the static
 * bookcommentslist without a request. getData parses the reply into that list and binds the
 * adapter; onClick posts a new comment, and postData on success requests the list again, which
 * lands back in getData. onDestroy clears bookcommentsmodel so the next instance fetches afresh,
 * while the list itself outlives each instance.
 */
package com.zaltato.zaltavio.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.CustomCommentlistAdapter;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.jsonparser.PostingData;
import com.zaltato.zaltavio.jsonparser.PostingDataResult;
import com.zaltato.zaltavio.models.BookCommentsModel;
import com.zaltato.zaltavio.view.BookDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCommentsFragment extends Fragment implements GettingDataResult,
        View.OnClickListener, PostingDataResult {
    private String LOG_TAG = "commentview";
    /**
     * Static and set to the last parsed comment; besides holding data it acts as the "list already
     * loaded" flag that onCreateView checks.
     */
    public static BookCommentsModel bookcommentsmodel;
    /**
     * Shared by every instance and cleared at the start of each successful parse, so a reload
     * replaces the items rather than appending to them.
     */
    public static ArrayList<BookCommentsModel> bookcommentslist = new ArrayList<BookCommentsModel>();
    View bookcomments;
    CustomCommentlistAdapter customlistcomment;
    ListView listcomments;
    JSONObject jObj, jObaddcomment;
    Button bt_Addcomments;
    EditText edt_Writecomment;
    String Writecomment;
    private ProgressDialog pDialog;
    RelativeLayout layoutcomment, relative_comment2;
    TextView txt_hintno_net;
    /**
     * Holds the login flag, the current book and user ids and the offline-mode flag, each keyed by
     * a string resource.
     */
    private SharedPreferences settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settings = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPreferancesFileName), Context.MODE_PRIVATE);
        // Visitors get a layout with no comment box, so only setidsvistor runs and
        // edt_Writecomment and bt_Addcomments stay null for them.
        if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
            bookcomments = inflater.inflate(R.layout.fragment_bookcomments, container, false);
            setIds();
        } else {
            bookcomments = inflater.inflate(R.layout.fragment_bookcommentvisitor, container, false);
            setidsvistor();
        }
        if (bookcommentsmodel == null) {
            if (!InternetConnectivity.isNetworkOnline(getActivity())) {
                showConnectionAlertDialog();
            } else {
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage(getResources().getString(R.string.loooding));
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(true);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.show();
                // The book id defaults to 0 when none is stored, giving a query ending in
                // "bookID=0". The reply arrives in getData with request code 1.
                new GettingData(getActivity(), getResources().getString(R.string.Get_bookcommentsUrl) + "bookID=" + settings.getInt(getResources().getString(R.string.currentBookId), 0),
                        this, 1, "Success", false, "Failure", false, false).execute();
            }
        } else {
            // Not shown: getData dismisses it when a post reloads the list.
            pDialog = new ProgressDialog(getActivity());
            drawViewcomments(bookcommentsmodel);
        }
        return bookcomments;
    }

    /**
     * Both layouts must contain R.id.list and R.id.txt_hintnonet, because getData and
     * drawViewcomments use those two whichever layout was inflated.
     */
    private void setIds() {
        edt_Writecomment = (EditText) bookcomments.findViewById(R.id.edt_Writecomment);
        bt_Addcomments = (Button) bookcomments.findViewById(R.id.bt_Addcomments);
        listcomments = (ListView) bookcomments.findViewById(R.id.list);
        layoutcomment = (RelativeLayout) bookcomments.findViewById(R.id.layoutcomment);
        relative_comment2 = (RelativeLayout) bookcomments.findViewById(R.id.relative_comment2);
        txt_hintno_net = (TextView) bookcomments.findViewById(R.id.txt_hintnonet);
        bt_Addcomments.setOnClickListener(this);
    }

    private void setidsvistor() {
        listcomments = (ListView) bookcomments.findViewById(R.id.list);
        txt_hintno_net = (TextView) bookcomments.findViewById(R.id.txt_hintnonet);
    }

    @Override
    public void getData(int requestCode, boolean resultFlag, String data) {
        // The screen has closed: a late reply must not refill the statics the next screen reads.
        if (getActivity() == null) {
            return;
        }
        if (resultFlag) {
            // Sentinel replies: "0" means the book has no comments, so the hint text replaces the
            // list; "-5" and "-6" only show a toast and leave the list as it was.
            if (data.equals("0")) {
                txt_hintno_net.setVisibility(View.VISIBLE);
                listcomments.setVisibility(View.GONE);
                pDialog.dismiss();
            } else if (data.equals("-5")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            } else if (data.equals("-6")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.Toast_failinrequest), Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            } else {
                if (data != null) {
                    try {
                        // Each array element becomes one model, built field by field. The nested
                        // DateObject has its day, month and year strings copied flat into the
                        // model. A missing key throws JSONException, which ends the loop with only
                        // the earlier items in the list.
                        bookcommentslist.clear();
                        JSONArray jsonArr = new JSONArray(data);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            jObj = jsonArr.getJSONObject(i);
                            bookcommentsmodel = new BookCommentsModel();
                            bookcommentsmodel.setName(jObj.getString("Name"));
                            bookcommentsmodel.setComment(jObj.getString("Comment"));
                            bookcommentsmodel.setImage(jObj.getString("Image"));
                            bookcommentsmodel.setIsLike(jObj.getBoolean("IsLike"));
                            bookcommentsmodel.setCommentDate(jObj.getString("CommentDate"));
                            bookcommentsmodel.setTitle(jObj.getString("Title"));
                            JSONObject subObj = jObj.getJSONObject("DateObject");
                            bookcommentsmodel.setDayString(subObj.getString("DayString"));
                            bookcommentsmodel.setDayNumber(subObj.getString("DayNumber"));
                            bookcommentsmodel.setMonthString(subObj.getString("MonthString"));
                            bookcommentsmodel.setYear(subObj.getString("Year"));
                            bookcommentslist.add(bookcommentsmodel);
                        }
                        // A new adapter is bound on every successful load rather than notifying
                        // the old one.
                        customlistcomment = new CustomCommentlistAdapter(getActivity(), R.layout.row_listcomments, bookcommentslist);
                        listcomments.setAdapter(customlistcomment);
                        pDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // A failed request opens the blocking offline dialog, the same path taken when the
            // screen starts with no connection.
            showConnectionAlertDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the model is cleared, which makes the next onCreateView refetch; bookcommentslist
        // keeps its old items until that fetch is parsed.
        bookcommentsmodel = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_Addcomments:
                Writecomment = edt_Writecomment.getText().toString();
                // A comment of only whitespace, such as "   ", trims to length 0 and is refused
                // with an error on the field, so no request is built.
                if (Writecomment.trim().length() == 0) {
                    edt_Writecomment.requestFocus();
                    edt_Writecomment.setError(getResources().getString(R.string.error_Nocomment));
                    return;
                }
                hideKeyboard();
                jObaddcomment = new JSONObject();
                try {
                    // Ids missing from storage are sent as 0. The comment text is sent as typed,
                    // untrimmed.
                    jObaddcomment.put("BookID", settings.getInt(getResources().getString(R.string.currentBookId), 0));
                    jObaddcomment.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
                    jObaddcomment.put("Comment", Writecomment);
                    Log.e(LOG_TAG, jObaddcomment.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Connectivity is checked only after the keyboard is hidden and the JSON is built,
                // so an offline tap hides the keyboard and keeps the text in the field.
                if (!InternetConnectivity.isNetworkOnline(getActivity())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
                } else {
                    new PostingData(getActivity(), getResources().getString(R.string.PostBookcommentUrl), jObaddcomment.toString(), BookCommentsFragment.this, 1, "Success", false, "Failure", false).execute();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void postData(int requestCode, boolean resultFlag, String response) {
        if (resultFlag) {
            // Only "1" counts as success. "-5" shows a toast and any other reply is ignored; in
            // both cases the typed text stays in place.
            if (response.equals("-5")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
            } else if (response.equals("1")) {
                txt_hintno_net.setVisibility(View.GONE);
                listcomments.setVisibility(View.VISIBLE);
                edt_Writecomment.setText("");
                if (!InternetConnectivity.isNetworkOnline(getActivity())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue), Toast.LENGTH_LONG).show();
                } else {
                    // This reload uses the eight-argument GettingData constructor, unlike the
                    // nine-argument one in onCreateView. Its reply still goes through getData,
                    // which rebuilds the list.
                    new GettingData(getActivity(), getResources().getString(R.string.Get_bookcommentsUrl) + "bookID=" + settings.getInt(getResources().getString(R.string.currentBookId), 0),
                            BookCommentsFragment.this, 1, "Success", false, "Failure", false).execute();
                }
                if (customlistcomment != null) {
                    customlistcomment.setNotifyOnChange(true);
                }
            }

        } else {
            // A failed post only shows a toast, and the typed comment stays in the field.
            Toast.makeText(getActivity(), getResources().getString(R.string.network_connectivity), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press one of its buttons. Try again
     * finishes the host and starts a fresh BookDetailActivity. Dismiss and offline both close
     * BookDetailActivity's static progress dialog and finish the host. The offline button is shown
     * only to logged-in users and stores the offline-mode flag as true.
     */
    private void showConnectionAlertDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_offlinemod);
        dialog.setCancelable(false);
        Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
        Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
        Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);
        if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
            bt_offline.setVisibility(View.VISIBLE);
        }
        bt_tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                startActivity(intent);
            }
        });
        bt_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                settings.edit().putBoolean(getResources().getString(R.string.Offlinemode), true).commit();

            }
        });
        dialog.show();
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if the user showed it explicitly. The window token
     * comes from whichever view currently has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reuses bookcommentslist from an earlier load, so the comments appear at once without a
     * request.
     */
    private void drawViewcomments(BookCommentsModel bookcommentsmodel) {
        customlistcomment = new CustomCommentlistAdapter(getActivity(), R.layout.row_listcomments, bookcommentslist);
        listcomments.setAdapter(customlistcomment);
    }
}
