/*
 * Binds BookItemModel entries to grid cells that show a cover, title, writer name, a price badge,
 * and download and like counts. getView inflates a cell only when no recycled one is passed in and
 * caches its views in a RecordHolder set as the cell's tag. It then reads the holder back from the
 * tag before filling the cell. Both typefaces are loaded from assets on every bind, and cover
 * images go through the ImageLoader. The item count comes from the held data list, which is the
 * same list given to ArrayAdapter.
 */
package com.zaltato.zaltavio.adaptor;

import android.app.Activity;
import android.content.Context;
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
import com.zaltato.zaltavio.models.BookItemModel;
import com.zaltato.zaltavio.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class CustomGridViewAdapter extends ArrayAdapter<BookItemModel> 
{

	ArrayList<BookItemModel> data = new ArrayList<BookItemModel>();
	Context context;
	int layoutResourceId;
	public ImageLoader imageLoader;
	
	
	public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<BookItemModel> data)
	{

		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		imageLoader=new ImageLoader(context);
	}

	/**
	 * Reports the size of the held list, which is the same list ArrayAdapter was given.
	 */
	@Override
	public int getCount() 
	{
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        View row = convertView;
        
        // create holder only at the start
        if(row == null)
        {
        	// create view here and init ui
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			RecordHolder holder = new RecordHolder();
			holder.txtTitle 	= (TextView)row.findViewById(R.id.item_name);
			holder.imageItem 	= (ImageView)row.findViewById(R.id.item_image);
			holder.item_author 	= (TextView)row.findViewById(R.id.item_author);
			holder.text_price 	= (TextView)row.findViewById(R.id.text_price);
			holder.text_download = (TextView)row.findViewById(R.id.text_download);
			holder.text_like 	= (TextView)row.findViewById(R.id.text_like);
			holder.pricelayout 	= (LinearLayout)row.findViewById(R.id.pricelayout);
            row.setTag(holder);
            
            
        }
        else
        {
        	 // use view holder here
			 RecordHolder holder = (RecordHolder)row.getTag();
        }
		
		BookItemModel bookitem = data.get(position);
		// The holder is read from the tag for both new and recycled cells, so this is the instance
		// filled below.
		RecordHolder holder = (RecordHolder)row.getTag();
		// A null entry leaves the cell unfilled, so a recycled cell keeps the previous book's
		// contents.
		if (bookitem != null)
		{
			String fontPathBold 	= "fonts/GE_SS_Two_Bold.ttf";
			Typeface typeFacebold  	= Typeface.createFromAsset(getContext().getAssets(),fontPathBold);
			String fontPathLight 	= "fonts/GE_SS_Two_Light.ttf";
			Typeface typeFacelight  = Typeface.createFromAsset(getContext().getAssets(),fontPathLight);
			Log.d("title",bookitem.getTitle());
			holder.txtTitle.setTypeface(typeFacelight);
			holder.item_author.setTypeface(typeFacebold);
			holder.txtTitle.setText(bookitem.getTitle());
			holder.item_author.setText(bookitem.getWriterName());
			imageLoader.DisplayImage(data.get(position).getCoverImage(), holder.imageItem);
			String strPrice = String.valueOf(bookitem.getCurrentPrice());
			// Cleared first so that a recycled cell never keeps an earlier book's price; only the
			// paid, non-free case below sets it again.
			holder.text_price.setText("");

			// Badge choice: when isIsFree() is true, the gift drawable wins in both branches.
			// Otherwise a price string of "0" shows txt_free with no text, and any other string
			// shows txt_price with that same string as its text.
			if(strPrice.equals("0"))
			{
				if(data.get(position).isIsFree()==true)
					holder.pricelayout.setBackgroundDrawable(row.getResources().getDrawable(R.drawable.gift));
				else
					holder.pricelayout.setBackgroundDrawable(row.getResources().getDrawable(R.drawable.txt_free));
			}
			else
			{
				if(data.get(position).isIsFree()==true)
					holder.pricelayout.setBackgroundDrawable(row.getResources().getDrawable(R.drawable.gift));
				else
				{
					holder.pricelayout.setBackgroundDrawable(row.getResources().getDrawable(R.drawable.txt_price));
					holder.text_price.setText(String.valueOf(bookitem.getCurrentPrice()));
				}
			}
			holder.text_download.setText(String.valueOf(bookitem.getDownloadNumber()));
			holder.text_like.setText(String.valueOf(bookitem.getLikeNumber()));	
		}
        return row;
    }

	/**
	 * Takes Date.toString() of the current moment, removes every space from it and prefixes
	 * "TimeStamp=".
	 */
	public static String getTimeNow()
	{
		String datStr = new Date().toString();
		datStr = datStr.replace(" ", "");
		return "TimeStamp="+datStr;
	}

	static class RecordHolder 
	{
		TextView txtTitle,item_author,text_price,text_like,text_download;
		ImageView imageItem;
		LinearLayout pricelayout;
	}

}
