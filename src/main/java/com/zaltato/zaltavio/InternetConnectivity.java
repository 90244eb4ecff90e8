package com.zaltato.zaltavio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltato.zaltavio.utils.DownloadQueue;

/**
 * Tells whether the device has a connected network. It only asks ConnectivityManager, so it is
 * cheap enough for the UI thread; it does not prove that the server can be reached.
 * Registered by ApplicationZaltavio for connectivity changes: when the network goes down while books are
 * in the download queue, the download is stopped (DownloadQueue.ConnectionDownStopDownload).
 */
public class InternetConnectivity extends BroadcastReceiver {

	private Context context;

	public InternetConnectivity() {
	}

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

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!isNetworkOnline(context) && !DownloadQueue.isQueueEmpty(context)) {
			DownloadQueue.ConnectionDownStopDownload(context);
		}
	}
}
