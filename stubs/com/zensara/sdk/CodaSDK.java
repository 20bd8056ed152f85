// Stand-in for the payment SDK's core: holds the host context, the web activity and its WebView.
package com.zensara.sdk;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

public class CodaSDK {
	private final Context hostContext;
	private final Activity webActivity;
	private final WebView webview;

	public CodaSDK(Context hostContext, Activity webActivity, WebView webview) {
		this.hostContext = hostContext;
		this.webActivity = webActivity;
		this.webview = webview;
	}

	public Context getHostContext() {
		return hostContext;
	}

	public Activity getWebActivity() {
		return webActivity;
	}

	public WebView getWebview() {
		return webview;
	}
}
