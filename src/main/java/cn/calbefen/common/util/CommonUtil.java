/*
 * Keeps at most one loading dialog in a static field; showing a new one closes the previous one
 * first.
 */
package cn.calbefen.common.util;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonUtil {
	private static ProgressDialog loadingDialog;

	public static void showLoadingDialog(Context context) {
		closeLoadingDialog();
		// Indeterminate and not cancelable by the user.
		loadingDialog = ProgressDialog.show(context, null, "Loading...", true, false);
	}

	public static void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
