/*
 * Input checks that return true when the value fails, so callers can branch straight on the error
 * case. The email, phone and password checks match fixed regular expressions against the whole
 * string, and the three link checks all use Android's WEB_URL pattern.
 */
package com.zaltato.zaltavio.utils;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validation {

	/**
	 * Upper-casing cannot change the outcome because every letter class accepts both cases; the
	 * final dot segment must be 2 to 6 letters.
	 */
	public static boolean catchWrongEmail(String Email) {

		Pattern p = Pattern
				.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,6})$");
		Matcher m = p.matcher(Email.toUpperCase());
		boolean matchFound = m.matches();

		return !matchFound;
	}

	public static boolean catchWrongPhone(String Phone) {

		// Needs a leading + or 00 and then 11 to 20 digits only, so spaces or dashes make it fail.
		Pattern p = Pattern.compile("^((\\+)|(00))[0-9]{11,20}$");
		Matcher m = p.matcher(Phone.toUpperCase());
		boolean matchFound = m.matches();

		return !matchFound;
	}

	public static boolean catchWrongpassword(String password) {

		// A letter followed by 5 to 14 word characters, so 6 to 15 characters in total.
		Pattern p = Pattern.compile("^[A-Za-z]\\w{5,14}$");
		Matcher m = p.matcher(password.toUpperCase());
		boolean matchFound = m.matches();

		return !matchFound;
	}

	public static boolean catchWrongfacebook(String facebook_link) {
		
		boolean matchFound = Patterns.WEB_URL.matcher(facebook_link).matches();

		return !matchFound;
	}

	public static boolean catchWrongtwitter(String twitter_link) {
		
		boolean matchFound = Patterns.WEB_URL.matcher(twitter_link).matches();

		return !matchFound;
	}

	public static boolean catchWrongtwebsite(String website_link) {
		
		boolean matchFound = Patterns.WEB_URL.matcher(website_link).matches();

		return !matchFound;
	}

}
