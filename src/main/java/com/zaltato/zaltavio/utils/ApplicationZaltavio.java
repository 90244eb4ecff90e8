package com.zaltato.zaltavio.utils;

import android.app.Application;

import com.parse.Parse;

public class ApplicationZaltavio extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Parse must be set up here, once per process, before any activity uses it.
        Parse.initialize(getApplicationContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    }
}
