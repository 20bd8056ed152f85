/*
 * Runs a polling loop on a main-thread Handler that checks the top activity of the most recent
 * task every 500 ms. It adds, refreshes or removes the overlay through the FloatViewManager
 * singleton. onStartCommand starts the loop; onDestroy posts a removal and cancels the pending
 * poll. Each action is posted rather than run inline, so the checks read state from before any
 * action queued in the same tick.
 */
package com.dravinex.gamesdk.view;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dravinex.gamesdk.ZQGameSDK;

import java.util.List;

public class FloatWindowService extends Service {

	public static final String TAG = "FloatWindowService";
	/**
	 * Created on the service's main thread, so every posted runnable runs on the thread that added
	 * the overlay views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (FloatViewManager.getInstance(this).isWindowShowing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					FloatViewManager.getInstance(FloatWindowService.this).removeFloatView();
				}
			});
		}
		// Only the pending poll is cancelled; the removal posted above still runs.
		handler.removeCallbacks(pollTask);
	}

	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			boolean isShow = true;
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager
					.getRunningTasks(1);
			// Reads the top activity of the most recent task. With no task of this app (the
			// platform lists only its own) no activity is on top, so the icon is not shown.
			ComponentName topActivity = runningTasks.isEmpty() ? new ComponentName("", "")
					: runningTasks.get(0).topActivity;
			// 悬浮窗只在本应用且不在支付/登录第三方页面时显示
			if (!topActivity.getPackageName().equals(getPackageName())) {
				isShow = false;
			}
			if (topActivity.getClassName().startsWith("com.dravinex.bill")) {
				isShow = false;
			}
			if (topActivity.getClassName().startsWith(
					"com.alipay.android.app.sdk")) {
				isShow = false;
			}
			if (topActivity.getClassName().startsWith(
					"com.facebook.FacebookActivity")) {
				isShow = false;
			}
			if (topActivity.getClassName().startsWith(
					"soft_world.mycard.paymentapp.ui")) {
				isShow = false;
			}
			// Not shown while present removes the views. Shown and logged in creates them or, if
			// present, updates them for rotation. Shown but logged out removes them.
			if (!isShow && FloatViewManager.getInstance(FloatWindowService.this).isWindowShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(FloatWindowService.this).removeFloatView();
					}
				});
			} else if (isShow
					&& ZQGameSDK.getInstance().isLogined()
					&& !FloatViewManager.getInstance(FloatWindowService.this).isWindowShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(FloatWindowService.this).createFloatView();
					}
				});
			} else if (isShow && ZQGameSDK.getInstance().isLogined() && FloatViewManager.getInstance(FloatWindowService.this).isWindowShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(FloatWindowService.this).changeFloatView();
					}
				});
			} else if (isShow && !ZQGameSDK.getInstance().isLogined() && FloatViewManager.getInstance(FloatWindowService.this).isWindowShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(FloatWindowService.this).removeFloatView();
					}
				});
			}
			// Reads the state before the runnables posted above have run, so a view created on
			// this tick is not auto-hidden until the next one.
			if (isShow && ZQGameSDK.getInstance().isLogined() && FloatViewManager.getInstance(FloatWindowService.this).isWindowShowing() && FloatViewManager.getInstance(FloatWindowService.this).getCurrentFloat() == FloatViewManager.float_idle) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(FloatWindowService.this).autoHideIdleView();
					}
				});
			}
			// Reschedules itself, so the loop continues until onDestroy cancels it.
			handler.postDelayed(pollTask, 500);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.post(pollTask);
		return super.onStartCommand(intent, flags, startId);
	}
}
