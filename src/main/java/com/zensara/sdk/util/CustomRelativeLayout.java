/*
 * RelativeLayout that creates and holds one WebView. The WebView fills the parent, is aligned to
 * the bottom and has scroll-container behaviour turned off. getTheWebView hands it to callers so
 * they can configure it or load content.
 */
package com.zensara.sdk.util;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dravinex.dnl.zqgame_sea.R;

public class CustomRelativeLayout extends RelativeLayout{
	private WebView mWebView;
	public CustomRelativeLayout(Context context) {
		super(context);
	
		mWebView = new WebView(context);
		mWebView.setId(R.attr.siShape);
		mWebView.setScrollContainer(false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mWebView.setLayoutParams(params);
	
		addView(mWebView);
	}
	
	public WebView getTheWebView()
	{
		return mWebView;
	}
	


}
