/*
 * Hosts a two-tab writer report screen in which a segmented radio group swaps one container
 * between a profit fragment and a book fragment. The selected tab's text turns white and the other
 * tab's turns yellow. onCreate must set the layout, install the custom action bar and look up
 * views in that order before it attaches the listener and shows the profit fragment as the
 * default. onClick closes the screen for the report back view.
 */
package com.zaltato.zaltavio.view;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.SegmentedRadioGroup;
import com.zaltato.zaltavio.fragment.WriterFragment;
import com.zaltato.zaltavio.fragment.WriterprofitFragment;

public class WriterreportActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Assigned in setIds; they are null until onCreate runs.
     */
    Button bt_Writerprofit, bt_Writerbook;
    SegmentedRadioGroup segment_writer;

    private ActionBar actionBar;
    private ViewGroup actionBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writerreport);
        setActionBar();
        setIds();
        segment_writer.setOnCheckedChangeListener(this);
        // The profit tab is shown first, without waiting for a checked-change event.
        changeFragment(new WriterprofitFragment());
    }

    private void setActionBar() {
        // Inflated with no parent, so setCustomView supplies its layout params.
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_writerreport, null);
        actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
    }

    private void setIds() {
        bt_Writerprofit = (Button) findViewById(R.id.bt_Writerprofit);
        bt_Writerbook = (Button) findViewById(R.id.bt_Writerbook);
        segment_writer = (SegmentedRadioGroup) findViewById(R.id.segment_writer);
        // The font is read from the app's assets, and both tab buttons share the one Typeface.
        String fontPath = "fonts/GE_SS_Two_Light.ttf";
        Typeface typeFace = Typeface.createFromAsset(getAssets(), fontPath);
        bt_Writerbook.setTypeface(typeFace);
        bt_Writerprofit.setTypeface(typeFace);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Guards against events from any other radio group sharing this listener.
        if (group == segment_writer) {
            // A checked id that matches neither tab leaves the colours and the fragment unchanged.
            if (checkedId == R.id.bt_Writerbook) {
                bt_Writerbook.setTextColor(getResources().getColor(R.color.white));
                bt_Writerprofit.setTextColor(getResources().getColor(R.color.yellow));
                changeFragment(new WriterFragment());
            } else if (checkedId == R.id.bt_Writerprofit) {
                bt_Writerprofit.setTextColor(getResources().getColor(R.color.white));
                bt_Writerbook.setTextColor(getResources().getColor(R.color.yellow));
                changeFragment(new WriterprofitFragment());
            }
        }
    }

    /**
     * replace drops whatever fragment is in the container, so only one tab's fragment exists at a
     * time, always tagged "fragment".
     */
    private void changeFragment(Fragment targetFragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.switsh_fragment, targetFragment, "fragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Every other view id is ignored.
        switch (v.getId()) {
            case R.id.bt_reportback:
                finish();
                break;
        }
    }


}
