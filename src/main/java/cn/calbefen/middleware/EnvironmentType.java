package cn.calbefen.middleware;

import android.content.Context;
import android.content.pm.PackageManager;

public enum EnvironmentType {
	AWS;

	/**
	 * The calbefen server of this environment: the application meta-data named after it, or null.
	 */
	public String getServerUrl(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(name());
		} catch (Exception e) {
			return null;
		}
	}
}
