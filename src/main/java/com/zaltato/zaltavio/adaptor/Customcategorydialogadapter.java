package com.zaltato.zaltavio.adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.models.CategoryListModel;
import com.zaltato.zaltavio.view.SettingActivity;

import java.util.ArrayList;

/**
 * Checklist adapter for book categories, the category twin of Customwriterdialogadapter. Each row
 * holds a name and a CheckBox bound to CategoryListModel.isIschecked().
 */
public class Customcategorydialogadapter extends ArrayAdapter<CategoryListModel> {
	Context context;
	int layoutResourceId;
	ArrayList<CategoryListModel> data = new ArrayList<CategoryListModel>();

	public Customcategorydialogadapter(Context context, int layoutResourceId,
			ArrayList<CategoryListModel> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, so each row gets its own CheckBox and listener.
		// The context must be an Activity.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);

		RecordHolder holder = new RecordHolder();
		holder.txt_name = (TextView) row.findViewById(R.id.txt_Namecategory);
		holder.select = (CheckBox) row.findViewById(R.id.checkbox_category);
		row.setTag(holder);

		CategoryListModel category = data.get(position);
		holder.txt_name.setText(category.getName());
		holder.select.setChecked(category.isIschecked());

		// Attached after setChecked, so the initial state does not fire it. It writes to
		// SettingActivity.categoryarraylist by position, the list this adapter is given.
		holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingActivity.categoryarraylist.get(position).setIschecked(isChecked);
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
		CheckBox select;
	}

}
