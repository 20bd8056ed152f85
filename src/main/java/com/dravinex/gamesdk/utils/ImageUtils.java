package com.dravinex.gamesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files and pictures on external storage: the portrait folder for the head photo, the saved
 * screenshots of quick accounts, the gallery pick and thumbnails.
 */
public class ImageUtils {
	private static final String ROOT_DIR = "ZQGame";

	/**
	 * False for read-only media too: only MEDIA_MOUNTED counts as having a card.
	 */
	public static boolean isHaveSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The portrait folder, created when missing, ending with a separator so a file name can be
	 * appended.
	 */
	public static String getPortraitPath() {
		File dir = new File(getRootDir(), "Portrait");
		// The result of mkdirs is not checked, because an existing folder also gives false; the
		// path is returned either way.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * Where the screenshot of an account's id and password is saved, for example
	 * "<external storage>/ZQGame/Account/12345.jpg".
	 */
	public static String getAccountPath(String accId) {
		// This only builds the path and creates no folder; saveImageToSD makes the Account folder
		// when it writes the file.
		return new File(new File(getRootDir(), "Account"), accId + ".jpg").getAbsolutePath();
	}

	/**
	 * Picks one image from the gallery.
	 */
	public static Intent enterMediaStore() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * The file path behind a file or content uri; null when the content provider does not give
	 * one.
	 */
	public static String getPath(Context context, Uri uri) {
		// A uri with no scheme matches neither branch and gives null.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// The index is -1 when the provider has no DATA column, and moveToFirst is
					// false on an empty cursor; both end in null.
					if (index >= 0 && cursor.moveToFirst()) {
						return cursor.getString(index);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * Decodes the image at path scaled down near w x h, then crops it to exactly w x h around the
	 * centre. Null when the file cannot be decoded.
	 */
	public static Bitmap loadImgThumbnail(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A file that cannot be decoded leaves outWidth and outHeight at -1, so the loop below
		// does not run and the second decode returns null.
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		// Doubles the sample size only while the next halving stays at or above the target.
		// Example: 4000x3000 for 500x500 gives 4, decoding 1000x750 and never less than w x h.
		while (opts.outWidth / (sampleSize * 2) >= w && opts.outHeight / (sampleSize * 2) >= h) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		// The result is scaled and centre-cropped to exactly w x h.
		return ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}

	/**
	 * Writes the bitmap to path, making its folders: PNG for a ".png" name, JPEG at the given
	 * quality otherwise.
	 */
	public static void saveImageToSD(String path, Bitmap bitmap, int quality) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		// PNG is lossless and ignores quality.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(format, quality, out);
			out.flush();
		} finally {
			// The stream is closed even when compress or flush throws.
			out.close();
		}
	}

	/**
	 * The shared root under external storage for both the Portrait and Account folders.
	 */
	private static File getRootDir() {
		return new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
	}
}
