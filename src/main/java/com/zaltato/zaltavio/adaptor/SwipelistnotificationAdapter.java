/*
 * Binds NotificationModel items to rows inflated from item_listnotification, showing each message
 * and push date. Each row's delete button passes the row position to the DeletingInterface
 * callback. Each row's back button calls closeOpenedItems on the static swiplistnotification field
 * of NotificationActivity. The data list also feeds the ArrayAdapter base.
 */
package com.zaltato.zaltavio.adaptor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.jsonparser.DeletingInterface;
import com.zaltato.zaltavio.models.NotificationModel;
import com.zaltato.zaltavio.view.NotificationActivity;

import java.util.ArrayList;

public class SwipelistnotificationAdapter extends ArrayAdapter<NotificationModel> {
	private Activity context;
	DeletingInterface deletingInterface ;
	/**
	 * The constructor replaces this initial list with the caller's list.
	 */
	ArrayList<NotificationModel> data = new ArrayList<NotificationModel>();


	public SwipelistnotificationAdapter(DeletingInterface deletingInterface, Context context, int textViewResourceId, NotificationActivity notificationActivity, ArrayList<NotificationModel> data) {
		super(context, textViewResourceId, data);
		// The cast needs the passed Context to be an Activity, or the constructor throws
		// ClassCastException.
		this.context = (Activity) context;
		this.data=data;
		this.deletingInterface=deletingInterface;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public int getCount() {
		
		return data.size();
				}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = context.getLayoutInflater();
		// A fresh row is inflated on every call; convertView is ignored.
		View row = inflater.inflate(R.layout.item_listnotification, parent, false);

		final TextView txtmessage = (TextView) row.findViewById(R.id.item_message);

		TextView txt_date=(TextView)row.findViewById(R.id.item_date);

		NotificationModel notificationModel=data.get(position);
		txtmessage.setText(notificationModel.getMessage());
		txt_date.setText(notificationModel.getPushDate());


		String myfont = "fonts/GE_SS_Two_Light.ttf";
        Typeface type= Typeface.createFromAsset(getContext().getAssets(), myfont);
        txtmessage.setTypeface(type);

		Button delete = (Button) row.findViewById(R.id.swipe_delet);
		Button back = (Button) row.findViewById(R.id.swipe_back);

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The final position captured here is the row's index in data when it was bound.
				deletingInterface.onDeleteItem(position);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Needs the static field to be set before the button is tapped.
				NotificationActivity.swiplistnotification.closeOpenedItems();
			}
		});


	return row;
		
	}


}
