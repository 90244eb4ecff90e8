/*
 * Runs the app's main screen: one fragment container whose content changeFragment swaps, a
 * right-side navigation drawer whose entries depend on the stored login flag, and a custom action
 * bar whose title image and search and refresh buttons are set again after most swaps. Most state
 * lives in a private SharedPreferences file. Per-screen first-open flags gate one-time
 * HintActivity screens, an offline-mode flag forces the library screen on create or resume, and
 * stored library and wishlist counts feed the drawer labels. Tapping the menu button starts two
 * GettingData requests whose replies return through getData with request codes 1 and 7; both
 * handlers save what they parse and rebuild the drawer. Logout goes through an inflated
 * confirmation popup whose buttons route back into onClick.
 */
package com.zaltato.zaltavio.view;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.NavDrawerListAdapter;
import com.zaltato.zaltavio.database.DataBaseController;
import com.zaltato.zaltavio.fragment.AboutFragment;
import com.zaltato.zaltavio.fragment.AllbookFragment;
import com.zaltato.zaltavio.fragment.FreebookFragment;
import com.zaltato.zaltavio.fragment.HelpFragment;
import com.zaltato.zaltavio.fragment.HomeFragment;
import com.zaltato.zaltavio.fragment.InWishlistFragment;
import com.zaltato.zaltavio.fragment.MyLibraryFragment;
import com.zaltato.zaltavio.fragment.SettingsFragment;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.jsonparser.OfflineMode;
import com.zaltato.zaltavio.models.MenuItemModel;
import com.zaltato.zaltavio.models.NotificationModel;
import com.zaltato.zaltavio.utils.DownloadQueue;
import com.zaltato.zaltavio.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GettingDataResult lets GettingData hand finished responses to getData. OfflineMode lets other
 * code ask this activity, through offlinmode, to show a fragment with a matching action bar.
 */
public class MenuActivity extends FragmentActivity implements OnClickListener, GettingDataResult, OfflineMode {
	/**
	 * Set on each drawer build from the stored userLogged flag. It picks which position-to-screen
	 * mapping isLoginMenuListener applies, so it must stay in step with the list the adapter
	 * shows.
	 */
	boolean isLogin = false;
	/**
	 * Parsed from the request-code-1 reply in getData and saved to settings right away, so the
	 * drawer labels read them back from settings rather than from these fields.
	 */
	int librarynuberbook;
	int wishlistnumber;
	private MenuActivity mContext;
	private SharedPreferences settings;
	private DrawerLayout drawerLayout;
	private ListView listViewDrawer;
	private LinearLayout dimmedPopupBKG;
	/**
	 * Assigned only when the logout popup is shown. Hiding the popup uses whatever container was
	 * stored by the last show.
	 */
	private LinearLayout viewContainer;
	private View MemberPopupView;
	private LayoutInflater infalter;
	Button bt_PopupLogOut, bt_PopupCancel;
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	private TextView viewTitle;
	ImageButton search_title;
	ImageButton bt_refreshicon;
	/**
	 * Cleared and refilled on each request-code-7 reply, then handed whole to the database insert.
	 */
	public ArrayList<NotificationModel> notificationlist = new ArrayList<NotificationModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The single preferences file behind every flag, count and user id this activity reads or
		// writes.
		settings = getSharedPreferences(getResources().getString(R.string.SharedPreferancesFileName),
		Context.MODE_PRIVATE);
		mContext = MenuActivity.this;
		// The flag defaults to true, so a fresh install shows hint 1 once. It is committed as
		// false right away, so later creates skip the hint.
		if (settings.getBoolean(getResources().getString(R.string.FirstOpenFlag), true)) {
			Intent hint = new Intent(mContext, HintActivity.class);
			hint.putExtra("hint_image", 1);
			startActivity(hint);
			settings.edit().putBoolean(getResources().getString(R.string.FirstOpenFlag), false).commit();

		}

		// Must run before the branch below, because both paths use actionBar and actionBarLayout.
		setActionBar();

		// The offline flag is set outside this class. It is consumed here and cleared, so the next
		// create opens Home unless something sets the flag again.
		if (settings.getBoolean(getResources().getString(R.string.Offlinemode), false)) {
			changeFragment(new MyLibraryFragment());
			actionBar.setCustomView(actionBarLayout);
			viewTitle = (TextView) findViewById(R.id.viewTitlehome);
			viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mylibrarylogo));
			// The custom action-bar view is attached to the window, so the activity's findViewById
			// reaches the buttons inside it.
			search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
			search_title.setVisibility(View.INVISIBLE);
			// In this branch the refresh button is looked up, but its visibility is left as the
			// layout defines it.
			bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
			settings.edit().putBoolean(getResources().getString(R.string.Offlinemode), false).commit();

		} else {
			changeFragment(new HomeFragment());
			search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
			search_title.setVisibility(View.VISIBLE);
			bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
			bt_refreshicon.setVisibility(View.INVISIBLE);

		}
		// Built last so the drawer labels use the counts already stored in settings.
		inializeNavigationDrawer();
	}

	private void inializeNavigationDrawer() {
		isLogin = false;
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		listViewDrawer = (ListView) findViewById(R.id.drawerList);
		// A transparent scrim keeps the content behind an open drawer from being darkened.
		drawerLayout.setScrimColor(Color.TRANSPARENT);

		ArrayList<MenuItemModel> MenuList = new ArrayList<MenuItemModel>();
		MenuItemModel modelHome = new MenuItemModel(getResources().getString(R.string.home), true);
		MenuItemModel modelAllBook = new MenuItemModel(getResources().getString(R.string.all_book), true);
		MenuItemModel modelFreeBook = new MenuItemModel(getResources().getString(R.string.free_book), true);
		// The label is the screen name followed by the stored count in parentheses; the count
		// shows 0 until a count reply has been saved.
		MenuItemModel modelMyBook = new MenuItemModel(getResources().getString(R.string.my_book) + "\t(" + settings.getInt(getResources().getString(R.string.currentlibrarynumber), 0) + " كتاب)", true);
		MenuItemModel modelInWishList = new MenuItemModel(getResources().getString(R.string.in_wishlist) + "\t(" + settings.getInt(getResources().getString(R.string.currentwushlistnumber), 0) + " كتاب)", true);
		MenuItemModel modelSetting = new MenuItemModel(getResources().getString(R.string.setting), true);
		MenuItemModel modelLoginvisitor = new MenuItemModel(getResources().getString(R.string.loginvistor), false);
		MenuItemModel modelAboutApp = new MenuItemModel(getResources().getString(R.string.about_app), false);
		MenuItemModel modelhelpapp = new MenuItemModel(getResources().getString(R.string.help_app), false);
		MenuItemModel modellogoutapp = new MenuItemModel(getResources().getString(R.string.logout_app), false);

		// Positions in this list must match the switch cases in isLoginMenuListener. Logged in: 0
		// user, 1 home, 2 all books, 3 free books, 4 library, 5 wishlist, 6 settings, 7 help, 8
		// about, 9 logout. Guest: 0 home, 1 all books, 2 free books, 3 help, 4 about, 5 login. So
		// position 3 opens Help for a guest but Free books for a logged-in user.
		if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
			isLogin = true;
			// Java evaluates the fallback argument before getString runs, so
			// LoginActivity.userbasicinfo is read even when a stored name exists.
			MenuItemModel modelUser = new MenuItemModel(settings.getString(getResources().getString(R.string.currentUserName), LoginActivity.userbasicinfo.getName()), true);
			MenuList.add(modelUser);
			MenuList.add(modelHome);
			MenuList.add(modelAllBook);
			MenuList.add(modelFreeBook);
			MenuList.add(modelMyBook);
			MenuList.add(modelInWishList);
			MenuList.add(modelSetting);
			MenuList.add(modelhelpapp);
			MenuList.add(modelAboutApp);
			MenuList.add(modellogoutapp);
		} else {
			isLogin = false;
			MenuList.add(modelHome);
			MenuList.add(modelAllBook);
			MenuList.add(modelFreeBook);
			MenuList.add(modelhelpapp);
			MenuList.add(modelAboutApp);
			MenuList.add(modelLoginvisitor);
		}

		NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(), MenuList, isLogin);
		listViewDrawer.setAdapter(adapter);
		// A new listener replaces the old one on each rebuild. It reads the isLogin field at tap
		// time, so a tap always uses the mapping of the latest build.
		listViewDrawer.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				isLoginMenuListener(isLogin, position);

			}
		});
	}

	/**
	 * Turns a drawer position into a screen change. Each screen case closes the drawer, swaps the
	 * fragment, sets the title image, and shows the search button or the refresh button to fit
	 * that screen.
	 */
	private void isLoginMenuListener(boolean isLogin, int position) {
		if (isLogin) {

			// Looks up the dim background here so that case 9 can show the logout popup; only this
			// logged-in branch can reach logout.
			setIds();
			switch (position) {
			case 0: // //////////////////////////////////user
				drawerLayout.closeDrawers();
				// Opening the notification screen resets the unread notification count to 0.
				Utils.setnewNotifcount(MenuActivity.this, 0);
				Intent open_notification = new Intent(MenuActivity.this, NotificationActivity.class);
				open_notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(open_notification);
				break;
			case 1: // //////////////////////////////////home
				drawerLayout.closeDrawers();
				changeFragment(new HomeFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.hometitle));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.VISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.INVISIBLE);
				break;
			case 2: // //////////////////////////////All book

				// The same one-time hint pattern as in onCreate: each screen has its own
				// first-open flag, and the hint_image extra tells HintActivity which hint to show.
				if (settings.getBoolean(getResources().getString(R.string.FirstOpenallbook), true)) {
					Intent hint = new Intent(mContext, HintActivity.class);
					hint.putExtra("hint_image", 2);
					startActivity(hint);
					settings.edit().putBoolean(getResources().getString(R.string.FirstOpenallbook), false).commit();

				}
				drawerLayout.closeDrawers();
				changeFragment(new AllbookFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.allbooktitle));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.VISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.INVISIBLE);
				break;
			case 3: // //////////////////////////////Free book

				if (settings.getBoolean(getResources().getString(R.string.FirstOpenfreebook), true)) {
					Intent hint_free = new Intent(mContext, HintActivity.class);
					hint_free.putExtra("hint_image", 3);
					startActivity(hint_free);
					settings.edit().putBoolean(getResources().getString(R.string.FirstOpenfreebook), false).commit();

				}
				drawerLayout.closeDrawers();
				changeFragment(new FreebookFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.freebooktitle));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.VISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.INVISIBLE);
				break;
			// My library is the only drawer screen that shows the refresh button; onClick handles
			// that button by loading a fresh MyLibraryFragment.
			case 4: // //////////////////////////////My book
				if (settings.getBoolean(getResources().getString(R.string.FirstOpenmylibrary), true)) {
					Intent hint_mylibrary = new Intent(mContext, HintActivity.class);
					hint_mylibrary.putExtra("hint_image", 4);
					startActivity(hint_mylibrary);
					settings.edit().putBoolean(getResources().getString(R.string.FirstOpenmylibrary), false).commit();

				}
				drawerLayout.closeDrawers();
				changeFragment(new MyLibraryFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mylibrarylogo));

				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.INVISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.VISIBLE);
				break;

			case 5: // //////////////////////////////In wish list
				drawerLayout.closeDrawers();
				changeFragment(new InWishlistFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mywishlistlogo));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.VISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.INVISIBLE);
				break;
			case 6: // //////////////////////////////Setting
				// The settings hint appears only when the userAuthor flag is set. For other users
				// the first-open flag stays true and no hint is shown.
				if (settings.getBoolean(getResources().getString(R.string.userAuthor), false)) {
					if (settings.getBoolean(getResources().getString(R.string.FirstOpensetting), true)) {
						Intent hint_mysetting = new Intent(mContext, HintActivity.class);
						hint_mysetting.putExtra("hint_image", 5);
						startActivity(hint_mysetting);
						settings.edit().putBoolean(getResources().getString(R.string.FirstOpensetting), false).commit();
					}
				}
				drawerLayout.closeDrawers();
				changeFragment(new SettingsFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mysettinglogo));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.INVISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.INVISIBLE);
				break;

			case 7: // //////////////////////////////Help
				drawerLayout.closeDrawers();
				changeFragment(new HelpFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.faq));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.INVISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.INVISIBLE);
				break;
			case 8: // //////////////////////////////About
				drawerLayout.closeDrawers();
				changeFragment(new AboutFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.about));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.INVISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.INVISIBLE);
				break;

			// Logout does not happen here. It only opens the confirmation popup; the popup's
			// buttons finish the work in onClick.
			case 9: // //////////////////////////////LogOut
				drawerLayout.closeDrawers();
				handleLogOutPopupView(false);
				break;

			}
		} else {
			// Guest mapping, matching the six-item list built in inializeNavigationDrawer.
			switch (position) {
			case 0:
				drawerLayout.closeDrawers();
				changeFragment(new HomeFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.hometitle));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.VISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.INVISIBLE);
				break;
			case 1:
				if (settings.getBoolean(getResources().getString(R.string.FirstOpenallbook), true)) {
					Intent hint = new Intent(mContext, HintActivity.class);
					hint.putExtra("hint_image", 2);
					startActivity(hint);
					settings.edit().putBoolean(getResources().getString(R.string.FirstOpenallbook), false).commit();

				}
				drawerLayout.closeDrawers();
				changeFragment(new AllbookFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.allbooktitle));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.VISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.INVISIBLE);
				break;
 			case 2:
				if (settings.getBoolean(getResources().getString(R.string.FirstOpenfreebook), true)) {
					Intent hint_free = new Intent(mContext, HintActivity.class);
					hint_free.putExtra("hint_image", 3);
					startActivity(hint_free);
					settings.edit().putBoolean(getResources().getString(R.string.FirstOpenfreebook), false).commit();

				}
				drawerLayout.closeDrawers();
				changeFragment(new FreebookFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.freebooktitle));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.VISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.INVISIBLE);
				break;
			case 3:
				drawerLayout.closeDrawers();
				changeFragment(new HelpFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.faq));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.INVISIBLE);
				break;

			case 4:
				drawerLayout.closeDrawers();
				changeFragment(new AboutFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.about));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.INVISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
				bt_refreshicon.setVisibility(View.INVISIBLE);
				break;
			// The login entry starts IntroScreen with CLEAR_TOP and finishes this activity, so
			// Back from the intro does not return here.
			case 5:
				Intent intro = new Intent(getApplicationContext(), IntroScreen.class);
				intro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intro);
				finish();
				break;
			}

		}

	}

	/**
	 * Called during logout with the user id read before it is zeroed. It writes that id and
	 * isLogin=false onto the current Parse installation, saves it, and subscribes the installation
	 * to a push channel.
	 */
	private void inializeAppPushNotifiaction(int userID) {
		// Parse must be initialised before getCurrentInstallation is used below.
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

		ParseInstallation.getCurrentInstallation().put("userID", userID);
		ParseInstallation.getCurrentInstallation().put("isLogin", false);
		try {
			// save() blocks until the server replies. A failure is only printed, and the
			// background save below runs either way with an empty callback.
			ParseInstallation.getCurrentInstallation().save();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException e) {
			}
		});

		// Subscribes the current installation to the fixed channel "Giants".
		ParsePush.subscribeInBackground("Giants");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (settings.getBoolean(getResources().getString(R.string.Offlinemode), false)) {
			changeFragment(new MyLibraryFragment());
			actionBar.setCustomView(actionBarLayout);
			viewTitle = (TextView) findViewById(R.id.viewTitlehome);
			viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mylibrarylogo));
			search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
			search_title.setVisibility(View.INVISIBLE);
			bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
			settings.edit().putBoolean(getResources().getString(R.string.Offlinemode), false).commit();

		}

	}

	/**
	 * true hides the popup with the slide_up animation and rebuilds the drawer when the animation
	 * ends. false inflates the logout layout into the main container and slides it in. The false
	 * path needs dimmedPopupBKG from setIds; the true path needs viewContainer from an earlier
	 * false call.
	 */
	private void handleLogOutPopupView(boolean DialogViewVisible) {

		if (DialogViewVisible) {
			// Sets an exit animation. onAnimationEnd() dismisses the dialog.

			Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
			exitAnimation.reset();
			viewContainer.clearAnimation();
			viewContainer.startAnimation(exitAnimation);

			// The listener is attached after startAnimation, and only onAnimationEnd does work, so
			// the cleanup still runs when the animation finishes.
			exitAnimation.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					viewContainer.removeAllViews();
					dimmedPopupBKG.setVisibility(View.GONE);
					inializeNavigationDrawer();
				}
			});
		} else {

			infalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root, the layout_* attributes on the inflated layout's root are ignored;
			// the container's gravity centres it instead.
			MemberPopupView = infalter.inflate(R.layout.dialog_user_logout, (ViewGroup) null, false);

			dimmedPopupBKG.setVisibility(View.VISIBLE);
			viewContainer = (LinearLayout) findViewById(R.id.viewContainermain);
			viewContainer.removeAllViews();
			viewContainer.setGravity(Gravity.CENTER);
			viewContainer.addView(MemberPopupView);

			Animation enterAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
			enterAnimation.reset();
			viewContainer.clearAnimation();
			viewContainer.startAnimation(enterAnimation);
			bt_PopupLogOut = (Button) MemberPopupView.findViewById(R.id.bt_PopupLogOut);
			bt_PopupCancel = (Button) MemberPopupView.findViewById(R.id.bt_PopupCancel);
			// Both popup buttons go to this activity's onClick, where their ids select logout or
			// cancel.
			bt_PopupLogOut.setOnClickListener(this);
			bt_PopupCancel.setOnClickListener(this);

		}
	}

	private void setIds() {

		dimmedPopupBKG = (LinearLayout) findViewById(R.id.dimmedPopupBKGmain);
	}

	/**
	 * Inflates the custom action-bar layout once. Later screen changes reuse this same instance
	 * with setCustomView.
	 */
	private void setActionBar() {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_home_screen, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.title_bar_right_menu:
			// The notification request is sent before the connectivity check, so it goes out even
			// when offline.
			notificationService();
			if (!InternetConnectivity.isNetworkOnline(MenuActivity.this)) {
				showConnectionAlertDialog();
			} else {

				// The URL is the GetBooksCount base string plus the stored user id, defaulting to
				// 0. The reply arrives in getData under request code 1.
				new GettingData(mContext, getResources().getString(R.string.GetBooksCount) + "userID=" + settings.getInt(getResources().getString(R.string.currentUserId),
				0), MenuActivity.this, 1, "Success", false,
				"Failure", false, false).execute();
			}
			// Toggles the drawer on the right edge. The one-time menu hint is shown only to
			// logged-in users when the drawer opens.
			if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.openDrawer(Gravity.RIGHT);
				if (isLogin) {
					if (settings.getBoolean(getResources().getString(R.string.FirstOpenmenu), true)) {
						Intent hint = new Intent(mContext, HintActivity.class);
						hint.putExtra("hint_image", 6);
						startActivity(hint);
						settings.edit().putBoolean(getResources().getString(R.string.FirstOpenmenu), false).commit();

					}
				}
			} else {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}
			break;
		
		case  R.id.bt_Searchicon:
			Intent opensearch = new Intent(getApplicationContext(), SearchActivity.class);
			startActivity(opensearch);
			break;
		case R.id.bt_refreshicon:
			changeFragment(new MyLibraryFragment());
			break;
		case R.id.bt_PopupLogOut:
			// Logout needs a connection. Offline, the connection dialog is shown and the stored
			// login state is left as it was.
			if (InternetConnectivity.isNetworkOnline(this)) {
				DownloadQueue.logOutDownload(MenuActivity.this);
				// The id must be read here, before the next lines zero it, or the push
				// installation would get 0.
				inializeAppPushNotifiaction(settings.getInt(getResources().getString(R.string.currentUserId), 0));
				Log.e("user idlog",""+settings.getInt(getResources().getString(R.string.currentUserId), 0));
				
				settings.edit().putInt(getResources().getString(R.string.currentUserId), 0).commit();
				settings.edit().putBoolean(getResources().getString(R.string.userLogged), false).commit();
				// Starts the popup exit animation, then opens IntroScreen with CLEAR_TOP and
				// finishes this activity.
				handleLogOutPopupView(true);
				Intent backtointro = new Intent(MenuActivity.this, IntroScreen.class);
				backtointro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(backtointro);
				finish();

			} else {
				showConnectionAlertDialog();
			}
			break;
		case R.id.bt_PopupCancel:
			handleLogOutPopupView(true);
			break;
		}
	}

	/**
	 * Replaces whatever sits in main_fragment, under the tag "fragment", with a fade. Nothing is
	 * added to the back stack, so Back is handled by onBackPressed rather than by popping
	 * fragments.
	 */
	public void changeFragment(Fragment targetFragment) {

		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, targetFragment, "fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

	@Override
	public void onBackPressed() {

		if (!settings.getBoolean(getResources().getString(R.string.userLogged), false))
		{
			finish();
			startActivity(new Intent(this, IntroScreen.class));
		}
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		if (currentFragment instanceof HomeFragment) {
			Log.v("Fragment", "HomeFragment");
			finish();

		} else if (currentFragment instanceof MyLibraryFragment) {
			Log.v("Fragment", "else   HomeFragment");

			changeFragment(new HomeFragment());

			actionBar.setCustomView(actionBarLayout);
			viewTitle = (TextView) findViewById(R.id.viewTitlehome);
			viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.hometitle));
			search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
			search_title.setVisibility(View.VISIBLE);
			bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
			bt_refreshicon.setVisibility(View.INVISIBLE);
		} else {
			Log.v("Fragment", "else   HomeFragment");
			changeFragment(new HomeFragment());
			actionBar.setCustomView(actionBarLayout);
			viewTitle = (TextView) findViewById(R.id.viewTitlehome);
			viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.hometitle));
			search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
			search_title.setVisibility(View.VISIBLE);
			bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
			bt_refreshicon.setVisibility(View.INVISIBLE);

		}

	}

	@Override
	public void getData(int requestCode, boolean resultFlag, String data) {
		switch (requestCode) {
		case 1:
			if (resultFlag) {
				// The replies "0" and "-5" show a server-error toast and "-6" shows a
				// request-failed toast; any other reply is parsed as a JSON array.
				if (data.equals("0")) {
					Toast.makeText(MenuActivity.this, getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
					return;
				} else if (data.equals("-5")) {
					Toast.makeText(MenuActivity.this, getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
					return;
				} else if (data.equals("-6")) {
					Toast.makeText(MenuActivity.this, getResources().getString(R.string.Toast_failinrequest), Toast.LENGTH_LONG).show();
					return;
				}
				try {
					// Index 0 is the library count and index 1 the wishlist count. "[3,5]" stores
					// 3 and 5, and the rebuilt drawer shows them in its labels. "[]" stores
					// nothing. "[3]" throws at getInt(1) before either commit, so nothing is
					// saved.
					JSONArray jsonArr = new JSONArray(data);
					for (int i = 0; i < jsonArr.length(); i++) {
						librarynuberbook = jsonArr.getInt(0);
						Log.e("sdff",""+librarynuberbook);
						wishlistnumber = jsonArr.getInt(1);
						settings.edit().putInt(getResources().getString(R.string.currentlibrarynumber), librarynuberbook).commit();
						settings.edit().putInt(getResources().getString(R.string.currentwushlistnumber), wishlistnumber).commit();
						inializeNavigationDrawer();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// A failed request offers the retry, exit and offline choices instead of a toast.
				showConnectionAlertDialog();
			}
			break;
		case 7:
			// A null reply or one of the error strings is ignored here without a message.
			if (data != null && !data.equals("0") && !data.equals("-5") && !data.equals("-6")) {

				try {
					notificationlist.clear();
					JSONArray jsonArr = new JSONArray(data);
					if (jsonArr.length() != 0) {
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jObj = jsonArr.getJSONObject(i);
							NotificationModel notification_model = new NotificationModel();
							notification_model.setMessage(jObj.getString("Message"));
							// The user id comes from Utils, not from the reply.
							notification_model.setUserID(Utils.getUserID(this));
							notification_model.setPushNotificationID(jObj.getInt("PushNotificationID"));
							notification_model.setLink(jObj.get("Link"));
							String newDATE = Utils.convertDate(jObj.getString("PushDate"));
							notification_model.setPushDate(newDATE);
							notification_model.setStatus(jObj.getInt("Status"));
							notificationlist.add(notification_model);
							// Called for each item, so after the loop the stored id is that of the
							// array's last element, which notificationService sends as pushID next
							// time.
							Utils.setLastPushID(this, notification_model.getPushNotificationID());
						}

						// The unread count grows by the number of items: stored 2 plus a
						// three-item reply gives 5. An empty array changes nothing.
						int savedCount = Utils.getNewNotifiCount(this) + jsonArr.length();

						DataBaseController db = new DataBaseController(this);
						db.insertNotificationList(notificationlist);

						Utils.setnewNotifcount(this, savedCount);
						inializeNavigationDrawer();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		}
	}

	@Override
	public void offlinmode(Fragment targetFragment) {

		changeFragment(targetFragment);
		if (targetFragment instanceof HomeFragment) {
			actionBar.setCustomView(actionBarLayout);
			viewTitle = (TextView) findViewById(R.id.viewTitlehome);
			viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.hometitle));
			search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
			search_title.setVisibility(View.VISIBLE);
			bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
			bt_refreshicon.setVisibility(View.INVISIBLE);

		} else if (targetFragment instanceof MyLibraryFragment) {
			actionBar.setCustomView(actionBarLayout);
			viewTitle = (TextView) findViewById(R.id.viewTitlehome);
			viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mylibrarylogo));
			search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
			search_title.setVisibility(View.INVISIBLE);
			bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);

		} else if (targetFragment instanceof AllbookFragment) {
			actionBar.setCustomView(actionBarLayout);
			viewTitle = (TextView) findViewById(R.id.viewTitlehome);
			viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.allbooktitle));

			search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
			search_title.setVisibility(View.VISIBLE);
			bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
			bt_refreshicon.setVisibility(View.INVISIBLE);
		} else if (targetFragment instanceof FreebookFragment) {
			actionBar.setCustomView(actionBarLayout);
			viewTitle = (TextView) findViewById(R.id.viewTitlehome);
			viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.freebooktitle));
			search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
			search_title.setVisibility(View.VISIBLE);
			bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
			bt_refreshicon.setVisibility(View.INVISIBLE);

		} else if (targetFragment instanceof InWishlistFragment) {
			actionBar.setCustomView(actionBarLayout);
			viewTitle = (TextView) findViewById(R.id.viewTitlehome);
			viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mywishlistlogo));
			search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
			search_title.setVisibility(View.VISIBLE);
			bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);
			bt_refreshicon.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * The dialog cannot be cancelled, so the user must pick a button. The offline button is made
	 * visible only for logged-in users; otherwise the layout decides its visibility.
	 */
	private void showConnectionAlertDialog() {
		final Dialog dialog = new Dialog(MenuActivity.this);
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
				// Retry closes the dialog and loads a new HomeFragment.
				changeFragment(new HomeFragment());
			}
		});

		bt_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exit finishes the whole activity.
				finish();
			}
		});
		bt_offline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Offline mode shows My library with its action bar, the same as the drawer's
				// library entry.
				changeFragment(new MyLibraryFragment());
				actionBar.setCustomView(actionBarLayout);
				viewTitle = (TextView) findViewById(R.id.viewTitlehome);
				viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mylibrarylogo));
				search_title = (ImageButton) findViewById(R.id.bt_Searchicon);
				search_title.setVisibility(View.INVISIBLE);
				bt_refreshicon = (ImageButton) findViewById(R.id.bt_refreshicon);

			}
		});

		dialog.show();

	}

	/**
	 * Asks for notifications after the last stored push id for the current user. The reply arrives
	 * in getData under request code 7, which advances that id.
	 */
	private void notificationService() {
		String link = getResources().getString(R.string.GetPushNotification) + "pushID=" + Utils.getLastPushID(this) + "&&userID=" + Utils.getUserID(this);
		new GettingData(this, link, MenuActivity.this, 7, "Success", false, "Failure", false, false).execute();

	}
	/**
	 * Uses a fixed file in the external storage root. If the file is missing, it is only created
	 * empty. If it exists, it is opened without append, so its contents are replaced by one
	 * greeting line. Two calls in a row therefore first create the file, then fill it.
	 */
	public void writefile()
	{
		File myFile;
		 File Dir=Environment.getExternalStorageDirectory(); 
		 myFile = new File( Dir,"ZaltavioLog.txt");
		 FileOutputStream fostream;
		 
		if (myFile.exists()){
			 try {
				         fostream=new FileOutputStream(myFile) ;
				         OutputStreamWriter oswriter = new  OutputStreamWriter(fostream);
					      BufferedWriter bwritter = new BufferedWriter(oswriter);
					      bwritter.write("Hi welcome ");
					      bwritter.newLine();
	
					      // Closing the BufferedWriter also closes the writer and stream beneath
					      // it; the two later close calls then have nothing left to close.
					      bwritter.close();
					      oswriter.close();
					      fostream.close();
			 		
				} catch (IOException e) {
					e.printStackTrace();
				}
		 }else{
		 
		try {
			
			myFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 }
		
	}
 
}
