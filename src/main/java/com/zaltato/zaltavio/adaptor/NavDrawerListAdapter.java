/*
 * Supplies the rows of the navigation drawer from a list of MenuItemModel titles, all drawn in the
 * light font from Utils. When the user is logged in, which is fixed at construction, position 0
 * uses a separate layout that also shows the new-notification count from Utils. Each other
 * position, and every position when logged out, uses the plain drawer row. Each call inflates a
 * new view.
 */
package com.zaltato.zaltavio.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.models.MenuItemModel;
import com.zaltato.zaltavio.utils.Utils;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	private Context context;
	private ArrayList<MenuItemModel> navDrawerItems;
	boolean isLogin;

	public NavDrawerListAdapter(Context context,
			ArrayList<MenuItemModel> navDrawerItems, boolean isLogin) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		this.isLogin = isLogin;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// The inflater is fetched only when no recycled view is passed, and is then kept in the
		// field for later calls. The passed view itself is never reused.
		if (convertView == null)
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (isLogin) {
			if (position == 0) {
				view = mInflater.inflate(R.layout.drawer_first_item, null);

				TextView txtTitle = (TextView) view.findViewById(R.id.title);

				ImageView itemImage = (ImageView) view.findViewById(R.id.item_img);

				TextView notCount = (TextView) view
						.findViewById(R.id.notifNumber);

				// Any exception while reading the count is only printed, and the badge keeps
				// whatever text the layout gives it.
				try {
					notCount.setText("" + Utils.getNewNotifiCount(context));
				} catch (Exception e) {
					e.printStackTrace();

				}
				txtTitle.setTypeface(Utils.LifhtFont(context));
				txtTitle.setText(navDrawerItems.get(position).getTitle());
				return view;
			} else {
				view = mInflater.inflate(R.layout.drawer_list_item, null);
				TextView txtTitle = (TextView) view.findViewById(R.id.title);
				txtTitle.setTypeface(Utils.LifhtFont(context));
				txtTitle.setText(navDrawerItems.get(position).getTitle());
				return view;
			}
		} else {
			view = mInflater.inflate(R.layout.drawer_list_item, null);
			TextView txtTitle = (TextView) view.findViewById(R.id.title);
			txtTitle.setTypeface(Utils.LifhtFont(context));
			txtTitle.setText(navDrawerItems.get(position).getTitle());
			return view;
		}
	}
}
