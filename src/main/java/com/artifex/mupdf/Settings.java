package com.artifex.mupdf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class Settings {

	private String PREFS_NAME = "settings";
	private String SETTINGS_LOGIN_USERNAME = "username";
	private String SETTINGS_LOGIN_PASSWORD = "password";
	private String SETTINGS_LOGIN_SECONDS = "readseconds";
	private String SETTINGS_LOGIN_ISLOGIN = "islogin";
	private String SETTINGS_LOGIN_ISKEEP = "Keep";
	private String SETTINGS_LOGIN_SERVER_URL = "sererurl";
	private String SETTINGS_LOGIN_ID = "userid"; 


	private Context context;


	public Settings(Context cont) {
		context = cont;
	}


	public void storeUserInfo(String username,String password,String readSeconds) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,100);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTINGS_LOGIN_USERNAME, username);
		editor.putString(SETTINGS_LOGIN_PASSWORD, password);
		editor.putString(SETTINGS_LOGIN_SECONDS, readSeconds);    
		editor.commit();
	}

	public ArrayList<String> getUserInfo() {
		ArrayList<String> value = new ArrayList<String>();

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Application.MODE_PRIVATE);
		value.add(prefs.getString(SETTINGS_LOGIN_USERNAME, ""));
		value.add(prefs.getString(SETTINGS_LOGIN_PASSWORD, ""));
		value.add(prefs.getString(SETTINGS_LOGIN_SECONDS, ""));
		return value;
	}

	public void storeLoginStatus(Boolean status) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,100);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTINGS_LOGIN_ISLOGIN, status); 
		editor.commit();
	}

	public Boolean getLoginStatus() {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Application.MODE_PRIVATE);
		return prefs.getBoolean(SETTINGS_LOGIN_ISLOGIN, false);
	}

	public void storeServerUrl(String url) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,100);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTINGS_LOGIN_SERVER_URL,url); 
		editor.commit();
	}
	
	public void store_userId(String id) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,100);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTINGS_LOGIN_ID,id); 
		editor.commit();
	}
	
	public void store_Saving(Boolean status) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,100);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTINGS_LOGIN_ISKEEP, status); 
		editor.commit();
	}
	
	public String getUserId() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Application.MODE_PRIVATE);
		
		return prefs.getString(SETTINGS_LOGIN_ID, "");
	}
	
	public String getServerUrl() {
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Application.MODE_PRIVATE);

		return prefs.getString(SETTINGS_LOGIN_SERVER_URL,"");
	}

	public Boolean getSaving() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Application.MODE_PRIVATE);
			
		return prefs.getBoolean(SETTINGS_LOGIN_ISKEEP, false);
	}
}
