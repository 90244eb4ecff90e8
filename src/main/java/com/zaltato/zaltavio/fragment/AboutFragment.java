/*
 * Shows an about screen whose image buttons each open a fixed web page in whatever app handles the
 * link. onCreateView inflates the layout and passes it to setFragmentIds. That method finds every
 * button and label, sets the light font on the four labels and registers the fragment itself as
 * the one click listener for all seven buttons. onClick then tells the buttons apart by view id
 * and starts an ACTION_VIEW intent for the matching page.
 */
package com.zaltato.zaltavio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.utils.Utils;

public class AboutFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view kept after inflation; setFragmentIds looks up all the widgets inside it.
     */
    private View about_fragment;
    TextView follow_kotob, through_seven, seven_follow, txt_describe;
    ImageButton bt_Facebook, bt_Twitter, bt_Youtube, bt_instgram, bt_Youtube_seven, bt_Facebook_seven, bt_Twitter_seven;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        about_fragment = inflater.inflate(R.layout.fragment_about, container, false);
        setFragmentIds(about_fragment);
        return about_fragment;
    }

    /**
     * Must run before the view is returned: the fields stay null until here, and a button with no
     * listener would do nothing when tapped. Each lookup casts to a fixed widget type, so an id
     * bound to a different widget in fragment_about would throw ClassCastException.
     */
    private void setFragmentIds(View v) {
        bt_Facebook = (ImageButton) v.findViewById(R.id.bt_Facebook);
        bt_Twitter = (ImageButton) v.findViewById(R.id.bt_Twitter);
        bt_Youtube = (ImageButton) v.findViewById(R.id.bt_Youtube);
        bt_instgram = (ImageButton) v.findViewById(R.id.bt_instgram);
        bt_Youtube_seven = (ImageButton) v.findViewById(R.id.bt_Youtube_seven);
        bt_Facebook_seven = (ImageButton) v.findViewById(R.id.bt_Facebook_seven);
        bt_Twitter_seven = (ImageButton) v.findViewById(R.id.bt_Twitter_seven);
        txt_describe = (TextView) v.findViewById(R.id.txt_describe);


        follow_kotob = (TextView) v.findViewById(R.id.follow_kotob);
        through_seven = (TextView) v.findViewById(R.id.through_seven);
        seven_follow = (TextView) v.findViewById(R.id.seven_follow);
        // Utils.LifhtFont is called once per label with the current activity, which is non-null
        // here because onCreateView runs while the fragment is attached.
        txt_describe.setTypeface(Utils.LifhtFont(getActivity()));
        follow_kotob.setTypeface(Utils.LifhtFont(getActivity()));
        through_seven.setTypeface(Utils.LifhtFont(getActivity()));
        seven_follow.setTypeface(Utils.LifhtFont(getActivity()));
        bt_Facebook.setOnClickListener(this);
        bt_Twitter.setOnClickListener(this);
        bt_Youtube.setOnClickListener(this);
        bt_instgram.setOnClickListener(this);
        bt_Youtube_seven.setOnClickListener(this);
        bt_Facebook_seven.setOnClickListener(this);
        bt_Twitter_seven.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view id not listed falls to default and nothing starts. startActivity throws
        // ActivityNotFoundException if no installed app can view the link.
        switch (v.getId()) {
            case R.id.bt_instgram:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/examplestore")));
                break;
            case R.id.bt_Youtube:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/examplestorepage")));
                break;
            case R.id.bt_Twitter:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/examplestore")));
                break;
            case R.id.bt_Facebook:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestorepage")));
                break;
            case R.id.bt_Twitter_seven:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplestudio")));
                break;
            case R.id.bt_Facebook_seven:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestudio")));
                break;
            case R.id.bt_Youtube_seven:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/examplestudio/featured")));
            default:
                break;
        }
    }
}
