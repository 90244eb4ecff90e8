// Stand-in for the Parse push SDK's com.parse.ParseException: the checked exception of a failed save.
package com.parse;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
