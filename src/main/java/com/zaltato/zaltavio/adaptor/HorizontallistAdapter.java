/*
 * Shows category names as text items in a horizontal list, with at most one highlighted item. The
 * caller marks an item through setSelectedIndex, which stores the index and asks the list to
 * redraw. getView then colours that position with the highlight colour and every other position
 * with the unselected colour.
 */
package com.zaltato.zaltavio.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.models.CategoryItemModel;

import java.util.ArrayList;

/**
 * This class is the adapter used by the horizontal listview to display the
 * items.
 */
public class HorizontallistAdapter extends BaseAdapter {

	ArrayList<CategoryItemModel> data = new ArrayList<CategoryItemModel>();
	Context context;

	/**
	 * -1 means no item is highlighted. The constructor starts with this value.
	 */
	private int selectedIndex;
	private int unselectedColor = Color.parseColor("#F8E5BC");

	int pos = 0;

	TextView text;

	/**
	 * Static, so all instances share one inflater, and each new adapter replaces it with one from
	 * its own context.
	 */
	private static LayoutInflater inflater = null;

	public HorizontallistAdapter(Context context, ArrayList<CategoryItemModel> data) {

		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedIndex = -1;

	}
	
	/**
	 * The index is not range-checked. An index outside the list simply matches no row, so nothing
	 * is highlighted.
	 */
	public void setSelectedIndex(int ind){
		selectedIndex = ind;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Recycled views are reused, but a fresh ViewHolder is built and the TextView looked up on
		// every call, and the bold font is loaded from assets each time.
		if (vi == null) {
			vi = inflater.inflate(R.layout.list_horizontallistview_text, null);
		}

		ViewHolder holder = new ViewHolder();

		holder.tv = (TextView) vi.findViewById(R.id.list_content);
		
		String fontPathBold = "fonts/GE_SS_Two_Bold.ttf";
		Typeface typeFacebold = Typeface.createFromAsset(context.getAssets(),
				fontPathBold);
		holder.tv.setTypeface(typeFacebold);
		holder.tv.setText(data.get(position).getCategoerObject().getName());

			// highlight the selected category
			if (selectedIndex != -1 && position == selectedIndex){
				// Both branches set a colour, so a recycled view never keeps the highlight of the
				// position it showed before.
				holder.tv.setTextColor(Color.parseColor("#f6b736"));
			} else{
				holder.tv.setTextColor(unselectedColor);
			}
		
		

		return vi;
	}

	private class ViewHolder {
		TextView tv;

	}

}
