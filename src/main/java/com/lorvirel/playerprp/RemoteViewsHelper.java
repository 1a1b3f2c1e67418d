package com.lorvirel.playerprp;

import android.graphics.PorterDuff;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.reflect.Method;

/**
 * Calls RemoteViews#setDrawableParameters through reflection.
 */
public final class RemoteViewsHelper {
	private static Method setDrawableParametersMethod;

	static {
		try {
			setDrawableParametersMethod = RemoteViews.class.getDeclaredMethod("setDrawableParameters",
					int.class, boolean.class, int.class, int.class, PorterDuff.Mode.class, int.class);
		} catch (Exception ex) {
			Log.e("RemoteViewsCompat", "Failed to initiate RemoteViewsCompat: ", ex);
		}
	}

	/**
	 * Calls setDrawableParameters on the given view with the background flag set.
	 * @param remoteViews The RemoteViews that holds the view. 
	 * @param viewId Resource id of the view.
	 * @param tint Value passed as the third argument of setDrawableParameters.
	 */
	public static void setDrawableTint(RemoteViews remoteViews, int viewId, int tint) {
		if (setDrawableParametersMethod != null) {
			try {
	            // The last three arguments are passed as -1, null and -1. Any reflection failure
	            // is logged, not thrown.
	            setDrawableParametersMethod.invoke(remoteViews, viewId, true, tint, -1, null, -1);
	        } catch (Exception ex) {
	            Log.e("RemoteViewsCompat", "Failed call to setDrawableParameters: ", ex);
	        }
		}
	}
}
