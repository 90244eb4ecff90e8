/*
 * Builds the settings screen as one list split into titled sections, and turns a tap on a row into
 * starting another screen, opening the store page or sharing a link. onCreateView reads the author
 * flag from the app's preferences to decide whether the profile section gets a third row. The
 * click listener reads the same flag again to choose which position table to use, so the list and
 * the tables must change together. The private helper registers the Parse installation for push
 * with a user id, a logged-out flag and a fixed channel.
 */
package com.zaltato.zaltavio.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.SeparatedListAdapter;
import com.zaltato.zaltavio.view.ContactusActivity;
import com.zaltato.zaltavio.view.EditProfileActivity;
import com.zaltato.zaltavio.view.FaqActivity;
import com.zaltato.zaltavio.view.SettingActivity;
import com.zaltato.zaltavio.view.WriterreportActivity;

/**
 * The fragment's own onClick body is empty; row taps are handled by the item listener set on the
 * list in onCreateView.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

	private View parentView;

	/**
	 * Preferences file named by a string resource; read once when the list is built and again on
	 * every click for the author flag.
	 */
	private SharedPreferences settings;

	Button bt_PopupLogOut, bt_PopupCancel;

	private LayoutInflater infalter;
	private LinearLayout viewContainer;
	private LinearLayout dimmedPopupBKG;
	private View MemberPopupView;
	TextView txt_logouttitle, list_item_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.settings, container, false);
		// Must be loaded before the adapter is built, because the author check below and the click
		// listener both read it.
		settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);

		// Sections are added in display order, and each one puts a header row ahead of its items,
		// which is what shifts the click positions.
		SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity());

		// Authors get an extra "report" entry in the profile section
		if (settings.getBoolean(
				getResources().getString(R.string.userAuthor), false)) {
			// Author layout: header at 0, edit 1, report 2, choose 3, so the help header lands at
			// 4.
			adapter.addSection(
					getActivity().getResources().getString(
							R.string.profile_setting),
					new ArrayAdapter<String>(
							getActivity(),
							R.layout.list_item,
							new String[] {
									getActivity()
											.getResources()
											.getString(R.string.setting_edit),
									getActivity()
											.getResources()
											.getString(R.string.report_setting),
									getActivity()
											.getResources()
											.getString(R.string.setting_choose) }));
		} else {
			// Non-author layout has one fewer row: header 0, edit 1, choose 2, help header 3, so
			// every later position is one lower than for an author.
			adapter.addSection(
					getActivity().getResources().getString(
							R.string.profile_setting),
					new ArrayAdapter<String>(
							getActivity(),
							R.layout.list_item,
							new String[] {
									getActivity()
											.getResources()
											.getString(R.string.setting_edit),
									getActivity()
											.getResources()
											.getString(R.string.setting_choose) }));
		}

		adapter.addSection(
				getActivity().getResources().getString(R.string.help_setting),
				new ArrayAdapter<String>(getActivity(), R.layout.list_item,
						new String[] {
								getActivity().getResources().getString(
										R.string.faq_setting),
								getActivity().getResources().getString(
										R.string.contact_setting), }));

		// With the author's three profile rows this header sits at 7 and its rows at 8 and 9;
		// otherwise they sit at 6, 7 and 8.
		adapter.addSection(
				getActivity().getResources().getString(
						R.string.hal_a3gabk_setting),
				new ArrayAdapter<String>(getActivity(), R.layout.list_item,
						new String[] {
								getActivity().getResources().getString(
										R.string.taqeem_setting),
								getActivity().getResources().getString(
										R.string.share_setting) }));

		final ListView list = (ListView) parentView.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions include the section headers of the separated list
				if (settings.getBoolean(
						getResources().getString(R.string.userAuthor), false)) {
					// Table for the author layout; the header positions 0, 4 and 7 have no case,
					// so tapping a header does nothing.
					switch (position) {

					case 1:
						Intent editprofile = new Intent(getActivity(),
								EditProfileActivity.class);
						startActivity(editprofile);
						break;

					case 2:
						Intent writer_report = new Intent(getActivity(),
								WriterreportActivity.class);
						startActivity(writer_report);
						break;

					case 3:
						Intent setting = new Intent(getActivity(),
								SettingActivity.class);
						startActivity(setting);
						break;

					// 5 and 6 are the two help rows that follow the help header at 4.
					case 5:
						Intent openfaq = new Intent(getActivity(),
								FaqActivity.class);
						startActivity(openfaq);
						break;

					case 6:

						Intent contactus = new Intent(getActivity(),
								ContactusActivity.class);
						startActivity(contactus);
						break;

					case 8:

						// The market URI asks an installed store app to show this package's page.
						// If nothing can handle it, startActivity throws
						// ActivityNotFoundException, and a short toast is shown instead of the app
						// crashing.
						try {
							getActivity()
									.startActivity(
											new Intent(
													Intent.ACTION_VIEW,
													Uri.parse("market://details?id="
															+ getActivity()
																	.getPackageName())));
						} catch (ActivityNotFoundException anfe) {
							Toast.makeText(getActivity(),"No Play Store installed on device",
									Toast.LENGTH_SHORT).show();
						}
						break;

					case 9:

						// Plain-text share with a fixed subject and store link; the chooser lets
						// the user pick the receiving app each time.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT,"Wonderful search engine");
						intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.zaltato.zaltavio");
						startActivity(Intent.createChooser(intent, "Share with"));

						break;
					}
				} else {
					// Non-author table; the headers at 0, 3 and 6 have no case, so a tap there
					// does nothing.
					switch (position) {

					case 1:
						Intent editprofile = new Intent(getActivity(),
								EditProfileActivity.class);
						startActivity(editprofile);
						break;

					case 2:
						Intent setting = new Intent(getActivity(),
								SettingActivity.class);
						startActivity(setting);
						break;

					case 4:
						Intent openfaq = new Intent(getActivity(),
								FaqActivity.class);
						startActivity(openfaq);
						break;

					case 5:

						Intent contactus = new Intent(getActivity(),
								ContactusActivity.class);
						startActivity(contactus);
						break;

					case 7:

						// Same store-page launch and toast fallback as the author's position 8.
						try {
							getActivity()
									.startActivity(
											new Intent(
													Intent.ACTION_VIEW,
													Uri.parse("market://details?id="
															+ getActivity()
																	.getPackageName())));
						} catch (ActivityNotFoundException anfe) {
							Toast.makeText(getActivity(),"No Play Store installed on device",
									Toast.LENGTH_SHORT).show();
						}
						break;

					case 8:

						// Same share intent as the author's position 9.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT,"Wonderful search engine");
						intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.zaltato.zaltavio");
						startActivity(Intent.createChooser(intent, "Share with"));

						break;
					}
				}
			}
		});

		return parentView;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Initialises Parse with the given application id and client key, then stores the user id and
	 * isLogin false on the current installation. It saves synchronously, where a ParseException is
	 * only printed, then saves again in the background with an empty callback. Finally it
	 * subscribes to a fixed push channel.
	 */
	private void inializeAppPushNotifiaction(int userID) {
		Parse.initialize(getActivity(),
				"YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		ParseInstallation.getCurrentInstallation().put("userID", userID);
		ParseInstallation.getCurrentInstallation().put("isLogin", false);
		try {
			ParseInstallation.getCurrentInstallation().save();
		} catch (ParseException e2) {
			e2.printStackTrace();
		}

		ParseInstallation.getCurrentInstallation().saveInBackground(
				new SaveCallback() {

					@Override
					public void done(ParseException e) {
					}
				});
		ParsePush.subscribeInBackground("Giants");

	}

}
