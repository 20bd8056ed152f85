// Stand-in for the Facebook SDK's FacebookSdk: only the initialisation call ZQLoginActivity makes.
// There is nothing to set up here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}
}
