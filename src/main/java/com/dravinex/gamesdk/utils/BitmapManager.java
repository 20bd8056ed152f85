package com.dravinex.gamesdk.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from urls into ImageViews, keeping the loaded bitmaps in memory. Until a bitmap has
 * arrived the view shows the default one. The url is kept as the view's tag, so a late answer for
 * a url the view no longer wants is not shown.
 */
public class BitmapManager {
	/**
	 * Shared by all instances and never emptied, so it grows with each distinct url.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	private final Bitmap defaultBmp;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		// Set before any return, so an empty url or a cache hit also cancels a pending load for
		// this view.
		imageView.setTag(url);
		if (TextUtils.isEmpty(url)) {
			imageView.setImageBitmap(defaultBmp);
			return;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = HttpUtil.downloadBitmap(url);
				// A failed download is not cached, so the next call tries again. The view keeps
				// the default bitmap.
				if (loaded == null) {
					return;
				}
				cache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread. A view reused for another url keeps that url's
						// image.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		}).start();
	}
}
