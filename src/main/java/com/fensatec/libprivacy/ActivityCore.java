package com.fensatec.libprivacy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Android 8.0 throws when a translucent or floating activity asks for a fixed orientation; these
 * tell such an activity and clear the orientation it was declared with.
 */
public class ActivityCore {
	private static String Tag = ActivityCore.class.getSimpleName();

	public static boolean isTranslucentOrFloating(Activity activity) {
		TypedArray array = activity.obtainStyledAttributes(new int[]{
				android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
		boolean result = array.getBoolean(0, false) || array.getBoolean(1, false);
		array.recycle();
		return result;
	}

	public static boolean fixOrientation(Activity activity) {
		try {
			Field field = Activity.class.getDeclaredField("mActivityInfo");
			field.setAccessible(true);
			((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			return true;
		} catch (Exception e) {
			Log.d(Tag, "fixOrientation", e);
			return false;
		}
	}
}
