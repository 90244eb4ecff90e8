// Stand-in for the Parse push SDK's com.parse.Parse (the SDK cannot be had here).
// Only the member the app calls: initialize, which keeps the application context for the
// installation's storage. It is called from several places, so a repeated call just replaces it.
package com.parse;

import android.content.Context;

public class Parse {

	private static Context applicationContext;

	public static synchronized void initialize(Context context, String applicationId,
			String clientKey) {
		applicationContext = context.getApplicationContext();
	}

	static synchronized Context getApplicationContext() {
		return applicationContext;
	}
}
