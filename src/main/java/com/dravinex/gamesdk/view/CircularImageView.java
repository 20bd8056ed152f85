/*
 * Draws the last bitmap handed to it as a circle on a white disc whose radius is 2 dp larger, and
 * widens its own layout params to fit that disc. setImageBitmap and setImageDrawable store the
 * bitmap in icon. On each draw, onDraw crops it to a centred square and scales it down when a
 * target size is set and the bitmap's short side is larger. It then masks the square to a circle
 * with SRC_IN and paints it centred over the white disc. Views inflated with attributes get a 30
 * dp target; views built in code keep -1 and use the bitmap's own size.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravinex.gamesdk.utils.DensityUtil;

public class CircularImageView extends ImageView
{
	/**
	 * Marker for no target size; getCropCircleBitmap checks for it to skip scaling.
	 */
	private static final int INVILD_RADIUS = -1;
	public static final String TAG = "CircleImageView";
	private Paint circlePaint;
	private Paint picPaint;
	/**
	 * Target side in dp, converted to pixels in onDraw; -1 means crop at the bitmap's own size.
	 */
	private int radius = INVILD_RADIUS;
	/**
	 * When true, onDraw centres vertically on the measured height instead of on the border radius.
	 */
	private boolean isMenu = false;
	/**
	 * Last bitmap given to the view; while it is null, onDraw draws nothing, not even the super
	 * class image.
	 */
	private Bitmap icon;

	public Bitmap getCurrentIcon()
	{
		return icon;
	}

	public CircularImageView(Context context)
	{
		super(context);
		init();
	}

	public CircularImageView(Context context, AttributeSet attr)
	{
		super(context, attr);
		if (attr != null)
		{
			isMenu = false;
			radius = 30;
		}
		init();
	}

	public CircularImageView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		if (attr != null)
		{
			isMenu = false;
			radius = 30;
		}
		init();
	}

	private void init()
	{
		if (circlePaint == null)
		{
			circlePaint = new Paint();
		}
		if (picPaint == null)
		{
			picPaint = new Paint();
		}
		// resetPicPaint replaces picPaint with a fresh anti-aliased paint rather than changing the
		// one init just made.
		resetCirclePaint();
		resetPicPaint();
	}

	private void resetPicPaint()
	{
		if (picPaint != null)
		{
			picPaint = new Paint();
			picPaint.setAntiAlias(true);
		}
	}

	private void resetCirclePaint()
	{
		if (circlePaint != null)
		{
			circlePaint.setAntiAlias(true);
			circlePaint.setColor(Color.WHITE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Log.i("canvasBitmap", "w:" + canvas.getWidth() + ",h:" + canvas.getHeight());
		if (icon != null)
		{
			// The invalid radius of -1 stays -1, so a view built in code takes the plain square crop.
			int contentRadius = radius == INVILD_RADIUS ? INVILD_RADIUS : DensityUtil.dip2px(getContext(), radius);
			Bitmap canvasBitmap = getCropCircleBitmap(icon, contentRadius);
			// Worked example: a 90 px square crop with a 2 dp border that converts to 4 px gives
			// 45 + 4 = 49, so the white disc is 98 px across.
			int mRoundRadius = canvasBitmap.getWidth() / 2 + DensityUtil.dip2px(getContext(), 2.0F);// 边框

			// The parent's own layout params get the new size, and only a changed size requests a
			// new layout, so drawing again does not lay out again.
			ViewGroup.LayoutParams mRoundlayoutParam = getLayoutParams();
			if (mRoundlayoutParam != null && (mRoundlayoutParam.width != 2 * mRoundRadius
					|| mRoundlayoutParam.height != ViewGroup.LayoutParams.WRAP_CONTENT))
			{
				mRoundlayoutParam.width = 2 * mRoundRadius;
				mRoundlayoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				this.setLayoutParams(mRoundlayoutParam);
			}

			if (!isMenu)
			{
				drawOutCircle(canvas, mRoundRadius, mRoundRadius, mRoundRadius);
				canvas.drawBitmap(
						canvasBitmap,
						mRoundRadius - canvasBitmap.getWidth() / 2,
						mRoundRadius - canvasBitmap.getHeight() / 2,
						picPaint);
			}
			else
			{
				// measure(0, 0) passes an UNSPECIFIED spec for both sides, so getMeasuredHeight
				// gives the height the view wants with no limit.
				this.measure(0, 0);
				drawOutCircle(canvas, mRoundRadius, this.getMeasuredHeight() / 2, mRoundRadius);
				canvas.drawBitmap(
						canvasBitmap,
						mRoundRadius - canvasBitmap.getWidth() / 2,
						this.getMeasuredHeight() / 2 - canvasBitmap.getHeight() / 2,
						picPaint);
			}
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// Only a BitmapDrawable gives an icon to draw; null or any other drawable clears it.
		icon = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageBitmap(Bitmap mBitmap)
	{
		icon = mBitmap;
		super.setImageBitmap(mBitmap);
	}

	/**
	 * Cuts the centred square of side min(width, height) out of the longer axis. outCenterX and
	 * outCenterY give the offset on the other axis. Example: 200x100 gives a 100x100 crop starting
	 * at x 50. Equal sides return bp itself, not a copy.
	 */
	private Bitmap getNormalCropBitmap(Bitmap bp, int bpWidth, int bpHeight, int outCenterX, int outCenterY)
	{
		Bitmap canvasBitmap = null;
		if (bpWidth > bpHeight)
		{
			canvasBitmap = Bitmap.createBitmap(bp, (bpWidth - bpHeight) / 2, outCenterY, bpHeight, bpHeight);
		}
		else if (bpWidth < bpHeight)
		{
			canvasBitmap = Bitmap.createBitmap(bp, outCenterX, (bpHeight - bpWidth) / 2, bpWidth, bpWidth);
		}
		else
		{
			canvasBitmap = bp;
		}
		return canvasBitmap;
	}

	/*
	 * 得到圆形Bitmap对象
	 */
	private Bitmap getCropCircleBitmap(Bitmap bp, int radius)
	{
		int bpWidth = bp.getWidth();
		int bpHeight = bp.getHeight();
		int outCenterX = 0;
		int outCenterY = 0;
		Bitmap canvasBitmap = null;
		if (radius == INVILD_RADIUS)
		{
			canvasBitmap = getNormalCropBitmap(bp, bpWidth, bpHeight, outCenterX, outCenterY);
		}
		else
		{
			// Here radius acts as the side length of the finished square, not as a half width.
			int octSide = Math.min(bpWidth, bpHeight);
			// Only shrinks: the short side becomes radius and the long side scales in proportion.
			// Example: 300x200 with radius 60 becomes 90x60, then is cropped to 60x60 at x 15.
			if (octSide > radius)
			{

				int scaleHeight;
				int scaleWidth;
				if (bpWidth > bpHeight)
				{
					scaleHeight = radius;
					scaleWidth = (bpWidth * radius) / bpHeight;
				}
				else if (bpWidth < bpHeight)
				{
					scaleWidth = radius;
					scaleHeight = (bpHeight * radius) / bpWidth;
				}
				else
				{
					scaleWidth = radius;
					scaleHeight = radius;
				}
				Bitmap canvasBitmapScale = Bitmap.createScaledBitmap(bp, scaleWidth, scaleHeight, true);
				canvasBitmap = getNormalCropBitmap(
						canvasBitmapScale,
						scaleWidth,
						scaleHeight,
						outCenterX,
						outCenterY);
			}
			else if (octSide < radius)
			{
				canvasBitmap = getNormalCropBitmap(bp, bpWidth, bpHeight, outCenterX, outCenterY);
			}
			else
			{
				canvasBitmap = getNormalCropBitmap(bp, bpWidth, bpHeight, outCenterX, outCenterY);
			}
		}

		// ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
		Bitmap output = Bitmap.createBitmap(canvasBitmap.getWidth(), canvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// The opaque white disc acts as the mask. SRC_IN draws source pixels only where the
		// destination already has alpha, so bitmap pixels outside the disc are dropped.
		drawOutCircle(
				canvas,
				output.getWidth() / 2,
				output.getHeight() / 2,
				output.getWidth() / 2);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawCircle(
				output.getWidth() / 2,
				output.getHeight() / 2,
				output.getWidth() / 2,
				paint);

		// output has the same size as canvasBitmap, so both offsets work out to 0.
		canvas.drawBitmap(
				canvasBitmap,
				output.getWidth() / 2 - canvasBitmap.getWidth() / 2,
				output.getHeight() / 2 - canvasBitmap.getHeight() / 2,
				paint);

		return output;
	}

	/**
	 * Draws a filled white circle.
	 * @param canvas
	 * @param cx
	 * @param cy
	 * @param radius
	 */
	private void drawOutCircle(Canvas canvas, int cx, int cy, int radius)
	{
		// A new Paint is built on each call, including once per frame from onDraw.
		Paint outCanvasPaint = new Paint();
		outCanvasPaint.setColor(Color.WHITE);
		outCanvasPaint.setAntiAlias(true);
		outCanvasPaint.setDither(true);
		outCanvasPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, radius, outCanvasPaint);
	}
}
