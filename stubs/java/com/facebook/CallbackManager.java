/* Stand-in for the Facebook SDK's callback manager: it hands an activity result with a registered request code to
 * that callback: RESULT_OK is success, an "error" extra an error with that message, anything else a cancel. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
	private final Map<Integer, FacebookCallback<Sharer.Result>> callbacks = new HashMap<Integer, FacebookCallback<Sharer.Result>>();

	public void registerCallback(int requestCode, FacebookCallback<Sharer.Result> callback) {
		callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		FacebookCallback<Sharer.Result> callback = callbacks.get(requestCode);
		if (callback == null) {
			return false;
		}
		String error = data == null ? null : data.getStringExtra("error");
		if (error != null) {
			callback.onError(new FacebookException(error));
		} else if (resultCode == Activity.RESULT_OK) {
			callback.onSuccess(new Sharer.Result());
		} else {
			callback.onCancel();
		}
		return true;
	}
}
