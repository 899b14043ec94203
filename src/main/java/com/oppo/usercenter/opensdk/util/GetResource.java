/*
 * Resolves resource ids by name in the running app's package, so resources bundled into the app
 * are found without compile-time R references. Each public method only fixes the resource type.
 */
package com.oppo.usercenter.opensdk.util;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the app's package; 0 when there is none.
 */
public class GetResource {

	private static int getResource(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, so callers test
		// for a value > 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutResource(Context context, String name) {
		return getResource(context, name, "layout");
	}

	public static int getIdResource(Context context, String name) {
		return getResource(context, name, "id");
	}

	public static int getStringResource(Context context, String name) {
		return getResource(context, name, "string");
	}

	public static int getAnimResource(Context context, String name) {
		return getResource(context, name, "anim");
	}

	public static int getDrawableResource(Context context, String name) {
		return getResource(context, name, "drawable");
	}

	public static int getDimenResource(Context context, String name) {
		return getResource(context, name, "dimen");
	}

	public static int getStyleResource(Context context, String name) {
		return getResource(context, name, "style");
	}
}
