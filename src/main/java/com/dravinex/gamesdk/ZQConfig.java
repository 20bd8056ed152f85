/*
 * Keeps the SDK's local settings in one private SharedPreferences file: the saved-account list,
 * stored as a single JSON array string, and the floating icon's side and vertical position.
 * Getters read straight from the preferences and setters write with apply(), so nothing is cached
 * in the object and separate instances see the same stored values.
 */
package com.dravinex.gamesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.utils.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地配置：保存过的账号（最新的在前）、悬浮图标的位置
 */
public class ZQConfig {
	private static final String PREFS_NAME = "zq_config";
	private static final String KEY_USERS = "users";
	private static final String KEY_FLOAT_LEFT = "float_left";
	private static final String KEY_FLOAT_Y = "float_y";

	private SharedPreferences prefs;

	/**
	 * Uses the application context so the preferences object does not hold on to the activity
	 * passed in.
	 */
	private ZQConfig(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Builds a new instance on every call; this is cheap because all state lives in the
	 * preferences.
	 */
	public static ZQConfig getAppConfig(Context context) {
		return new ZQConfig(context);
	}

	public List<Account> getUsers() {
		List<Account> users = new ArrayList<Account>();
		try {
			// A missing key reads as "[]" and gives an empty list; a malformed entry throws and
			// ends the loop, but the accounts parsed before it are still returned, and absent
			// fields become "" through optString.
			JSONArray array = new JSONArray(prefs.getString(KEY_USERS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Account account = new Account();
				account.setAccId(obj.optString("accId"));
				account.setPwd(obj.optString("pwd"));
				account.setItype(obj.optString("itype"));
				account.setNickName(obj.optString("nickName"));
				account.setImg(obj.optString("img"));
				account.setAppId(obj.optString("appId"));
				users.add(account);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * Replaces the stored list with this one in its given order (callers keep the newest first);
	 * if a put throws, the objects completed before it are still saved.
	 */
	public void saveUsers(List<Account> users) {
		JSONArray array = new JSONArray();
		try {
			for (Account account : users) {
				JSONObject obj = new JSONObject();
				obj.put("accId", account.getAccId());
				obj.put("pwd", account.getPwd());
				obj.put("itype", account.getItype());
				obj.put("nickName", account.getNickName());
				obj.put("img", account.getImg());
				obj.put("appId", account.getAppId());
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs.edit().putString(KEY_USERS, array.toString()).apply();
	}

	public boolean isFloatLeft() {
		// Defaults to the left edge when nothing has been stored yet.
		return prefs.getBoolean(KEY_FLOAT_LEFT, true);
	}

	public void setIsFloatLeft(boolean isLeft) {
		prefs.edit().putBoolean(KEY_FLOAT_LEFT, isLeft).apply();
	}

	public int getFloatY() {
		// Defaults to 0 when no position has been stored.
		return prefs.getInt(KEY_FLOAT_Y, 0);
	}

	public void setFloatY(int floatY) {
		prefs.edit().putInt(KEY_FLOAT_Y, floatY).apply();
	}

	public boolean hasSDCard() {
		return ImageUtils.isHaveSDCard();
	}
}
