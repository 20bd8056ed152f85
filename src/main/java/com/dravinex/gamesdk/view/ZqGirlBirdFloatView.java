/*
 * Floating overlay that inflates a bird layout into itself and starts invisible. openBirdFlyView
 * tells the FloatViewManager that the bird float is current and starts both wings flapping. Each
 * wing flaps through two 150 ms rotations whose end callbacks start each other, so the loop has no
 * stop condition of its own. getBirdWidth and getBirdHeight measure the inflated content at its
 * natural size so callers can size or place the overlay.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ZqGirlBirdFloatView extends LinearLayout {
	
	private FloatViewManager floatViewManager;
	
	private View birdFlyView;

	/**
	 * This constructor leaves floatViewManager and birdFlyView unset, so openBirdFlyView and the
	 * size getters need the one-argument constructor.
	 */
	public ZqGirlBirdFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ZqGirlBirdFloatView(Context context) {
		super(context);
		floatViewManager = FloatViewManager.getInstance(context);
		init(context);
	}
	
	private void init(Context context) {
		Log.i("qjq", "create floatView");
		initBirdFlyView(context);
	}
	
	private void initBirdFlyView(final Context context) {
		// The view starts invisible, and nothing in this class makes it visible again.
		setVisibility(View.INVISIBLE);
		// Inflating with this view as root attaches the layout and returns this view itself, so
		// birdFlyView is the container that the wing lookups search.
		birdFlyView = LayoutInflater.from(context)
				.inflate(ResourceUtil.getLayout(context, "zq_girl_bird_fly"), this);
		
		birdFlyView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		});
	}
	
	 public int getBirdWidth() {
		// measure(0, 0) passes an UNSPECIFIED spec of size 0 on both axes, so the result is the
		// content's natural size.
		birdFlyView.measure(0, 0);
	    return birdFlyView.getMeasuredWidth();
	  }

	  public int getBirdHeight() {
		birdFlyView.measure(0, 0);
	    return birdFlyView.getMeasuredHeight();
	  }
	
	private void startLeftWingAnimation() {
		final ImageView leftWing = (ImageView) birdFlyView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_body_left_wing"));
		// The wing drawable must be a BitmapDrawable; its bitmap width sets the rotation pivot
		// below.
		Bitmap leftWingPic = ((BitmapDrawable)leftWing.getDrawable()).getBitmap();
		
		// If the wing already carries an animation, setup is skipped, so calling openBirdFlyView
		// again does not start a second loop.
		if (leftWing.getAnimation() == null) {
			leftWing.clearAnimation();
			
			// The left wing swings from 20° to -40° around its top-right corner: a 60 px wide
			// bitmap pivots at (60, 0) in the wing's own pixels.
			final Animation leftWingDownAnimation = wingAnimation(20, -40, leftWingPic.getWidth(), 0);
			leftWingDownAnimation.setDuration(150);
			// fillAfter holds the end angle until the opposite half starts, so the wing does not
			// snap back between halves.
			leftWingDownAnimation.setFillAfter(true);

			final Animation leftWingUpAnimation = wingAnimation(-40, 20, leftWingPic.getWidth(), 0);
			leftWingUpAnimation.setFillAfter(true);
			leftWingUpAnimation.setDuration(150);
			
			leftWing.startAnimation(leftWingDownAnimation);
			
			// The listener is set in the same call as startAnimation, before the 150 ms run ends,
			// so its end callback still fires.
			leftWingDownAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing first detaches the finished half so the opposite half can start
					// fresh; the two listeners chain down and up repeatedly.
					leftWing.clearAnimation();
					leftWing.startAnimation(leftWingUpAnimation);
				}
			});
			
			leftWingUpAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					leftWing.clearAnimation();
					leftWing.startAnimation(leftWingDownAnimation);
				}
			});
		}
	}
	
	private void startRightWingAnimation() {
		final ImageView rightWing = (ImageView) birdFlyView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_body_right_wing"));
		
		if (rightWing.getAnimation() == null) {
			rightWing.clearAnimation();
			
			// The right wing mirrors the left one, from -20° to 40°, around its own top-left
			// corner (0, 0).
			final Animation rightWingDownAnimation = wingAnimation(-20, 40, 0, 0);
			rightWingDownAnimation.setDuration(150);
			rightWingDownAnimation.setFillAfter(true);

			final Animation rightWingUpAnimation = wingAnimation(40, -20, 0, 0);
			rightWingUpAnimation.setFillAfter(true);
			rightWingUpAnimation.setDuration(150);
			
			rightWing.startAnimation(rightWingDownAnimation);
			
			rightWingDownAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					rightWing.clearAnimation();
					rightWing.startAnimation(rightWingUpAnimation);
				}
			});
			
			rightWingUpAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					rightWing.clearAnimation();
					rightWing.startAnimation(rightWingDownAnimation);
				}
			});
		}
	}
	
	public void openBirdFlyView() {
		// Records the bird as the current float before the wings start.
		floatViewManager.setCurrentFloat(FloatViewManager.float_bird);
		startLeftWingAnimation();
		startRightWingAnimation();
		
	}
	
	/**
	 * Integer pivots go to RotateAnimation's absolute-pixel constructor, so they are measured from
	 * the wing view's top-left corner.
	 */
	private Animation wingAnimation(float fromDegrees, float toDegrees, int pivotX, int pivotY) {
		return new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
	}

}
