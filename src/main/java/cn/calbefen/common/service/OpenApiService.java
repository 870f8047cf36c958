/*
 * The request body is a map or an OtherOrderTO, written by ClientUtil.MAPPER. getInstance builds a
 * new instance each time, reading the environment's URL then, so CalbefenPlatform's environment
 * has to be set first. post is the only sender: every public call passes it a path, a body and a
 * handler, and a null handler makes the call fire-and-forget.
 */
package cn.calbefen.common.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.model.OtherOrderTO;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.Logger;
import cn.calbefen.middleware.CalbefenPlatform;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The calbefen server's open API: JSON over HTTP to the server of the platform's environment. Each
 * call runs on its own thread; the handler is called on the main thread.
 */
public class OpenApiService {
	/**
	 * The path is appended with no separator, so the configured URL has to end with one; a null
	 * URL becomes text starting with "null", which fails as a malformed URL and reaches onFailure.
	 */
	private final String serverUrl;

	private OpenApiService(Context context) {
		serverUrl = CalbefenPlatform.getInstance().getEnvironment().getServerUrl(context);
	}

	public static OpenApiService getInstance(Context context) {
		return new OpenApiService(context);
	}

	public void quickLogin(String deviceId, JoyCallbackHandler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", deviceId);
		post("user/quickLogin", params, handler);
	}

	public void createOtherOrder(OtherOrderTO order, JoyCallbackHandler handler) {
		post("order/create", order, handler);
	}

	/**
	 * Tells the server why an order failed; no answer is awaited.
	 */
	public void orderErrorMsg(String orderId, String googleOrderId, String msg) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("googleOrderId", googleOrderId);
		params.put("msg", msg);
		// No handler, so the outcome is dropped.
		post("order/error", params, null);
	}

	public void googleConfirmOrder(Map<String, String> params, JoyCallbackHandler handler) {
		post("order/googleConfirm", params, handler);
	}

	private void post(final String path, final Object body, final JoyCallbackHandler handler) {
		// Bound to the main looper before the thread starts, so the handler's methods run on the
		// main thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = null;
				int status = 0;
				JoyCallbackException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					// Field visibility in MAPPER lets both a map and a TO be written.
					ClientUtil.MAPPER.writeValue(conn.getOutputStream(), body);
					// For an error status such as 500, getInputStream throws, so the caller gets
					// onFailure, not onSuccess.
					status = conn.getResponseCode();
					// The \A delimiter makes the whole body one token; an empty body throws in
					// next() and also ends in onFailure.
					content = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
				} catch (Exception e) {
					Logger.e(path + ": " + e);
					error = new JoyCallbackException(path + ": " + e);
				}
				if (handler != null) {
					final String rspContent = content;
					final int statusCode = status;
					final JoyCallbackException exp = error;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// A null exp means both the connection and the read succeeded.
							if (exp == null) {
								handler.onSuccess(rspContent, statusCode);
							} else {
								handler.onFailure(exp);
							}
						}
					});
				}
			}
		}).start();
	}
}
