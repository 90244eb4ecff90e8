/*
 * Binds each BookCommentsModel in the supplied list to one row of the given layout for a list
 * view. getView reuses a recycled row when the list passes one in, so the six child views are
 * looked up only once and cached in a RecordHolder stored as the row's tag. It then fills the
 * title, comment text, commenter name, avatar image, a date line and a like icon from the model at
 * that position. Avatar images are loaded through the ImageLoader created together with the
 * adapter.
 */
package com.zaltato.zaltavio.adaptor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.models.BookCommentsModel;
import com.zaltato.zaltavio.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class CustomCommentlistAdapter extends ArrayAdapter<BookCommentsModel>
{
	ArrayList<BookCommentsModel> data = new ArrayList<BookCommentsModel>();
	Context context;
	int layoutResourceId;
	public ImageLoader imageLoader;
	/**
	 * The same list is handed to ArrayAdapter and kept in data, so getView reads positions from
	 * the list the superclass counts.
	 */
	public CustomCommentlistAdapter(Context context, int layoutResourceId, ArrayList<BookCommentsModel> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		imageLoader=new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		RecordHolder holder = null;
		if(row == null)
		{
			// The context is cast to Activity to get its inflater, so the adapter must be built
			// with an Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new RecordHolder();
	
			holder.txt_title = (TextView)row.findViewById(R.id.txt_title);
			holder.text_Authorcomment = (TextView)row.findViewById(R.id.text_Authorcomment);
			holder.text_Nameofcomment = (TextView)row.findViewById(R.id.text_Nameofcomment);
			holder.text_dateofcomment = (TextView)row.findViewById(R.id.text_dateofcomment);
			holder.img_Author = (ImageView)row.findViewById(R.id.img_Author);
			holder.img_like = (ImageView)row.findViewById(R.id.img_like);
			row.setTag(holder);
		}
		else
		{
			holder = (RecordHolder)row.getTag(); 
		}
			
		BookCommentsModel bookitemcomment = data.get(position);
		Log.d("title",bookitemcomment.getTitle());
		holder.txt_title.setText(bookitemcomment.getTitle());
		holder.text_Authorcomment.setText(bookitemcomment.getComment());
		holder.text_Nameofcomment.setText(bookitemcomment.getName());
		imageLoader.DisplayImage(data.get(position).getImage(), holder.img_Author);
		// The parts are joined with tab characters in the order day name, day number, month name,
		// year.
		holder.text_dateofcomment.setText(bookitemcomment.getDayString()+ "\t"+bookitemcomment.getDayNumber()+"\t" +bookitemcomment.getMonthString()+"\t"+bookitemcomment.getYear());
		// The like icon shows only when getIsLike() equals Boolean true; any other value hides it
		// with GONE, so it takes no space in the row.
		if(bookitemcomment.getIsLike().equals(true))
		{
			holder.img_like.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.img_like.setVisibility(View.GONE);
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
		TextView txt_title,text_Authorcomment,text_Nameofcomment,text_dateofcomment;
		ImageView img_Author,img_like;
	}
}
