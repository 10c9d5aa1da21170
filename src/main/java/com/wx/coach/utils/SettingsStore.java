/*
 * Persists login data and cached JSON strings in a single private SharedPreferences file named
 * login, with one setter and getter per key. Every setter writes through commit, so the value is
 * on disk when the call returns. Every getter returns an empty string when the key was never set,
 * so callers cannot tell an empty stored value from a missing one. The history_train and
 * history_test pairs append a student id to the key, giving one entry per id.
 */
package com.wx.coach.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

	/**
	 * Every method here uses this file name; renaming it leaves all stored values unreachable.
	 */
	public final static String LOGIN_SETTING = "login";

	// set login settings
	public static void setLoginSettings(Context ctx, String AccessToken) {
		// MODE_PRIVATE makes the file readable only by this app.
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("AccessToken", AccessToken);
		// commit blocks until the write finishes; its boolean result is ignored.
		editor.commit();

	}

	// get login settings
	public static String getLoginSettings(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		// An empty string, not null, signals that no token is stored.
		return settings.getString("AccessToken", "");
	}

	// set train history
	public static void setTrainHistorySettings(Context ctx, String jsonStr) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Stores the JSON text as is; no parsing or validation happens here.
		editor.putString("train_history", jsonStr);
		editor.commit();

	}

	// get train history
	public static String getTrainHistorySettings(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		// Returns exactly what the last setTrainHistorySettings call stored.
		return settings.getString("train_history", "");
	}

	// set appeal history
	public static void setAppealHistorySettings(Context ctx, String jsonStr) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Writing again under the same key replaces the previous JSON entirely.
		editor.putString("appeal_history", jsonStr);
		editor.commit();

	}

	// get appeal history
	public static String getAppealHistorySettings(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		return settings.getString("appeal_history", "");
	}
	
	// set recommend test
	public static void setRecommendTestSettings(Context ctx, String jsonStr) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Key recommend_test; the getter below reads the same key.
		editor.putString("recommend_test", jsonStr);
		editor.commit();

	}

	/**
	 * Returns the recommend_test JSON, or an empty string if none was stored.
	 */
	public static String getRecommendTestSettings(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		return settings.getString("recommend_test", "");
	}
	
	// set HistorySuggest
	public static void setHistorySuggestSettings(Context ctx, String jsonStr) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("history_suggest", jsonStr);
		editor.commit();

	}

	public static String getHistorySuggestSettings(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		return settings.getString("history_suggest", "");
	}

	
	/**
	 * Caches the check_order JSON; getCheckOrderSettings reads it back.
	 */
	public static void setCheckOrderSettings(Context ctx, String jsonStr) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("check_order", jsonStr);
		editor.commit();

	}

	public static String getCheckOrderSettings(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		return settings.getString("check_order", "");
	}
	
	// set Order Detail
	public static void setOrderDetailSettings(Context ctx, String jsonStr) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Key order_detail holds one JSON value at a time; each call overwrites it.
		editor.putString("order_detail", jsonStr);
		editor.commit();

	}

	public static String getOrderDetailSettings(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		return settings.getString("order_detail", "");
	}
	
	// set HistoryTrain, one list per student
	public static void setHistoryTrainSettings(Context ctx, String id, String jsonStr) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// The id is appended with no separator, so id 42 is stored under history_train42; a null
		// id gives history_trainnull.
		editor.putString("history_train" + id, jsonStr);
		editor.commit();

	}

	/**
	 * Reads "history_train" and the student's id, a different key from "train_history" used by
	 * getTrainHistorySettings.
	 */
	public static String getHistoryTrainSettings(Context ctx, String id) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		return settings.getString("history_train" + id, "");
	}
	
	// set HistoryTest, one list per student
	public static void setHistoryTestSettings(Context ctx, String id, String jsonStr) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Uses the same scheme as history_train: id 7 is stored under history_test7.
		editor.putString("history_test" + id, jsonStr);
		editor.commit();

	}

	public static String getHistoryTestSettings(Context ctx, String id) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		return settings.getString("history_test" + id, "");
	}
	
	// set Username
	public static void setUsernameSettings(Context ctx, String username) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Shares the login file with the token and the cached lists.
		editor.putString("username", username);
		editor.commit();

	}

	public static String getUsernameSettings(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		return settings.getString("username", "");
	}
	
	// set Password
	public static void setPasswordSettings(Context ctx, String password) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("password", password);
		editor.commit();

	}

	public static String getPasswordSettings(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		// Returns an empty string when no password was saved.
		return settings.getString("password", "");
	}

	// set message
	public static void setMessageSettings(Context ctx, String jsonStr) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Holds a single message JSON; a new call replaces the old one.
		editor.putString("message", jsonStr);
		editor.commit();

	}

	// get message
	public static String getMessageSettings(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(LOGIN_SETTING, Context.MODE_PRIVATE);
		return settings.getString("message", "");
	}
}
