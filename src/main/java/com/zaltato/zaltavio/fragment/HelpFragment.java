/*
 * Loads the frequently asked questions from the server and shows them in an expandable list.
 * onCreateView inflates the layout, and initView hides the list behind a spinner. When the device
 * is online a GettingData request with code 1 starts; otherwise the no-data text appears at once.
 * getData, the request's callback, parses the reply into the static Faqlist, binds an
 * EventsExpandableListViewAdaptor and swaps the spinner for the list. Each failure path swaps the
 * spinner for the no-data text instead.
 */
package com.zaltato.zaltavio.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.EventsExpandableListViewAdaptor;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.models.FaqModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends Fragment implements GettingDataResult {
    private View help_fragment;
    JSONObject jObj;
    TextView faq_header_title, noConnectionTxtv;
    ExpandableListView expListView;
    ProgressBar loading1;
    /**
     * Static and overwritten with each parsed item, so after a load it holds the last one.
     */
    public static FaqModel faqmodel;
    /**
     * Shared by every instance and cleared before each parse.
     */
    public static ArrayList<FaqModel> Faqlist = new ArrayList<FaqModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        help_fragment = inflater.inflate(R.layout.activity_faq, container, false);
        initView();
        // Offline, no request starts and getData never runs, so the spinner has to be hidden here.
        if (!InternetConnectivity.isNetworkOnline(getActivity())) {
            loading1.setVisibility(View.GONE);
            noConnectionTxtv.setText(getResources().getString(R.string.Toast_nodata));
            noConnectionTxtv.setVisibility(View.VISIBLE);
        } else {
            // The request code 1 passed here is the only one getData acts on.
            new GettingData(getActivity(), getResources().getString(R.string.GetFAQ), HelpFragment.this, 1, "Success", false, "Failure", false, false).execute();
        }
        return help_fragment;
    }

    /**
     * The list stays hidden and the spinner visible until getData decides what to show. The header
     * typeface is created from the asset each time the view is built.
     */
    private void initView() {
        faq_header_title = (TextView) help_fragment.findViewById(R.id.faq_header_title);
        expListView = (ExpandableListView) help_fragment.findViewById(R.id.lvExp);
        loading1 = (ProgressBar) help_fragment.findViewById(R.id.loading1);
        noConnectionTxtv = (TextView) help_fragment.findViewById(R.id.noconnection_txtv);
        expListView.setVisibility(View.GONE);
        loading1.setVisibility(View.VISIBLE);
        String fontPath = "fonts/GE_SS_Two_Light.ttf";
        Typeface typeFacelight = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        faq_header_title.setTypeface(typeFacelight);
    }


    @Override
    public void getData(int requestCode, boolean resultFlag, String data) {
        // The user has left the screen: there is nothing to show the reply on.
        if (getActivity() == null) {
            return;
        }
        if (resultFlag) {
            // Any other request code does nothing, leaving the spinner showing.
            switch (requestCode) {
                case 1:
                    // The sentinels "0", "-5" and "-6" show a toast, and the no-data text takes the
                    // spinner's place.
                    if (data.equals("0")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.Toast_nodata), Toast.LENGTH_LONG).show();
                        loading1.setVisibility(View.GONE);
                        noConnectionTxtv.setText(getResources().getString(R.string.Toast_nodata));
                        noConnectionTxtv.setVisibility(View.VISIBLE);
                    } else if (data.equals("-5")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
                        loading1.setVisibility(View.GONE);
                        noConnectionTxtv.setText(getResources().getString(R.string.Toast_nodata));
                        noConnectionTxtv.setVisibility(View.VISIBLE);
                    } else if (data.equals("-6")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.Toast_failinrequest), Toast.LENGTH_LONG).show();
                        loading1.setVisibility(View.GONE);
                        noConnectionTxtv.setText(getResources().getString(R.string.Toast_nodata));
                        noConnectionTxtv.setVisibility(View.VISIBLE);
                    } else if (data != null) {
                        try {
                            // Cleared before parsing, so a reply that fails part way leaves in
                            // Faqlist only the items read before the error, and they are not
                            // shown.
                            Faqlist.clear();
                            JSONArray jsonArr = new JSONArray(data);
                            if (jsonArr != null) {
                                if (jsonArr.length() > 0) {
                                    // Each object must carry Question, Answer, IsActive and ID.
                                    // Every item is added whatever its IsActive value.
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        jObj = jsonArr.getJSONObject(i);
                                        faqmodel = new FaqModel();
                                        faqmodel.setQuestion(jObj.getString("Question"));
                                        faqmodel.setAnswer(jObj.getString("Answer"));
                                        faqmodel.setIsActive(jObj.getBoolean("IsActive"));
                                        faqmodel.setID(jObj.getInt("ID"));
                                        Faqlist.add(faqmodel);
                                    }
                                    EventsExpandableListViewAdaptor adaptor = new EventsExpandableListViewAdaptor(getActivity(), Faqlist);
                                    expListView.setAdapter(adaptor);
                                    expListView.setVisibility(View.VISIBLE);
                                    loading1.setVisibility(View.GONE);
                                } else {
                                    loading1.setVisibility(View.GONE);
                                    noConnectionTxtv.setText(getResources().getString(R.string.Toast_nodata));
                                    noConnectionTxtv.setVisibility(View.VISIBLE);
                                    Log.e("faq empty list  ", "empty list");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading1.setVisibility(View.GONE);
                            noConnectionTxtv.setText(getResources().getString(R.string.Toast_nodata));
                            noConnectionTxtv.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                default:
                    break;
            }
        } else {
            // A failed request shows the no-data text without a toast, unlike the sentinel
            // replies.
            loading1.setVisibility(View.GONE);
            noConnectionTxtv.setText(getResources().getString(R.string.Toast_nodata));
            noConnectionTxtv.setVisibility(View.VISIBLE);
        }
    }
}
