// Stand-in for the Parse push SDK's com.parse.SaveCallback: told on the main thread when a
// background save has ended, with null or the exception that stopped it.
package com.parse;

public abstract class SaveCallback {

	public abstract void done(ParseException e);
}
