/*
 * A process-wide singleton through which the game drives the SDK. init must come first: it stores
 * the launcher activity and setting that the other methods use, gives the API client its project
 * id before ServerConstants.init, and sets up the image loader. login only opens the login screen
 * and keeps the callback, which showLoginSuccess in ZQDialogActivity later fetches through
 * getLoginResponser. Session queries pass through to ZQApiClient, whose session logout clears
 * along with the floating view.
 */
package com.dravinex.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dravinex.gamesdk.activity.ZQLoginActivity;
import com.dravinex.gamesdk.activity.ZQUserActivity;
import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.callback.IResponse;
import com.dravinex.gamesdk.view.FloatViewManager;
import com.dravinex.gamesdk.view.FloatWindowService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * SDK入口：初始化、登录、登出、用户中心、悬浮图标
 */
public class ZQGameSDK {
	/**
	 * Created lazily in getInstance; the method is synchronized so two threads cannot each create
	 * one.
	 */
	private static ZQGameSDK instance;

	/**
	 * Null until init, so every method that uses it requires init to have run.
	 */
	private Activity luncherActivity;
	private ZQGameSetting zqGameSetting;
	/**
	 * Replaced by each login call and kept until a login succeeds.
	 */
	private IResponse<Void> loginResponser;

	private ZQGameSDK() {
	}

	public static synchronized ZQGameSDK getInstance() {
		if (instance == null)
			instance = new ZQGameSDK();
		return instance;
	}

	public void init(Activity activity, ZQGameSetting setting, IResponse<Void> callback) {
		luncherActivity = activity;
		zqGameSetting = setting;
		// ServerConstants 的地址由项目ID决定，必须先设置项目ID
		ZQApiClient.getInstance().setProjectId(setting.getAppId());
		ServerConstants.init(activity.getApplicationContext());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
		// Reports success synchronously, with code 0, before init returns.
		callback.onResponse(0, "", null);
	}

	public void login(IResponse<Void> callback) {
		loginResponser = callback;
		luncherActivity.startActivity(new Intent(luncherActivity, ZQLoginActivity.class));
	}

	public void logout(IResponse<Void> callback) {
		ZQApiClient.getInstance().logout();
		// Only removes the view; stopping FloatWindowService is left to hideFloatView.
		FloatViewManager.getInstance(luncherActivity).removeFloatView();
		callback.onResponse(0, "", null);
	}

	public void showFloatView() {
		luncherActivity.startService(new Intent(luncherActivity, FloatWindowService.class));
		// The float view manager is asked for info only while a session exists.
		if (isLogined())
			FloatViewManager.getInstance(luncherActivity).requestInfor(luncherActivity);
	}

	public void hideFloatView() {
		luncherActivity.stopService(new Intent(luncherActivity, FloatWindowService.class));
	}

	public void showUser() {
		Intent intent = new Intent(luncherActivity, ZQUserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		luncherActivity.startActivity(intent);
	}

	public boolean isLogined() {
		return ZQApiClient.getInstance().isLogin();
	}

	public String getLoginUid() {
		return ZQApiClient.getInstance().getUid();
	}

	public String getLoginAccessToken() {
		return ZQApiClient.getInstance().getToken();
	}

	/**
	 * Null until login has been called at least once.
	 */
	public IResponse<Void> getLoginResponser() {
		return loginResponser;
	}

	public Activity getLuncherActivity() {
		return luncherActivity;
	}

	public ZQGameSetting getZqGameSetting() {
		return zqGameSetting;
	}

	public void zqGameSDKToast(String msg) {
		Toast.makeText(luncherActivity, msg, Toast.LENGTH_SHORT).show();
	}
}
