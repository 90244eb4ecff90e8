/*
 * Application subclass whose onCreate runs once per process before any activity starts,
 * initializing the Parse SDK with an application ID and client key and then registering an
 * InternetConnectivity receiver for connectivity changes.
 */
package com.zaltato.zaltavio.utils;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.parse.Parse;
import com.zaltato.zaltavio.InternetConnectivity;

public class ApplicationZaltavio extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(getApplicationContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // Connectivity changes reach only receivers registered at run time.
        registerReceiver(new InternetConnectivity(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
