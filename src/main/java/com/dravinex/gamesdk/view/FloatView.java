/*
 * Floating idle icon that inflates a layout holding open-eyed and closed-eyed images, slides half
 * of it off a screen edge and brings it back. Hide state lives in the shared FloatViewManager.
 * HideToLeft and HideToRight set it to float_hide, and idleOpenEyes sets it to float_idle.
 * autoHideView starts a task that waits five seconds off the main thread. If the icon is then idle
 * and the window is showing, the task slides it toward the nearer edge. canHide marks that a hide
 * is pending.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class FloatView extends LinearLayout {

	private View mainIdleView;
	/**
	 * Shared manager that holds the current float state, window position and screen width.
	 */
	private FloatViewManager floatViewManager;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds this view; that
	 * thread needs a Looper.
	 */
	private Handler handler;
	private Handler mainThreadHandler;
	/**
	 * Set true while an auto-hide task is pending so autoHideView does not start a second one.
	 */
	private boolean canHide = false;

	public FloatView(final Context context) {
		super(context);
		floatViewManager = FloatViewManager.getInstance(context);
		init(context);
	}

	/**
	 * This constructor skips init, so floatViewManager and mainIdleView stay null; every method
	 * below that uses them needs the other constructor.
	 */
	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Creates the handlers and inflates the idle view.
	 */
	private void init(Context context) {

		if (handler == null) {
			handler = new Handler();
		}

		if (mainThreadHandler == null) {
			mainThreadHandler = new Handler(Looper.getMainLooper());
		}

		initMianIdle(context);
	}

	/**
	 * 隐藏所有悬浮窗口View
	 */
	public void HideAllView() {
		mainIdleView.setVisibility(View.INVISIBLE);
	}

	public boolean isHide() {

		return canHide;
	}

	public void setHide(boolean isHide) {
		this.canHide = isHide;
	}

	private void initMianIdle(Context context) {
		// With a non-null root, inflate attaches the layout to this view and returns the root, so
		// mainIdleView is this FloatView itself, and HideAllView hides the whole view.
		mainIdleView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_girl_main_idle"), this);
	}

	public void idleFromLeftHide() {
		// Only an icon hidden at an edge (float_hide) comes back; any other state leaves this
		// method with no effect.
		if (floatViewManager.getCurrentFloat() == FloatViewManager.float_hide) {
			FrameLayout idleMain = (FrameLayout) findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_main"));
			Animation leftIdle = getLeftIdleAnimation();
			idleMain.clearAnimation();
			idleMain.startAnimation(leftIdle);
			// This also sets the state back to float_idle.
			idleOpenEyes();
		}
	}

	public void idleFromRightHide() {
		// Mirror of idleFromLeftHide for an icon hidden at the right edge.
		if (floatViewManager.getCurrentFloat() == FloatViewManager.float_hide) {
			FrameLayout idleMain = (FrameLayout) findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_main"));
			Animation rightIdle = getRightIdleAnimation();
			idleMain.clearAnimation();
			idleMain.startAnimation(rightIdle);
			idleOpenEyes();
		}
	}

	public void HideToLeft() {
		idleCloseEyes();
		// Closed eyes are shown first, so the icon fades out with the closed-eyed image.
		FrameLayout idleMain = (FrameLayout) findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_main"));
		Animation left = getLeftHideAnimation();
		idleMain.setAnimation(left);
		idleMain.startAnimation(idleMain.getAnimation());
		// The state becomes float_hide as the animation starts, not when it ends; canHide is
		// cleared so a later autoHideView can schedule another hide.
		floatViewManager.setCurrentFloat(FloatViewManager.float_hide);
		this.setHide(false);
	}

	public void HideToRight() {
		idleCloseEyes();
		Animation right = getRightHideAnimation();
		FrameLayout idleMain = (FrameLayout) findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_main"));
		idleMain.setAnimation(right);
		idleMain.startAnimation(idleMain.getAnimation());
		floatViewManager.setCurrentFloat(FloatViewManager.float_hide);
		this.setHide(false);
	}

	private Animation getLeftHideAnimation() {

		Bitmap icon = getIdleBitmap();
		AnimationSet animationSet = new AnimationSet(true);
		// Slides left by half the icon width over 200 ms while fading to half alpha. For a 100 px
		// icon that is -50 px. fillAfter keeps the icon parked half off the edge once the
		// animation ends.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				-(icon.getWidth() / 2),
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				0);
		translateAnimation.setDuration(200);
		translateAnimation.setFillAfter(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setFillAfter(true);
		return animationSet;
	}

	private Animation getLeftIdleAnimation() {

		Bitmap icon = getIdleBitmap();
		AnimationSet animationSet = new AnimationSet(true);
		// Starts at the parked offset of minus half the width and returns to 0, undoing the left
		// hide while alpha returns to 1.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE,
				-(icon.getWidth() / 2),
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				0);
		translateAnimation.setDuration(200);
		translateAnimation.setFillAfter(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	private Animation getRightHideAnimation() {

		Bitmap icon = getIdleBitmap();
		AnimationSet animationSet = new AnimationSet(true);
		// Same as the left hide, but moves by plus half the icon width.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				(icon.getWidth() / 2),
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				0);
		translateAnimation.setDuration(200);
		translateAnimation.setFillAfter(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);

		animationSet.setFillAfter(true);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);

		return animationSet;
	}

	private Animation getRightIdleAnimation() {

		Bitmap icon = getIdleBitmap();
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE,
				(icon.getWidth() / 2),
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				0);
		translateAnimation.setDuration(200);
		translateAnimation.setFillAfter(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	public void autoHideView() {

		if (!isHide()) {
			// AsyncTask.execute has to be called on the main thread; onPreExecute then runs at
			// once and sets canHide.
			new AutoHideTask().execute();
		}
	}

	public void idleOpenEyes() {

		ImageView openEyes = (ImageView) mainIdleView.findViewById(ResourceUtil.getId(
				getContext(),
				"idle_view_icon_open"));
		ImageView closeEyes = (ImageView) mainIdleView.findViewById(ResourceUtil.getId(
				getContext(),
				"idle_view_icon_close"));
		openEyes.setVisibility(View.VISIBLE);
		closeEyes.setVisibility(View.INVISIBLE);
		floatViewManager.setCurrentFloat(FloatViewManager.float_idle);
	}

	public void idleCloseEyes() {

		ImageView openEyes = (ImageView) mainIdleView.findViewById(ResourceUtil.getId(
				getContext(),
				"idle_view_icon_open"));
		ImageView closeEyes = (ImageView) mainIdleView.findViewById(ResourceUtil.getId(
				getContext(),
				"idle_view_icon_close"));
		openEyes.setVisibility(View.INVISIBLE);
		// Unlike idleOpenEyes, this leaves the float state unchanged; the hide methods set it
		// themselves.
		closeEyes.setVisibility(View.VISIBLE);
	}

	public Bitmap getIdleBitmap() {

		// The open-eyed image must hold a BitmapDrawable, or the cast throws; the hide and show
		// animations size their offsets from this bitmap.
		ImageView icon = (ImageView) mainIdleView.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_open"));
		final BitmapDrawable bd = (BitmapDrawable) icon.getDrawable();
		return bd.getBitmap();
	}

	private class AutoHideTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the background wait starts, so further autoHideView calls in the meantime
			// are ignored.
			setHide(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// busy-wait for 5 seconds before hiding
			long HideTime = System.currentTimeMillis();
			// Spins on the background thread until 5000 ms have passed since HideTime.
			while (true) {
				if (System.currentTimeMillis() - HideTime < 5000) {
					continue;
				} else {
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Log.i("qjq", "canHide:" + isHide());
			// If setHide(false) was called during the wait, the hide is skipped.
			if (isHide()) {
				Log.i("qjq", "auto hide---state:" + floatViewManager.getCurrentFloat());
				// x is the window's horizontal position taken from the manager's layout params.
				int x = floatViewManager.getFloatViewLayoutParams().x;
				if ((floatViewManager.getCurrentFloat() == FloatViewManager.float_idle)
						&& (floatViewManager.isWindowShowing())) {
					// Example: on a 1080 px screen, x 300 hides left and x 800 hides right. x
					// exactly 540 matches neither branch, so nothing happens. In every case that
					// does not hide, canHide stays true, and autoHideView starts no new task until
					// setHide(false) is called.
					if (x < floatViewManager.getScreenWidth() / 2) {
						Log.i("qjq", "hide to left");
						HideToLeft();
					} else if (x > floatViewManager.getScreenWidth() / 2) {
						Log.i("qjq", "hide to right");
						HideToRight();
					}
				}
			}
		}

	}
}
