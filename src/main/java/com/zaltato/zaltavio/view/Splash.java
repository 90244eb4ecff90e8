/*
 * Shows a splash layout for three seconds on a background thread, then routes the user by two
 * boolean flags kept in private shared preferences. With no logged-in flag it opens the intro
 * screen. When logged in, it starts push registration on an AsyncTask and then opens the menu if
 * the active flag is set, or the login screen if not. Push registration tags the current Parse
 * installation with the stored user id and a login flag, then subscribes it to a channel.
 */
package com.zaltato.zaltavio.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.zaltato.zaltavio.R;

public class Splash extends Activity {

    /**
     * Assigned in onCreate before the timer thread starts, because both the thread and the
     * AsyncTask read it.
     */
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        settings = getSharedPreferences(getResources().getString(R.string.SharedPreferancesFileName), MODE_PRIVATE);


        Thread timer = new Thread() {
            public void run() {
                try {
                    // The routing sits in the finally block, so it still runs if this sleep is
                    // interrupted.
                    sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // A missing key reads as false, so a fresh install always goes to the intro
                    // screen.
                    if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
                        Log.e("UserLogged", "true");
                        // Registration is not awaited; navigation continues while the task is
                        // still running.
                        new inializeAppPushNotifiactionAsynckTask().execute();
                        if (settings.getBoolean(getResources().getString(R.string.userActive), false)) {
                            Log.e("UserActive", "true");
                            Intent menu = new Intent(Splash.this, MenuActivity.class);
                            startActivity(menu);
                            // Each route finishes the splash, so Back from the next screen does
                            // not return here.
                            Splash.this.finish();
                        } else {
                            Log.e("UserActive", "false");
                            Intent notActive = new Intent(Splash.this, LoginActivity.class);
                            startActivity(notActive);
                            Splash.this.finish();
                        }
                    } else {

                        Intent intro = new Intent(Splash.this, IntroScreen.class);
                        startActivity(intro);
                        Splash.this.finish();
                    }

                }
            }
        };

        timer.start();

    }

    /**
     * Writes userID and isLogin onto the installation, saves it both synchronously and in the
     * background, and ignores any save error apart from printing it.
     */
    private void inializeAppPushNotifiaction(int userID) {
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        ParseInstallation.getCurrentInstallation().put("userID", userID);
        ParseInstallation.getCurrentInstallation().put("isLogin", true);
        try {
            // This is a blocking save; in this class the method is only called from
            // doInBackground, off the main thread.
            ParseInstallation.getCurrentInstallation().save();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

            }
        });
        ParsePush.subscribeInBackground("Giants");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    private class inializeAppPushNotifiactionAsynckTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // If no user id is stored, 0 is sent.
            inializeAppPushNotifiaction(settings.getInt(getResources().getString(R.string.currentUserId), 0));
            Log.e("user id", settings.getInt(getResources().getString(R.string.currentUserId), 0) + "");
            return null;
        }
    }
}
