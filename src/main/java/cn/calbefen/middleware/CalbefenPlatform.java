/*
 * One instance holds the platform state for the whole process. setEnvironment and the four
 * callback setters have to come before init and the other calls, since each call uses its callback
 * with no null check and OpenApiService reads the environment. init stores the activity that
 * hasSplash, splash and login use. login keeps the server's user id in userId, which logout
 * clears.
 */
package cn.calbefen.middleware;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.model.ResponseTO;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.ResourceUtil;
import cn.calbefen.middleware.model.LoginResult;

import org.codehaus.jackson.type.TypeReference;

/**
 * The calbefen platform: init, splash, quick login, logout and exit, each reported through its
 * callback. The host activity forwards its lifecycle here.
 */
public class CalbefenPlatform implements ActivityListener {
	private static final String SPLASH = "calbefen_splash";
	/**
	 * Created eagerly when the class loads; getInstance always returns it.
	 */
	private static final CalbefenPlatform instance = new CalbefenPlatform();
	/**
	 * Names the meta-data key of the server URL; null makes init fail.
	 */
	private EnvironmentType environment;
	private CalbefenCallback<String> initCallback;
	private CalbefenCallback<LoginResult> loginCallback;
	private CalbefenCallback<String> logoutCallback;
	private CalbefenCallback<String> exitCallback;
	/**
	 * Set by init; every later call that needs a context uses it.
	 */
	private Activity activity;
	private Long userId;

	public static CalbefenPlatform getInstance() {
		return instance;
	}

	public EnvironmentType getEnvironment() {
		return environment;
	}

	public void setEnvironment(EnvironmentType environment) {
		this.environment = environment;
	}

	public void setInitCallback(CalbefenCallback<String> initCallback) {
		this.initCallback = initCallback;
	}

	public void setLoginCallback(CalbefenCallback<LoginResult> loginCallback) {
		this.loginCallback = loginCallback;
	}

	public void setLogoutCallback(CalbefenCallback<String> logoutCallback) {
		this.logoutCallback = logoutCallback;
	}

	public void setExitCallback(CalbefenCallback<String> exitCallback) {
		this.exitCallback = exitCallback;
	}

	/**
	 * Succeeds when the environment names a server in the app's settings.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		// Fails when no environment is set or the app's meta-data has no entry for it; with none
		// set the message reads "null".
		if (environment == null || environment.getServerUrl(activity) == null) {
			initCallback.callback("no server for environment " + environment, false);
		} else {
			initCallback.callback("init success", true);
		}
	}

	public boolean hasSplash() {
		// 0 means the app has no drawable named calbefen_splash.
		return ResourceUtil.getDrawableId(activity, SPLASH) != 0;
	}

	/**
	 * Shows the splash image full screen for two seconds.
	 */
	public void splash() {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(activity);
		image.setImageResource(ResourceUtil.getDrawableId(activity, SPLASH));
		dialog.setContentView(image);
		dialog.show();
		// new Handler() binds to the calling thread's looper, so splash has to run on a looper
		// thread such as the main one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	/**
	 * Quick login of this device at the calbefen server; the login callback gets the user id.
	 */
	public void login() {
		// Read on each call, so a changed ANDROID_ID logs in as another device.
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		OpenApiService.getInstance(activity).quickLogin(deviceId, new JoyCallbackHandler() {
			@Override
			public void onSuccess(String rspContent, int statusCode) {
				ResponseTO<Long> response = ClientUtil.getResponseTO(rspContent, new TypeReference<ResponseTO<Long>>() {
				});
				// response is null when the body can't be parsed; success needs both a parsed body
				// and the server's success flag.
				if (response != null && response.isSuccess()) {
					userId = response.getBusinessResult();
					loginCallback.callback(new LoginResult(userId, "登录成功"), true);
				} else {
					// Falls back to a fixed message when there is no body or no error code.
					String msg = response == null || response.getErrorCode() == null ? "未获取到数据"
							: response.getErrorCode().getMsg();
					loginCallback.callback(new LoginResult(null, msg), false);
				}
			}

			@Override
			public void onFailure(JoyCallbackException exp) {
				// The message is the request path plus the exception text.
				loginCallback.callback(new LoginResult(null, exp.getMessage()), false);
			}
		});
	}

	public void logout() {
		// Only forgets the local user id; the server is not told.
		userId = null;
		logoutCallback.callback("logout success", true);
	}

	public void exit() {
		exitCallback.callback("exit", true);
	}

	@Override
	public void onBackPressed() {
		// Back goes straight to the exit callback.
		exit();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
