// Stand-in for the Facebook SDK's GraphRequest: the "me" request ZQLoginActivity sends after a
// sign-in. It answers the signed-in profile set through LoginManager.setSignedInProfile when the
// token belongs to it, and an error otherwise; the answer arrives on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken,
			GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/**
	 * Returns nothing here. The SDK's executeAsync returns the GraphRequestAsyncTask it starts.
	 */
	public void executeAsync() {
		JSONObject object = null;
		GraphResponse response;
		String[] profile = LoginManager.getInstance().getSignedInProfile();
		if (accessToken == null || profile == null || !profile[0].equals(accessToken.getUserId())) {
			response = new GraphResponse(new FacebookRequestError("Invalid access token"), 400);
		} else {
			try {
				object = new JSONObject();
				object.put("id", profile[0]);
				object.put("name", profile[1]);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			response = new GraphResponse(null, 200);
		}
		final JSONObject answer = object;
		final GraphResponse answerResponse = response;
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(answer, answerResponse);
			}
		});
	}
}
