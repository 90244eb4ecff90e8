/*
 * Static helpers used across the app: a stream copier, two typeface loaders for bundled font
 * assets, reads and writes of a few integers in one private SharedPreferences file, a server date
 * reformatter and a screen-size check. Each preference method opens the file named by the
 * SharedPreferancesFileName string resource and keys its value by another string resource, so a
 * setter and its getter only share data while both resources resolve to the same names. None of
 * the methods keeps state between calls.
 */
package com.zaltato.zaltavio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;

import com.zaltato.zaltavio.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1, so a 2500-byte input becomes
	 * writes of 1024, 1024 and 452 bytes. Any exception ends the copy without a signal and leaves
	 * os holding what was written so far; neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a new Typeface on every call; nothing is cached between calls.
	 */
	public static Typeface LifhtFont(Context context) {
		String fontPath = "fonts/GE_SS_Two_Light.ttf";
		return Typeface.createFromAsset(context.getAssets(),
				fontPath);
	}

	public static Typeface boldFont(Context context) {
		String fontPath = "fonts/GE_SS_Two_Bold.ttf";
		return Typeface.createFromAsset(context.getAssets(),
				fontPath);
	}

	/**
	 * commit writes synchronously, so the value is stored before this returns; getLastPushID reads
	 * the same key.
	 */
	public static void setLastPushID(Context context, int LastPushID) {
		SharedPreferences shPref = context.getSharedPreferences(context
				.getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shPref.edit();
		editor.putInt(context.getResources().getString(R.string.LastPushID),
				LastPushID);
		editor.commit();
	}

	public static int getLastPushID(Context context) {
		SharedPreferences shPref = context.getSharedPreferences(context
				.getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);
		// Returns 0 when no push ID has been stored yet.
		return shPref.getInt(context.getResources().getString(
				R.string.LastPushID), 0);
	}

	/**
	 * Reads the currentUserId key and returns 0 when it is absent; no method in this class writes
	 * that key.
	 */
	public static int getUserID(Context context) {
		SharedPreferences shPref = context.getSharedPreferences(context
				.getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);
		return shPref.getInt(context.getResources().getString(
				R.string.currentUserId), 0);
	}

	public static void setnewNotifcount(Context context, int newNotifCount) {
		SharedPreferences shPref = context.getSharedPreferences(context
				.getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shPref.edit();
		editor.putInt(context.getResources().getString(R.string.NewNotificationCount),
				newNotifCount);
		editor.commit();
	}

	public static int getNewNotifiCount(Context context) {
		SharedPreferences shPref = context.getSharedPreferences(context
				.getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);
		// Returns 0 when no count has been stored.
		return shPref.getInt(context.getResources().getString(
				R.string.NewNotificationCount), 0);
	}
	
	public static String convertDate(String serverDate){
		SimpleDateFormat form;
		SimpleDateFormat postFormater;
		
		// Exactly 19 characters means seconds with no fraction; any other length, shorter ones
		// included, is parsed with the millisecond pattern.
		if (serverDate.length()==19) {
			 form=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		}else{
			 form=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		}

		Date newDate = null;
		try {
			newDate = form.parse(serverDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// A date that doesn't parse is shown as the server sent it.
			return serverDate;
		}

		// Output is the year, a comma, the abbreviated month, the day and the abbreviated weekday
		// with a trailing space, in the device's default locale.
		postFormater = new SimpleDateFormat("yyyy,MMM dd, EEE ");

		return postFormater.format(newDate);
		
	}
	
	public static boolean isTablet(Context context) {
	    // SCREENLAYOUT_SIZE_XLARGE is above SCREENLAYOUT_SIZE_LARGE, so large screens count as
	    // tablets as well as extra-large ones.
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
