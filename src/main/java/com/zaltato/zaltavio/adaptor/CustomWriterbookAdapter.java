/*
 * Binds a list of Writerbookmodel entries to list rows, one row per entry, showing the cover
 * image, title, price or free badge, download and like counts, total profit and status. getView
 * reuses a recycled row when one is passed and finds its child views through the RecordHolder
 * stored in the row's tag; otherwise it inflates a new row and attaches a holder. Every bind loads
 * the bold and light fonts from assets again. The context given to the constructor must be an
 * Activity, because inflation goes through Activity.getLayoutInflater().
 */
package com.zaltato.zaltavio.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.models.Writerbookmodel;
import com.zaltato.zaltavio.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class CustomWriterbookAdapter extends ArrayAdapter<Writerbookmodel> {
	/**
	 * Kept for inflation in getView and for the timestamped image load, and cast to Activity
	 * there.
	 */
	Context context;
	int layoutResourceId;
	ArrayList<Writerbookmodel> data = new ArrayList<Writerbookmodel>();
	public ImageLoader imageLoader;

	public CustomWriterbookAdapter(Context context, int layoutResourceId,
			ArrayList<Writerbookmodel> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		// One loader per adapter, used for the first cover load of every row.
		imageLoader = new ImageLoader(context);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		RecordHolder holder = null;

		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// views are looked up once and cached in a RecordHolder. A recycled row returns its cached
		// holder from the tag instead.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RecordHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.item_namewriter);
			holder.imageItem = (ImageView) row
					.findViewById(R.id.item_imagewriter);
			holder.item_profit = (TextView) row
					.findViewById(R.id.item_profit);
			holder.item_status = (TextView) row
					.findViewById(R.id.item_status);
			holder.text_price = (TextView) row
					.findViewById(R.id.text_pricewriter);
			holder.text_download = (TextView) row
					.findViewById(R.id.text_downloadwriter);
			holder.text_like = (TextView) row
					.findViewById(R.id.text_likewriter);
			holder.pricelayout = (LinearLayout) row.findViewById(R.id.pricelayoutwriter);

			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		Writerbookmodel bookitem = data.get(position);

		// Both typefaces are created from assets again on every call, not cached between rows.
		String fontPathBold = "fonts/GE_SS_Two_Bold.ttf";
		Typeface typeFacebold = Typeface.createFromAsset(getContext()
				.getAssets(), fontPathBold);

		String fontPathLight = "fonts/GE_SS_Two_Light.ttf";
		Typeface typeFacelight = Typeface.createFromAsset(getContext()
				.getAssets(), fontPathLight);
		
		imageLoader.DisplayImage(data.get(position).getBookCoverImage(), holder.imageItem);

		Log.d("title", bookitem.getBookTitle());
		holder.txtTitle.setTypeface(typeFacelight);
		holder.item_profit.setTypeface(typeFacebold);

		holder.txtTitle.setText(bookitem.getBookTitle());

		// The price is compared by its string form. Only a value that prints exactly as "0" gets
		// the free background, and in that case the price text stays empty.
		holder.text_price.setText("");
		// The price text is cleared first because a recycled row may still show the previous
		// item's price. Only the paid branch writes a new value into it.
		if (String.valueOf(bookitem.getCurrentPrice()).equals("0")) {
			holder.pricelayout.setBackgroundDrawable(row
					.getResources().getDrawable(R.drawable.txt_free));
		} else {
			holder.pricelayout.setBackgroundDrawable(row
					.getResources().getDrawable(R.drawable.txt_price));
			holder.text_price.setText(String.valueOf(bookitem.getCurrentPrice()));
		}
		holder.text_download
				.setText(String.valueOf(bookitem.getDownloadNumber()));
		holder.text_like
				.setText(String.valueOf(bookitem.getLikeNumber()));
		// Profit and status are a localized label, a tab and the raw value joined as strings, so a
		// null value prints as "null".
		holder.item_profit.setText(row.getResources().getString(R.string.txt_writerprofit)+"\t"+ bookitem.getTotalProfits());
		holder.item_status.setText(row.getResources().getString(R.string.txt_status)+"\t"+ bookitem.getStatus());

		try {
			// A second, new loader loads the same cover again with "?TimeStamp=..." appended. The
			// request URL changes as the clock moves on.
			new ImageLoader(context).DisplayImage(bookitem.getBookCoverImage()+ "?" + getTimeNow(), holder.imageItem);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		return row;

	}

	static class RecordHolder {
		TextView txtTitle;
		TextView item_profit;
		TextView item_status;
		TextView text_price;
		TextView text_download;
		TextView text_like;
		ImageView imageItem;
		LinearLayout pricelayout;
	}

	/**
	 * Returns "TimeStamp=" followed by Date.toString() with all spaces removed. Its finest unit is
	 * the second, so two calls within the same second give the same string.
	 */
	public static String getTimeNow() {
		String datStr = new Date().toString().replace(" ", "");
		return "TimeStamp=" + datStr;
	}

}
