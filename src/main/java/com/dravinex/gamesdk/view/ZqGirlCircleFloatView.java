/*
 * Floating overlay that shows a circular picture, shakes it sideways briefly, and returns the
 * overlay to idle after 8 seconds. showZqGirlPic sets the bitmap, starts the shake if none is
 * running, stamps the current time into the FloatViewManager as both start and close time, and
 * launches CircleViewAutoHideTask. That task marks the view hidden and waits on a background
 * thread until 8 seconds have passed since the manager's start time. It then calls showIdle on the
 * UI thread.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ZqGirlCircleFloatView extends LinearLayout {
	public static final String TAG = "ZqGirlCircleFloatView";
	private View circleView;

	/**
	 * The auto-hide task sets this to true; nothing in this class sets it back to false.
	 */
	private boolean isHide = false;

	/**
	 * Counts the rightward slides in the current shake.
	 */
	private int count = 0;

	private FloatViewManager floatViewManager;

	public ZqGirlCircleFloatView(Context context) {
		super(context);
		floatViewManager = FloatViewManager.getInstance(context);
		init(context);
	}

	/**
	 * This constructor leaves floatViewManager and circleView unset; showZqGirlPic needs the
	 * one-argument constructor.
	 */
	public ZqGirlCircleFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	private void init(Context context) {
		initCircleView(context);
	}

	private void initCircleView(Context context) {
		setVisibility(View.INVISIBLE);
		Log.e(TAG, "circleView : " + circleView);
		// Inflating with this view as root attaches the layout and returns this view, so
		// circleView is the container that the picture lookups search.
		circleView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_circle_layout"), this);
	}

	public void showZqGirlPic(Bitmap bp) {
		// The view with id circlePic must be a CircularImageView.
		CircularImageView circleImageView = (CircularImageView) circleView.findViewById(ResourceUtil.getId(getContext(), "circlePic"));
		
		circleImageView.setImageBitmap(bp);
		
		if (circleImageView.getAnimation() == null) {
			setCircleImageAnimation(circleImageView);
		}
		
		// One timestamp goes to both fields; the auto-hide task measures its 8-second wait from
		// the start time.
		long time = System.currentTimeMillis();
		floatViewManager.setStartTime(time);
		floatViewManager.setCloseCicleTime(time);
		
		// A new task is started on each call; it reads the start time just set, so idle comes no
		// earlier than 8 s after this call.
		new CircleViewAutoHideTask().execute();
	}
	
	public void clearCirclePicAnimation() {
		if (circleView != null) {
			CircularImageView circleImageView = (CircularImageView) circleView.findViewById(ResourceUtil.getId(getContext(), "circlePic"));
			circleImageView.clearAnimation();
		}
	}

	public void setCircleImageAnimation(final ImageView icon) {
		if (icon.getAnimation() == null) {
			// One shake slides 5 px right in 100 ms and back in 100 ms. Slides 1 to 4 are each
			// followed by a return slide, and after the 5th the chain stops, so a full shake takes
			// 900 ms.
			final TranslateAnimation leftTranslateAnimation = new TranslateAnimation(0, 5, 0, 0);
			leftTranslateAnimation.setDuration(100);
			leftTranslateAnimation.setFillAfter(true);

			final TranslateAnimation rightTranslateAnimation = new TranslateAnimation(5, 0, 0, 0);
			rightTranslateAnimation.setDuration(100);
			rightTranslateAnimation.setFillAfter(true);

			icon.startAnimation(leftTranslateAnimation);

			leftTranslateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// count is raised after each rightward slide. Counts 1 to 4 start the return
					// slide. Count 5 resets to 0 and leaves the icon cleared at rest.
					count++;
					icon.clearAnimation();
					if (count <= 4) {
						icon.startAnimation(rightTranslateAnimation);
					} else {
						// After the reset the icon has no animation, so the next showZqGirlPic
						// starts a full five-slide shake.
						count = 0;
					}
				}
			});

			rightTranslateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					icon.clearAnimation();
					icon.startAnimation(leftTranslateAnimation);
				}
			});
		}

	}
	
	private class CircleViewAutoHideTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			setHide(true);
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Wait until 8 seconds have passed since the last start time
			while (true) {
				long nowTime = System.currentTimeMillis();
				// Reads the manager's start time on every pass, so a later start time set in the
				// meantime extends the wait.
				if ((nowTime - floatViewManager.getStartTime()) >= (8 * 1000)) {
					break;
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so showIdle can change views there.
			floatViewManager.showIdle();
		}
		
	}

}
