package com.zaltato.zaltavio.adaptor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.zaltato.zaltavio.R;

import java.util.ArrayList;

/**
 * A list made of titled sections. Each section is one header row (R.layout.list_header) followed
 * by the rows of its own adapter, and headers count as positions: with sections of 3 and 2 items
 * the positions are 0 header, 1-3 items, 4 header, 5-6 items. Headers are not enabled, so they
 * cannot be clicked. Sections must be added before the adapter is set on a list.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	ArrayAdapter<String> headers;
	ArrayList<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.list_header);
	}

	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections)
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			if (position == 0)
				return headers.getItem(i);
			if (position <= adapter.getCount())
				return adapter.getItem(position - 1);
			position -= adapter.getCount() + 1;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Type 0 is the header; each section's own view types follow, numbered after those of the
	 * sections before it.
	 */
	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : sections)
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter adapter : sections) {
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position <= adapter.getCount())
				return type + adapter.getItemViewType(position - 1);
			position -= adapter.getCount() + 1;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			if (position == 0)
				return headers.getView(i, convertView, parent);
			if (position <= adapter.getCount())
				return adapter.getView(position - 1, convertView, parent);
			position -= adapter.getCount() + 1;
		}
		return null;
	}
}
