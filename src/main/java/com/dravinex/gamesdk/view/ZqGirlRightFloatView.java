/*
 * Right-hand floating menu inflated into this LinearLayout, with two buttons and a center image.
 * The first button opens the user screen through ZQGameSDK, and the second starts the girl view
 * through FloatViewManager; both then return the overlay to idle. openRightView marks the open
 * float as current, makes the body image return to idle on tap, and flips the buttons in with
 * staggered Rotate3dAnimation runs. showGirlLocalPic and hideGirlPic show or hide the second
 * button and center image and store that choice in the manager's hide flag, which openRightView
 * reads.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.Rotate3dAnimation;

/**
 * 此类为右边view
 */
public class ZqGirlRightFloatView extends LinearLayout {
	
	private FloatViewManager floatViewManager;
	
	private View mainRightView;

	/**
	 * This constructor leaves floatViewManager and mainRightView unset, so every other method
	 * needs the one-argument constructor.
	 */
	public ZqGirlRightFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZqGirlRightFloatView(Context context) {
		super(context);
		floatViewManager = FloatViewManager.getInstance(context);
		init(context);
	}

	private void init(Context context) {
		initRightView(context);
	}
	
	public View getMainRightView() {
		return mainRightView;
	}

	/**
	 * 显示美女，加载找图片
	 * 
	 * @param bp
	 */
	public void showGirlLocalPic(Bitmap bp) {
		
		// Shows the second button with the given bitmap and the center image, then clears the hide
		// flag so openRightView animates them.
		ImageView btn2 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
		ImageView center1 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));

		center1.setVisibility(View.VISIBLE);
		btn2.setVisibility(View.VISIBLE);
		btn2.setImageBitmap(bp);
		floatViewManager.setHideMenuZqGirl(false);
	}

	private void initRightView(final Context context) {
		setVisibility(View.INVISIBLE);
		// Inflating with this view as root returns this view, so mainRightView is the container
		// that all child lookups search.
		mainRightView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(getContext(), "zq_girl_main_right"), this);
		
		ImageView btn1 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(context, "zq_girl_btn_1"));
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("qjq", "btn1 click");
				ZQGameSDK.getInstance().showUser();
				// After the action the overlay goes back to idle.
				floatViewManager.showIdle();
			}
		});
		
		ImageView btn2 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(context, "zq_girl_btn_2"));
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("qjq", "btn1 click");
				
				floatViewManager.startZqGirlView(context);
				floatViewManager.showIdle();
			}
		});
	}

	private Rotate3dAnimation getCenterOneAnimation() {
		ImageView center1 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));
		// The drawable must be a BitmapDrawable; the pivot is the bitmap's center, so a 40x40
		// bitmap turns about (20, 20).
		Bitmap center1Pic = ((BitmapDrawable)center1.getDrawable()).getBitmap();
		Rotate3dAnimation center1Rotate = getRotate3dAnimation(90F, 0.0F, center1Pic.getWidth() / 2, center1Pic.getHeight() / 2, 10.0F, false);
		// Timeline of one open: the first button turns from 0 to 100 ms, the center image from 100
		// to 200 ms, and the second button from 200 to 300 ms.
		center1Rotate.setStartOffset(50 + 50);
		center1Rotate.setDuration(100);
		return center1Rotate;
	}
	
	private Rotate3dAnimation getBtnOneAnimation() {
		ImageView btn1 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_1"));
		Bitmap btn1Pic = ((BitmapDrawable)btn1.getDrawable()).getBitmap();
		Rotate3dAnimation btn1Rotate = getRotate3dAnimation(90.0F, 0.0F, btn1Pic.getWidth() / 2, btn1Pic.getHeight() / 2, 10.0F, false);
		btn1Rotate.setDuration(100);
		return btn1Rotate;
	}
	
	private Rotate3dAnimation getBtnTwoAnimation() {
		ImageView btn2 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
		// Uses the CircularImageView's current icon for the pivot; openRightView calls this only
		// when that icon is non-null.
		Bitmap btn2Pic = ((CircularImageView)btn2).getCurrentIcon();
		Rotate3dAnimation btn2Rotate = getRotate3dAnimation(90.0F, 0.0F, btn2Pic.getWidth() / 2, btn2Pic.getHeight() / 2, 10.0F, false);
		btn2Rotate.setStartOffset(50 + 50 + 100);
		btn2Rotate.setDuration(100);
		return btn2Rotate;
	}
	
	private Rotate3dAnimation getRotate3dAnimation(float from, float to, float centerX, float centerY, float rotateZ, boolean reverse) {
		return new Rotate3dAnimation(from, to, centerX, centerY, rotateZ, reverse);
	}
	
	public void openRightView() {
		floatViewManager.setCurrentFloat(FloatViewManager.float_open);

		// The listener is attached on each open, and setting it again replaces the previous one.
		ImageView bodyPic = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_main_left"));
 		bodyPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				floatViewManager.showIdle();
			}
		});
 		
 		ImageView btn1 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_1"));
 		btn1.startAnimation(getBtnOneAnimation());
 		// True after hideGirlPic, false after showGirlLocalPic.
 		boolean hideMenu = floatViewManager.getHideMenuZqGirl();
 		Log.i("qjq", "hide:" + hideMenu);
 		ImageView btn2 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
 		ImageView center1 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));
 		if (hideMenu) {
 			btn2.setVisibility(View.GONE);
 			center1.setVisibility(View.GONE);
 		} else {
 			// Only views that are visible and have a current icon are animated; the others stay as
 			// they are.
 			CircularImageView circlePic = (CircularImageView) btn2;
 			if (circlePic.getCurrentIcon() != null) {
 				if (btn2.getVisibility() == View.VISIBLE)
 					btn2.startAnimation(getBtnTwoAnimation());
 				if (center1.getVisibility() == View.VISIBLE)
 					center1.startAnimation(getCenterOneAnimation());
 			}
 		}
	}
	
	public void hideGirlPic() {
		ImageView btn2 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
		ImageView center1 = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));
		center1.setVisibility(View.GONE);
		btn2.setVisibility(View.GONE);
		// Stores the hidden state so later openRightView calls keep these views GONE.
		floatViewManager.setHideMenuZqGirl(true);
	}
	
}
