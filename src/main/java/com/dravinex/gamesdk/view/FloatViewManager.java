/*
 * Keeps a draggable overlay button above the game, built from four overlay views that share one
 * set of window layout params, with currentFloat recording which of them is meant to be visible.
 * createFloatView adds all four hidden and shows the idle icon; the show methods then switch which
 * one is visible. onTouch drags the icon, snaps it to the nearer side edge on release and saves
 * the side and height through ZQConfig, while a quick tap opens the menu or starts the info
 * activity. requestInfor registers this object with HttpUtil, and onResponse hops to the launcher
 * activity's UI thread so setRequestInfor can load a picture into the views. Small flags, ids and
 * times are kept in separate SharedPreferences files.
 */
package com.dravinex.gamesdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.ZQGameSetting;
import com.dravinex.gamesdk.activity.ZqGirlInforActivity;
import com.dravinex.gamesdk.bean.ZqGirlData;
import com.dravinex.gamesdk.utils.DensityUtil;
import com.dravinex.gamesdk.utils.HttpUtil;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class FloatViewManager implements View.OnTouchListener,
		View.OnClickListener, HttpUtil.ResponseListener {
	public static final String TAG = "FloatViewManager";

	private WindowManager windowManager;
	/**
	 * One params object is used for every view, so a drag or snap changes the position of
	 * whichever view is next passed to updateViewPosition.
	 */
	private WindowManager.LayoutParams iconParams;

	private FloatView floatIcon;
	private ZqGirlCircleFloatView circleFloatView;
	private ZqGirlBirdFloatView birdFloatView;
	private ZqGirlRightFloatView zqGirlRightFloatView;

	/**
	 * Values for currentFloat. float_open is never assigned in this class; showOpenMenu gets it
	 * from ZqGirlRightFloatView.openRightView.
	 */
	public static final int float_idle = 0;// 图标趴在边缘不动
	public static final int float_hide = 1;// 边缘隐藏
	public static final int float_open = 2;// 图标打开
	public static final int float_circle = 3;// 圆圈
	public static final int float_bird = 4;// 小鸟飞
	public static final int float_idle_move = 5;// 图标在边缘移动

	/**
	 * Starts at 0, which is float_idle.
	 */
	private int currentFloat;

	private Context context;
	private ZqGirlData zqGirlData;

	/**
	 * Position and screen size captured in createFloatView; changeFloatView rescales them when the
	 * display width changes.
	 */
	private int floatX;
	private int floatY;
	private int screenWidth;
	private int screenHeight;
	private boolean isLeft;
	/**
	 * Time of ACTION_DOWN while idle, or -150 when not idle, so the 150 ms tap check on ACTION_UP
	 * cannot pass in other states.
	 */
	private long firstClick = 0;
	private static FloatViewManager defaultInstance;
	public Activity girlInforActivity = null;
	private boolean isMoving=false;

	private FloatViewManager(Context context) {
		this.context = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * The Context passed on the first call is kept for all later calls; later arguments are
	 * ignored.
	 */
	public static FloatViewManager getInstance(Context context) {
		if (defaultInstance == null) {
			synchronized (FloatViewManager.class) {
				if (defaultInstance == null) {
					defaultInstance = new FloatViewManager(context);
				}
			}
		}
		return defaultInstance;

	}

	public ZqGirlData getZqGirlData() {
		return zqGirlData;
	}

	public void setZqGirlData(ZqGirlData zqGirlData) {
		this.zqGirlData = zqGirlData;
	}

	public WindowManager.LayoutParams getFloatViewLayoutParams() {
		return iconParams;
	}

	/**
	 * Returns to the idle icon if the views already exist, otherwise builds and adds them; a saved
	 * Y of 0 means none was saved, so on a 1920 px tall screen the icon starts at 1920 / 5 = 384.
	 */
	public void createFloatView() {
		Log.i(TAG, "createFloatView");
		isMoving=false;
		if (isWindowShowing()) {
			showIdle();
			return;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		isLeft = ZQConfig.getAppConfig(context).isFloatLeft();
		floatY = ZQConfig.getAppConfig(context).getFloatY();

		if (isLeft) {
			floatX = 0;
			currentFloat = float_idle;
		} else {
			floatX = screenWidth;
			currentFloat = float_idle;
		}
		if (floatY == 0) {
			floatY = screenHeight / 5;
		}
		// 窗口图标
		floatIcon = new FloatView(context);
		circleFloatView = new ZqGirlCircleFloatView(context);
		Log.e(TAG, "circleFloatView : " + circleFloatView);
		birdFloatView = new ZqGirlBirdFloatView(context);
		zqGirlRightFloatView = new ZqGirlRightFloatView(context);
		Log.e(TAG, "zqGirlRightFloatView : " + zqGirlRightFloatView);
		// TYPE_PHONE makes this a system overlay, and FLAG_NOT_FOCUSABLE keeps key input going to
		// the game window beneath it.
		iconParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, floatX, floatY,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.RGBA_8888);
		// With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, so x =
		// screenWidth places the icon at the right edge.
		iconParams.gravity = Gravity.LEFT | Gravity.TOP;
		floatIcon.setOnTouchListener(this);
		circleFloatView.setOnTouchListener(this);
		zqGirlRightFloatView.setOnTouchListener(this);

		// On M and later the views are added only when the app may draw overlays. Otherwise nothing
		// is added, the views are dropped so isWindowShowing stays false, and the service will call
		// this again on its next tick.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(context)) {
				// All four are added with the same params and then hidden, so showIdle can reveal
				// just the icon.
				windowManager.addView(circleFloatView, iconParams);
				windowManager.addView(floatIcon, iconParams);
				windowManager.addView(birdFloatView, iconParams);
				windowManager.addView(zqGirlRightFloatView, iconParams);
				floatIcon.setVisibility(View.GONE);
				circleFloatView.setVisibility(View.GONE);
				birdFloatView.setVisibility(View.GONE);
				zqGirlRightFloatView.setVisibility(View.GONE);
				showIdle();
			} else {
				floatIcon = null;
				circleFloatView = null;
				birdFloatView = null;
				zqGirlRightFloatView = null;
			}
		} else {
			windowManager.addView(circleFloatView, iconParams);
			windowManager.addView(floatIcon, iconParams);
			windowManager.addView(birdFloatView, iconParams);
			windowManager.addView(zqGirlRightFloatView, iconParams);
			floatIcon.setVisibility(View.GONE);
			circleFloatView.setVisibility(View.GONE);
			birdFloatView.setVisibility(View.GONE);
			zqGirlRightFloatView.setVisibility(View.GONE);
			showIdle();
		}
		// Written on every build that gets past the early return, including when the overlay right
		// is missing.
		setHideMenuZqGirl(true);

	}
	/**
	 * The listener is set even when the request is skipped; without a uid, token and setting no
	 * request is made and onResponse is not called.
	 */
	public void requestInfor(final Context context){
			HttpUtil.getInstance().setResponseListener(this);
			String uid = ZQGameSDK.getInstance().getLoginUid();
			String token = ZQGameSDK.getInstance().getLoginAccessToken();
			ZQGameSetting setting = ZQGameSDK.getInstance().getZqGameSetting();
			if (uid!=null&&token!=null&&setting!=null){
				HttpUtil.getInstance().requestZqGirlInfor(context,uid, token, setting.getAppId());
			}
	}

	/**
	 * Each view is nulled after removal, which makes isWindowShowing false and lets
	 * createFloatView build a new set. Without the overlay right nothing is removed and the fields
	 * keep their views.
	 */
	public void removeFloatView() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| Settings.canDrawOverlays(context)) {
			Log.i("qjq", "remove floatView");
			if (floatIcon != null) {
				windowManager.removeView(floatIcon);
				floatIcon = null;
			}
			if (circleFloatView != null) {
				windowManager.removeView(circleFloatView);
				circleFloatView = null;
			}
			if (birdFloatView != null) {
				windowManager.removeView(birdFloatView);
				birdFloatView = null;
			}
			if (zqGirlRightFloatView != null) {
				Log.e(TAG, "removeFloatView zqGirlRightFloatView ");
				windowManager.removeView(zqGirlRightFloatView);
				zqGirlRightFloatView = null;
			}
		}

	}

	/**
	 * Raw touch point and window position captured at ACTION_DOWN; each move computes the new
	 * position as an offset from these.
	 */
	int lastX, lastY;
	int paramX, paramY;

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Set on every move and release and reset to 0 when the info activity starts; exposed through
	 * getStartTime.
	 */
	private long startTime =  0;
	/**
	 * Returning false leaves the touched view's own touch handling in place after this listener
	 * runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:		
			isMoving=false;
			if(getCurrentFloat()!=float_idle ){
				firstClick = -150;
			}else{
				firstClick = System.currentTimeMillis();
			}
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			paramX = iconParams.x;
			paramY = iconParams.y;
			floatIcon.requestLayout();
			floatIcon.invalidate();
			// Any open info activity is closed as soon as the overlay is touched.
			if(girlInforActivity!=null){
				finishGirlInforActivity();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			setStartTime(System.currentTimeMillis());
			isMoving=true;
			// Only the icon and bird states follow the finger; the circle, hidden and menu states
			// stay put.
			if( getCurrentFloat() == float_bird || getCurrentFloat() == float_idle  || getCurrentFloat() == float_idle_move){
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				// Example: down at raw (100, 400) with the window at (0, 384), then a move to
				// (160, 420), gives x = 60 and y = 404.
				iconParams.x = paramX + dx;
				iconParams.y = paramY + dy;
				if(getCurrentFloat() == float_bird ){
					updateViewPosition(birdFloatView);
				} else if (getCurrentFloat() == float_idle ) {
					updateViewPosition(floatIcon);
				} else {
					// along the edge the icon or the bird may be the one showing
					updateViewPosition(floatIcon);
					updateViewPosition(birdFloatView);
				}if(  (iconParams.x> DensityUtil.dip2px(context,5)
						&& iconParams.x<  getScreenWidth()-DensityUtil.dip2px(context,5))  ){
					if( getCurrentFloat() != float_bird ){
						showBirdFly();
					}
				}else{
					setCurrentFloat(float_idle_move);
				}
			}
			
			break;
		case MotionEvent.ACTION_UP:
			isMoving=false;
			setStartTime(System.currentTimeMillis());
			// A release within 3dp of the down point on both axes counts as a tap and goes to
			// switchState; anything longer is a drag and snaps to an edge.
			if (Math.abs(event.getRawX() - lastX) < DensityUtil.dip2px(context, 3) && Math.abs(event.getRawY() - lastY) < DensityUtil.dip2px(context, 3)) {
				switchState();
			} else if (currentFloat == float_idle || currentFloat == float_bird  || currentFloat == float_idle_move) {
				
				if(currentFloat != float_idle){
					showIdle();
				}
				// Snaps to the nearer edge: on a 1080 px wide screen x = 540 goes to 0 (left) and
				// x = 541 goes to 1080. The side and height are saved so the next createFloatView
				// restores them.
				if (iconParams.x <= screenWidth / 2) {
					isLeft = true;
					iconParams.x = 0;
				} else {
					isLeft = false;
					iconParams.x = screenWidth;
				}
				ZQConfig.getAppConfig(context).setIsFloatLeft(isLeft);
				ZQConfig.getAppConfig(context).setFloatY(iconParams.y);
				// showIdle above ran before the snap, so the icon is moved again here to the
				// snapped x.
				updateViewPosition(floatIcon);
			}
			// A tap while idle that ends within 150 ms of its ACTION_DOWN opens the menu.
			if(getCurrentFloat()==float_idle&& System.currentTimeMillis() - firstClick <= 150 ){
				if(iconParams.x>=0  && iconParams.x <=getScreenWidth()){
					showOpenMenu();
				}
			}else if(getCurrentFloat()==float_circle && !isMoving && girlInforActivity==null){
				startZqGirlView(context);
			}
			break;
		}
		return false;
	}

	/**
	 * Like the other show methods, this does nothing until createFloatView has added the views; it
	 * hides the other three and moves the visible one to the current params.
	 */
	public void showIdle() {
		if (isWindowShowing()) {
			floatIcon.setVisibility(View.VISIBLE);
			circleFloatView.setVisibility(View.GONE);
			birdFloatView.setVisibility(View.GONE);
			zqGirlRightFloatView.setVisibility(View.GONE);
			setCurrentFloat(float_idle);
			floatIcon.setHide(false);
			updateViewPosition(floatIcon);

		}
	}

	public void showCircleFloat() {
		if (isWindowShowing()) {
			floatIcon.setVisibility(View.GONE);
			birdFloatView.setVisibility(View.GONE);
			zqGirlRightFloatView.setVisibility(View.GONE);
			circleFloatView.setVisibility(View.VISIBLE);
			setCurrentFloat(float_circle);
			updateViewPosition(circleFloatView);
		}
	}

	public void showOpenMenu() {
		if (isWindowShowing()) {
			floatIcon.setVisibility(View.GONE);
			circleFloatView.setVisibility(View.GONE);
			zqGirlRightFloatView.setVisibility(View.VISIBLE);
			birdFloatView.setVisibility(View.GONE);
			updateViewPosition(zqGirlRightFloatView);
			zqGirlRightFloatView.openRightView();
		}

	}

	/**
	 * The state is set before the bird animation starts, so the drag code sees float_bird on the
	 * very next move.
	 */
	public void showBirdFly() {
		if (isWindowShowing()) {
			floatIcon.setVisibility(View.GONE);
			circleFloatView.setVisibility(View.GONE);
			zqGirlRightFloatView.setVisibility(View.GONE);
			birdFloatView.setVisibility(View.VISIBLE);
			setCurrentFloat(float_bird);
			birdFloatView.openBirdFlyView();
			updateViewPosition(birdFloatView);
		}
	}

	/**
	 * Runs only from the idle state; the service calls it on each 500 ms poll while the icon sits
	 * idle.
	 */
	public void autoHideIdleView() {
		if (isWindowShowing() && getCurrentFloat() == float_idle) {
			floatIcon.autoHideView();
		}
	}

	private void updateViewPosition(View v) {
		windowManager.updateViewLayout(v, iconParams);
	}

	/**
	 * Handles a tap. A hidden icon comes back from the edge it sits on, chosen by x against half
	 * the screen width; a bird or edge-moving icon drops back to idle. Taps in the idle state are
	 * handled by onTouch instead.
	 */
	public void switchState() {
		switch (getCurrentFloat()) {
		case float_idle:
			break;
		case float_hide:
			if (getFloatViewLayoutParams().x < getScreenWidth() / 2) {
				floatIcon.idleFromLeftHide();
			} else {
				floatIcon.idleFromRightHide();
			}
			break;
		case float_open:
			break;
		case float_bird:
		case float_idle_move:
			showIdle();
			break;
		default:
			break;
		}
		floatIcon.requestLayout();
		floatIcon.invalidate();
	}

	/**
	 * createFloatView and removeFloatView set all four fields together, so this doubles as the
	 * check that the views are in the window manager.
	 */
	public boolean isWindowShowing() {
		return floatIcon != null && circleFloatView != null
				&& birdFloatView != null && zqGirlRightFloatView != null;
	}

	@Override
	public void onClick(View v) {
		currentFloat = FloatViewManager.float_idle;
		ZQGameSDK.getInstance().showUser();
	}

	/**
	 * Polled by the service and acts only when the display width changes, as on rotation. Portrait
	 * 1080x1920 to landscape 1920x1080 turns floatY 384 into 384 * 1080 / 1920 = 216; turning back
	 * gives 216 * 1920 / 1080 = 384.
	 */
	public void changeFloatView() {
		// 仅在通过权限或版本小于M时才允许变化
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| Settings.canDrawOverlays(context)) {
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);

			if (metrics.widthPixels != screenWidth) {
				screenHeight = metrics.heightPixels;
				screenWidth = metrics.widthPixels;
				if (isLeft) {
					floatX = 0;
				} else {
					floatX = screenWidth;
				}
				floatY = floatY * screenHeight / screenWidth;
				ZQConfig.getAppConfig(context).setFloatY(floatY);
				iconParams.x = floatX;
				iconParams.y = floatY;
				updateViewPosition(floatIcon);
			}
		}
	}

	public int getCurrentFloat() {
		return currentFloat;
	}

	public void setCurrentFloat(int currentFloat) {
		this.currentFloat = currentFloat;
	}

	/**
	 * Measured from the launcher activity's resources rather than the window manager, so it can
	 * differ from screenWidth.
	 */
	public int getScreenWidth() {
		DisplayMetrics displayMetrics = ZQGameSDK.getInstance()
				.getLuncherActivity().getResources().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}

	public static final String ZQ_GIRL_SHOW_ID_KEY = "zq_girl_show_id_key";
	public static final String ZQ_GIRL_SHOW_ID_NAME = "zq_girl_show_id_name";

	/**
	 * Stores the id of the last picture data shown; getZqGirlVid returns -1 until one is stored.
	 */
	public void setZqGirlVid(int id) {

		// Each flag below lives in its own preferences file, and commit writes it before
		// returning.
		SharedPreferences pre = context.getSharedPreferences(
				ZQ_GIRL_SHOW_ID_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(ZQ_GIRL_SHOW_ID_KEY, id);
		editor.commit();

	}

	public int getZqGirlVid() {
		SharedPreferences pre = context.getSharedPreferences(
				ZQ_GIRL_SHOW_ID_NAME, Context.MODE_PRIVATE);
		return pre.getInt(ZQ_GIRL_SHOW_ID_KEY, -1);
	}

	private static final String HAS_NWE_ZQ_GIRL_KEY = "has_new_zq_girl_key";
	private static final String HAS_NEW_ZQ_GIRL_NAME = "has_new_zq_girl_name";

	public void setHasNewZqGirl(boolean hasNewZqGirl) {
		SharedPreferences pre = context.getSharedPreferences(
				HAS_NEW_ZQ_GIRL_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(HAS_NWE_ZQ_GIRL_KEY, hasNewZqGirl);
		editor.commit();
	}

	public boolean hasNewZqGirl() {
		SharedPreferences pre = context.getSharedPreferences(
				HAS_NEW_ZQ_GIRL_NAME, Context.MODE_PRIVATE);
		return pre.getBoolean(HAS_NWE_ZQ_GIRL_KEY, false);
	}

	private static final String HIDE_ZQ_GIRL_FLAG_KEY = "hide_zq_girl_key";
	private static final String HIDE_ZQ_GIRL_FLAG_NAME = "hide_zq_girl_name";

	public void setHideMenuZqGirl(boolean hideMenuZqGirl) {
		SharedPreferences pre = context.getSharedPreferences(
				HIDE_ZQ_GIRL_FLAG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(HIDE_ZQ_GIRL_FLAG_KEY, hideMenuZqGirl);
		editor.commit();
	}

	public boolean getHideMenuZqGirl() {
		SharedPreferences pre = context.getSharedPreferences(
				HIDE_ZQ_GIRL_FLAG_NAME, Context.MODE_PRIVATE);
		return pre.getBoolean(HIDE_ZQ_GIRL_FLAG_KEY, false);
	}

	public static final String ZQ_GIRL_CIRCLE_SHWO_TIME_NAME = "zq_girl_show_time_name";
	public static final String ZQ_GIRL_CIRCLE_SHWO_TIME_HEY = "zq_girl_show_time_key";

	public void setCloseCicleTime(long closeTime) {
		SharedPreferences pre = context.getSharedPreferences(
				ZQ_GIRL_CIRCLE_SHWO_TIME_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putLong(ZQ_GIRL_CIRCLE_SHWO_TIME_HEY, closeTime);
		editor.commit();
	}

	/**
	 * Returns -1 when no close time was stored, which setRequestInfor treats as never closed.
	 */
	public long getCloseCircleTime() {
		SharedPreferences pre = context.getSharedPreferences(
				ZQ_GIRL_CIRCLE_SHWO_TIME_NAME, Context.MODE_PRIVATE);
		return pre.getLong(ZQ_GIRL_CIRCLE_SHWO_TIME_HEY, -1);
	}

	public void setGirlInforActivity(Activity girlInforActivity) {
		this.girlInforActivity = girlInforActivity;
	}

	public void finishGirlInforActivity() {
		if (girlInforActivity != null) {
			girlInforActivity.finish();
		}
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * The application context is not an Activity, so the launch needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public void startZqGirlView(Context context) {
		Intent intent = new Intent(context, ZqGirlInforActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
		setStartTime(0);
	}

	/**
	 * Uses the user image when the title matches the localized player title, and the game image
	 * otherwise; a null or empty URL loads nothing.
	 */
	public void  setRequestInfor(final ZqGirlData data,final boolean request){
		String imageUrl ="";
		if (data.getStitle().trim().equals( context.getResources().getString( ResourceUtil.getString( context,"zq_girl_player_title") ) ) ){
			imageUrl = data.getUimg();
		}else{
			imageUrl = data.getGameimg();
		}
		if (imageUrl!=null&&imageUrl.length()>0){
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.loadImage(imageUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
					// The loaded bitmap is scaled to a 50dp square before any view gets it.
					Bitmap bp = Bitmap.createScaledBitmap(loadedImage,DensityUtil.dip2px(context,50),DensityUtil.dip2px(context,50),true);
					int id= getZqGirlVid();
					if(request){
						// New data is indicated by an unset stored id (-1) or a different one. In
						// either case the id is saved, the circle is shown with the picture and
						// the new flag is set; a repeated id changes nothing here.
						if(id ==-1){
							setZqGirlVid(data.getVid());
							showCircleFloat();
							if(circleFloatView!=null){
								circleFloatView.showZqGirlPic(bp);
							}
							if(zqGirlRightFloatView!=null){
								zqGirlRightFloatView.showGirlLocalPic(bp);
							}
							setHasNewZqGirl(true);
						}else if(id!=data.getVid()){
							setZqGirlVid(data.getVid());
							showCircleFloat();
							if(circleFloatView!=null){
								circleFloatView.showZqGirlPic(bp);
							}
							if(zqGirlRightFloatView!=null){
								zqGirlRightFloatView.showGirlLocalPic(bp);
							}
							setHasNewZqGirl(true);
						}
					}

					// Runs after the id check, so it can hide the picture just set. Example:
					// getTime() of 30 gives a window of 30 * 60 * 1000 = 1,800,000 ms. Closed 10
					// minutes ago keeps the picture, while closed 40 minutes ago or never closed
					// (-1) hides it.
					long colseTime =getCloseCircleTime();
					if(colseTime!=-1&&(System.currentTimeMillis()-colseTime)<data.getTime()*60L *1000L){
						if(zqGirlRightFloatView!=null){
							zqGirlRightFloatView.showGirlLocalPic(bp);
						}
					}else{
						if(zqGirlRightFloatView!=null){
							zqGirlRightFloatView.hideGirlPic();
						}
					}

				}
				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			});
		}

	}

	/**
	 * The data is stored on the calling thread right away. The view work is posted to the launcher
	 * activity's UI thread because it changes overlay views.
	 */
	@Override
	public void onResponse(final ZqGirlData data) {
		setZqGirlData(data);
		ZQGameSDK.getInstance().getLuncherActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG,"onResponse");
				setRequestInfor(data,true);
			}
		});
	}
}
