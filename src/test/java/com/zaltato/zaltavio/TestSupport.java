package com.zaltato.zaltavio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared test steps: the backend stand-in, waiting for replies, and the DownloadManager's part. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in once per JVM (an address already bound counts as started), and
     * lets the replies to requests an earlier test left running land now rather than in this test.
     */
    public static void backend() {
        Backend.start();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's preferences file, as every screen opens it. */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.SharedPreferancesFileName), Context.MODE_PRIVATE);
    }

    /** Stores what LoginActivity stores for a signed-in, active user. */
    public static void signedIn(int userId, String email, boolean author) {
        prefs().edit()
                .putBoolean(app().getString(R.string.userLogged), true)
                .putBoolean(app().getString(R.string.userActive), true)
                .putInt(app().getString(R.string.currentUserId), userId)
                .putString(app().getString(R.string.currentUserEmail), email)
                .putBoolean(app().getString(R.string.userAuthor), author)
                .putInt(app().getString(R.string.RegistrationType), 0)
                .commit();
    }

    /** Runs the main looper (and so AsyncTask replies) until the condition holds, for at most 15 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper and background work run for the given time. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Plays the system's part for an enqueued download: fetches its URL, writes the file at the
     * request's destination, records the outcome and sends ACTION_DOWNLOAD_COMPLETE.
     * Returns the HTTP status of the fetch.
     */
    public static int completeDownload(long id) throws Exception {
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
        int code = connection.getResponseCode();
        if (code == 200) {
            File file = new File(shadow.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                long size = in.transferTo(out);
                shadow.setTotalSize(size);
                shadow.setBytesSoFar(size);
            }
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            shadow.setStatus(DownloadManager.STATUS_FAILED);
        }
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app().getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return code;
    }
}
