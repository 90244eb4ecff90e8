package com.zaltato.zaltavio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. It only asks ConnectivityManager, so it is
 * cheap enough for the UI thread; it does not prove that the server can be reached.
 */
public class InternetConnectivity {

	private Context context;

	public InternetConnectivity(Context context) {
		this.context = context;
	}

	public static boolean isNetworkOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public boolean checkInternetConnection() {
		return isNetworkOnline(context);
	}
}
