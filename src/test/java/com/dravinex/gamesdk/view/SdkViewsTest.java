/*
 * Checks that a CircularImageView built in code sizes itself from its picture, draws in a plain
 * FrameLayout without asking for another layout, and ends with no icon once its drawable is
 * cleared. Also checks that text given to the SDK's ProgressDialog before show appears once the
 * dialog is shown.
 */
package com.dravinex.gamesdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravinex.gamesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's own circle picture view and progress dialog, as any screen may use them. */
@RunWith(RobolectricTestRunner.class)
public class SdkViewsTest {

	@Test
	public void circularImageViewBuiltInCodeDrawsInAnyParentWithoutLayingOutAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		CircularImageView view = new CircularImageView(activity);
		parent.addView(view);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));

		// A 90x60 bitmap on a view that has not been laid out; drawing it sets the view's layout
		// width.
		view.setImageBitmap(Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// cropped to 60 x 60, plus a 2 dp border on each side
		assertEquals(64, view.getLayoutParams().width);
		parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 200, 200);
		view.draw(canvas);
		// A second draw, after measure and layout at 200x200, must not request another layout.
		assertFalse(view.isLayoutRequested());

		// Setting a ColorDrawable and then null leaves no current icon, and drawing without a
		// picture must not throw.
		view.setImageDrawable(new ColorDrawable(Color.RED));
		view.setImageDrawable(null);
		view.draw(canvas);
		assertEquals(null, view.getCurrentIcon());
	}

	@Test
	public void progressDialogShowsTextSetBeforeItIsShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog dialog = new ProgressDialog(activity);
		// The content is set before show, when the dialog has not yet built its views.
		dialog.setContentRes(R.string.toast_temporary_saved);
		dialog.show();
		TextView text = (TextView) dialog.findViewById(R.id.zq_tv_progress);
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(activity.getString(R.string.toast_temporary_saved), text.getText().toString());
	}
}
