/*
 * Plain holder for what the game passes to init: the app id becomes the API client's project id,
 * and showFloatView decides whether the floating icon opens after a login succeeds.
 */
package com.dravinex.gamesdk;

/**
 * 游戏接入配置：应用ID、应用Key、登录后是否显示悬浮图标
 */
public class ZQGameSetting {
	private String appId;
	private String appKey;
	private boolean showFloatView;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public boolean isShowFloatView() {
		return showFloatView;
	}

	public void setShowFloatView(boolean showFloatView) {
		this.showFloatView = showFloatView;
	}
}
