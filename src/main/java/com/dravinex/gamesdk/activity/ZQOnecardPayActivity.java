/*
 * Opens a fixed payment endpoint in a WebView, passing the "click_url" extra as its data query
 * parameter, and closes when the cancel image is tapped. JavaScript is enabled, and from Lollipop
 * on, mixed http/https content is allowed. Links keep loading inside the WebView, and a
 * certificate error is shown in a dialog while the request is cancelled.
 */
package com.dravinex.gamesdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ZQOnecardPayActivity extends ZQDialogActivity implements
		View.OnClickListener {
	public static final String ONECARD_PAY_URL = "https://pay-middle.example/onecard/Pay.aspx";
	public static final String ONECARD_TESTPAY_URL = "https://pay-middle.example/onecard/Test_Pay.aspx";
	ImageView cancel;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayout(this, "zq_onecard_pay"));
		cancel = (ImageView) findViewById(ResourceUtil.getId(this,
				"zq_onecard_cancel"));
		cancel.setOnClickListener(this);
		webView = (WebView) findViewById(ResourceUtil.getId(this, "webview"));
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("click_url");
		Log.i("devlog", "url = " + url);
		if (url != null) {
			// The value is appended as is, with no URL encoding: "abc" becomes
			// ".../Pay.aspx?data=abc".
			webView.loadUrl(ONECARD_PAY_URL + "?data=" + url);
			WebSettings webSettings = webView.getSettings();
			/* 设置此使得客户端可以解析javascript语句 */
			webSettings.setJavaScriptEnabled(true);

			// 允许http与https混合内容
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ZQOnecardPayActivity.this);
					builder.setMessage(ResourceUtil.getString(
							ZQOnecardPayActivity.this,
							"notification_error_ssl_cert_invalid"));
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									handler.cancel();
								}
							});
					builder.setNegativeButton("cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									handler.cancel();
								}
							});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i("devlog", "shouldOverrideUrlLoading url = " + url);
					// Each navigation resets the cache mode to LOAD_DEFAULT, which undoes the
					// cache-first mode set for the back step below.
					view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 允许使用缓存
					WebView.HitTestResult hit = view.getHitTestResult();
					// When the URL is non-empty and no hit-test result exists, the view loads the
					// URL here and reports it handled. Otherwise super returns false and the
					// WebView loads it itself, so every link stays inside this view.
					if (!TextUtils.isEmpty(url) && hit == null) {
						view.loadUrl(url);
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
			});

			// The view steps back one page only when history exists, and it prefers a cached copy
			// over the network.
			if (webView.canGoBack()) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存，无缓存时从网络获取
				webView.goBack();//返回上一页面
			}
		}
    }
	
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(ZQOnecardPayActivity.this, "zq_onecard_cancel")) {
			Log.i("devlog", "onClick - - - - - zq_onecard_cancel");
		
			finish();
		} 

	}
}
