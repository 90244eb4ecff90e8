// Stand-in for the Parse push SDK's com.parse.ParseInstallation: this device's installation, whose
// values (userID, isLogin, channels) are kept in memory and saved to the app's SharedPreferences
// file "parse_installation", from which the next process reads them back.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ParseInstallation {

	private static final String PREFS_NAME = "parse_installation";
	private static final String CHANNELS = "channels";

	private static ParseInstallation currentInstallation;

	private final Map<String, Object> values = new HashMap<String, Object>();
	private boolean loaded;

	public static synchronized ParseInstallation getCurrentInstallation() {
		if (currentInstallation == null) {
			currentInstallation = new ParseInstallation();
		}
		return currentInstallation;
	}

	public synchronized void put(String key, Object value) {
		load();
		// A null value is accepted here and makes the next save remove the key; Parse's own put
		// rejects null with an IllegalArgumentException.
		values.put(key, value);
	}

	synchronized void addChannel(String channel) {
		load();
		Set<String> channels = new TreeSet<String>();
		Object present = values.get(CHANNELS);
		if (present instanceof Set) {
			for (Object name : (Set<?>) present) {
				channels.add(String.valueOf(name));
			}
		}
		channels.add(channel);
		values.put(CHANNELS, channels);
	}

	public synchronized void save() throws ParseException {
		load();
		SharedPreferences prefs = prefs();
		if (prefs == null) {
			throw new ParseException("Parse.initialize was not called");
		}
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else if (value instanceof Set) {
				Set<String> names = new TreeSet<String>();
				for (Object name : (Set<?>) value) {
					names.add(String.valueOf(name));
				}
				editor.putStringSet(entry.getKey(), names);
			} else if (value == null) {
				editor.remove(entry.getKey());
			} else {
				editor.putString(entry.getKey(), String.valueOf(value));
			}
		}
		if (!editor.commit()) {
			throw new ParseException("the installation could not be written");
		}
	}

	public void saveInBackground(final SaveCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ParseException error = null;
				try {
					save();
				} catch (ParseException e) {
					error = e;
				}
				if (callback != null) {
					final ParseException result = error;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.done(result);
						}
					});
				}
			}
		}).start();
	}

	// Reads the saved values once, after Parse.initialize has given a context; values put before
	// that are kept over the saved ones.
	private void load() {
		if (loaded) {
			return;
		}
		SharedPreferences prefs = prefs();
		if (prefs == null) {
			return;
		}
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			if (!values.containsKey(entry.getKey())) {
				values.put(entry.getKey(), entry.getValue());
			}
		}
		loaded = true;
	}

	private static SharedPreferences prefs() {
		Context context = Parse.getApplicationContext();
		return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
