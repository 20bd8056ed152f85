package com.dravinex.gamesdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the host package, so the SDK needs no R class of its own. An
 * unknown name gives 0.
 */
public class ResourceUtil {

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getString(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawble(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyle(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getColorResource(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	/**
	 * The lookup is in the host's package, so the SDK's resources must be merged into the app.
	 * getIdentifier gives 0 for an unknown name, and a resource call given 0 throws
	 * Resources.NotFoundException.
	 */
	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
