/*
 * Holds one Facebook CallbackManager for the process, created when the class loads.
 */
package cn.calbefen.middleware.facebook;

import com.facebook.CallbackManager;

public class FaceBookPlatform {
	private static final CallbackManager callbackManager = new CallbackManager();

	public static CallbackManager getCallbackManager() {
		return callbackManager;
	}
}
