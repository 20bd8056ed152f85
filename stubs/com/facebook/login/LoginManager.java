// Stand-in for the Facebook SDK's login.LoginManager: the sign-in calls ZQLoginActivity makes.
// Nobody is signed in, so a login reports onCancel, unless a test has called
// setSignedInProfile(id, name); then the login reports onSuccess with a token for that id.
// Callbacks arrive on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();

	private FacebookCallback<LoginResult> callback;
	private String profileId;
	private String profileName;
	private AccessToken currentAccessToken;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Ignores callbackManager and keeps one callback. The SDK delivers results through that
	 * manager's onActivityResult.
	 */
	public synchronized void registerCallback(CallbackManager callbackManager,
			FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * Starts no Facebook activity, and the activity and permissions are ignored.
	 */
	public synchronized void logInWithReadPermissions(Activity activity,
			Collection<String> permissions) {
		final FacebookCallback<LoginResult> target = callback;
		final AccessToken token;
		if (profileId != null) {
			token = new AccessToken(profileId);
			currentAccessToken = token;
		} else {
			token = null;
		}
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token != null) {
					target.onSuccess(new LoginResult(token));
				} else {
					target.onCancel();
				}
			}
		});
	}

	/** Forgets the current access token; the profile a test set stays. */
	public synchronized void logOut() {
		currentAccessToken = null;
	}

	/** The token of the last successful login, or null after logOut or when none happened. */
	public synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * Test hook (not in the real SDK): sets the profile that is signed in to Facebook on this
	 * device. A null id clears it, so logins are cancelled again.
	 */
	public synchronized void setSignedInProfile(String id, String name) {
		profileId = id;
		profileName = id == null ? null : name;
	}

	/** The profile set by setSignedInProfile as {id, name}, or null when nobody is signed in. */
	public synchronized String[] getSignedInProfile() {
		return profileId == null ? null : new String[] {profileId, profileName};
	}
}
