/* Stand-in for the game's bridge to its native code: each call that the game receives is logged under the tag
 * "smcdHelper", so a run reads what the game got; IsNetOK and IsSDCardOK read the device's state; exitApp closes
 * the activity. */
package com.gameisland.girl;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

public class smcdHelper {
	private static final String TAG = "smcdHelper";
	private static Activity activity;

	public static void Init(Activity a) {
		activity = a;
		Log.i(TAG, "Init");
	}

	public static void SetSDKReady(int ready) {
		Log.i(TAG, "SetSDKReady " + ready);
	}

	public static int IsNetOK() {
		NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected() ? 1 : 0;
	}

	public static int IsSDCardOK() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 1 : 0;
	}

	public static void SetChannelID(String channelID) {
		Log.i(TAG, "SetChannelID " + channelID);
	}

	public static void LoginSuccEndCallback(String param) {
		Log.i(TAG, "LoginSuccEndCallback " + param);
	}

	public static void PaySuccess() {
		Log.i(TAG, "PaySuccess");
	}

	public static void ShareSuccess() {
		Log.i(TAG, "ShareSuccess");
	}

	public static void Destroy() {
		Log.i(TAG, "Destroy");
	}

	public static void exitApp() {
		Log.i(TAG, "exitApp");
		activity.finish();
	}
}
