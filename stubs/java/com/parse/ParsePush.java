// Stand-in for the Parse push SDK's com.parse.ParsePush: subscribing adds the channel to the
// current installation's channels and saves the installation off the calling thread.
package com.parse;

public class ParsePush {

	public static void subscribeInBackground(String channel) {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.addChannel(channel);
		installation.saveInBackground(null);
	}
}
