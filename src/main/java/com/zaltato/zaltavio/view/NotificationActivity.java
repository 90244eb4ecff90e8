package com.zaltato.zaltavio.view;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.SwipelistnotificationAdapter;
import com.zaltato.zaltavio.database.DataBaseController;
import com.zaltato.zaltavio.jsonparser.DeletingInterface;
import com.zaltato.zaltavio.models.NotificationModel;
import com.zaltato.zaltavio.utils.Utils;

import java.util.ArrayList;

import zaltavio.zaltato.com.swipelistview.SwipeListView;

/**
 * Lists the notifications stored for the current user in a swipe list. A left swipe reveals a
 * row's delete button, which removes that notification from the database and from the list
 * through onDeleteItem.
 */
public class NotificationActivity extends Activity implements
		View.OnClickListener, DeletingInterface {

	// for Action bar
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;

	/**
	 * Static so the adapter's back button can close the opened row.
	 */
	public static SwipeListView swiplistnotification;

	TextView txt_nonotification;

	private SwipelistnotificationAdapter adapter;
	private ArrayList<NotificationModel> notificationlist;
	private DataBaseController db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		setActionBar();

		swiplistnotification = (SwipeListView) findViewById(R.id.listViewNotification);
		txt_nonotification = (TextView) findViewById(R.id.txt_nonotification);

		// Rows swipe only to the left, and the swipe reveals the back view instead of removing the
		// row.
		swiplistnotification.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		swiplistnotification
				.setSwipeActionRight(SwipeListView.SWIPE_ACTION_REVEAL);

		db = new DataBaseController(this);
		notificationlist = db.getAllNotification(Utils.getUserID(this));

		adapter = new SwipelistnotificationAdapter(this, this,
				R.layout.item_listnotification, this, notificationlist);
		swiplistnotification.setAdapter(adapter);

		showEmptyText();
	}

	private void setActionBar() {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_notification, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

	}

	private void showEmptyText() {
		txt_nonotification.setVisibility(notificationlist.isEmpty() ? View.VISIBLE
				: View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_notificationback:
			finish();
			break;
		}
	}

	@Override
	public void onDeleteItem(int position) {

		db.deleteNotificationByID(notificationlist.get(position)
				.getPushNotificationID());
		notificationlist.remove(position);
		swiplistnotification.dismiss(position);
		adapter.notifyDataSetChanged();

		showEmptyText();
	}
}
