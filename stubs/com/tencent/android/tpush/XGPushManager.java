// Stand-in for the XG push service: registration, the bound account and the tags are kept in memory;
// every operation succeeds at once, the callback getting a made-up device token.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class XGPushManager {
	public static final String TOKEN = "stub-device-token";

	private static boolean registered = false;
	private static String account = null;
	private static final Set<String> tags = new LinkedHashSet<String>();

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registered = true;
		if (callback != null) {
			callback.onSuccess(TOKEN, 0);
		}
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		XGPushManager.account = account;
		registerPush(context, callback);
	}

	public static void registerPush(Context context, String account) {
		registerPush(context, account, null);
	}

	public static void unregisterPush(Context context) {
		registered = false;
		account = null;
	}

	public static void setTag(Context context, String tag) {
		tags.add(tag);
	}

	public static void deleteTag(Context context, String tag) {
		tags.remove(tag);
	}

	public static boolean isRegistered() {
		return registered;
	}

	public static String getAccount() {
		return account;
	}

	public static Set<String> getTags() {
		return tags;
	}
}
