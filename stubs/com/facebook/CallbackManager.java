// Stand-in for the Facebook SDK's CallbackManager: the object ZQLoginActivity creates with
// CallbackManager.Factory.create() and hands activity results to. No Facebook activity is ever
// started here, so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
	private CallbackManager() {
	}

	/** Returns true when the result was a Facebook reply; there never is one here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {
		private Factory() {
		}

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
