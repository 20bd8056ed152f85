// Stand-in for the XG push service's config: keeps the access id and key in memory.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	private static long accessId = 0;
	private static String accessKey = null;

	public static void setAccessId(Context context, long id) {
		accessId = id;
	}

	public static void setAccessKey(Context context, String key) {
		accessKey = key;
	}

	public static long getAccessId(Context context) {
		return accessId;
	}

	public static String getAccessKey(Context context) {
		return accessKey;
	}
}
