/*
 * Shows the registration terms full-screen and without a title in a WebView, and closes when the
 * close bar is tapped. The page is chosen by device language, and links stay inside the WebView.
 */
package com.dravinex.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.ResourceUtil;

import java.util.Locale;

public class ZQRegisterTermsActivity extends Activity {
	private LinearLayout llRegisterTermsClose;
	private WebView wvRegisterTerms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams. FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, because Android throws if it is
		// called after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayout(this, "zq_register_terms"));

		wvRegisterTerms = (WebView) findViewById(ResourceUtil.getId(this, "zq_wv_register_terms"));

		llRegisterTermsClose = (LinearLayout) findViewById(ResourceUtil.getId(this, "zq_ll_register_terms_close"));
		llRegisterTermsClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ZQRegisterTermsActivity.this.finish();
			}

		});

		wvRegisterTerms.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wvRegisterTerms.getSettings().setJavaScriptEnabled(true);
		String language = Locale.getDefault().getLanguage();
		// getLanguage gives only the language code, so both "zh_CN" and "zh_TW" get the first page
		// and every other language gets the second.
		if (language.equals("zh")) {
			wvRegisterTerms.loadUrl("http://terms.example/tuiguang/html/page_88.html");
		} else {
			wvRegisterTerms.loadUrl("http://terms.example/tuiguang/html/page_101.html");
		}
		
	}
}
