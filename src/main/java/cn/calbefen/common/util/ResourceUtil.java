package cn.calbefen.common.util;

import android.content.Context;

public class ResourceUtil {
	/**
	 * The id of the app's drawable of that name, 0 when it has none.
	 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
