package com.dravinex.gamesdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.dravinex.gamesdk.api.ServerConstants;

/**
 * Short toasts for a server status code, a string resource or a plain text.
 */
public class ToastUtil {

	/**
	 * Shows the message ServerConstants.init mapped to the status; a status without a message
	 * shows the unknown-error text.
	 */
	public static void toast(Context context, int status) {
		Integer resId = null;
		// message_map is null until ServerConstants.init has run; then every status shows the
		// unknown-error text.
		if (ServerConstants.message_map != null) {
			resId = ServerConstants.message_map.get(status);
		}
		// A 0 id is what ResourceUtil gives for a missing resource name, so it counts as no
		// message.
		if (resId == null || resId == 0) {
			resId = ResourceUtil.getString(context, "r_unknown_error");
		}
		toastFromResId(context, resId);
	}

	public static void toastFromResId(Context context, int resId) {
		// Toast.show needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastStr(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
}
