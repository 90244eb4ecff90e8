/*
 * Shows each WritercategoryModel name with a checkbox in a list, for use in a dialog. Each
 * checkbox writes its state into SettingActivity.writercategorylist, not into this adapter's own
 * list. Every getView call inflates a fresh row, so no recycled state can leak from one position
 * to another.
 */
package com.zaltato.zaltavio.adaptor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.models.WritercategoryModel;
import com.zaltato.zaltavio.view.SettingActivity;

import java.util.ArrayList;

public class Customwriterdialogadapter extends ArrayAdapter<WritercategoryModel> {
	Context context;
	int layoutResourceId;
	ArrayList<WritercategoryModel> data = new ArrayList<WritercategoryModel>();

	public Customwriterdialogadapter(Context context, int layoutResourceId,
			ArrayList<WritercategoryModel> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is ignored and a new row is inflated on every call. Because of that, no
		// earlier listener or checked state carries over, at the cost of an inflation per bind.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);

		RecordHolder holder = new RecordHolder();
		holder.txt_name = (TextView) row.findViewById(R.id.txt_Namewriter);
		holder.select = (CheckBox) row.findViewById(R.id.checkbox_writer);
		row.setTag(holder);

		WritercategoryModel writer = data.get(position);

		Log.d("title", writer.getName());


		holder.txt_name.setText(writer.getName());
		
		
		Log.d("position", ""+position);
		Log.d("position   isIschecked", ""+writer.isIschecked());
		
		// The initial check is set before the listener is attached, so showing a checked item does
		// not trigger a write back to SettingActivity's list.
		if (writer.isIschecked()){
			holder.select.setChecked(true);
		}
		holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,		boolean isChecked) {
			
				if (isChecked) { 
					// The shared list is indexed by this row's position. This is only correct
					// while SettingActivity.writercategorylist has the same order and length as
					// the adapter's data.
					SettingActivity.writercategorylist.get(position).setIschecked(true);
				} else { 
					SettingActivity.writercategorylist.get(position).setIschecked(false);
					
				}

		     }
		});
		


		return row;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	static class RecordHolder {
		TextView txt_name;
		CheckBox  select;
		

	}

}
