package cn.calbefen.hxj.en.and;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import cn.calbefen.common.type.MoneyType;
import cn.calbefen.middleware.EnvironmentType;
import cn.calbefen.server.CalbefenServer;

import com.android.vending.billing.PlayBillingStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part of a run: the calbefen server stand-in at the manifest's address, a device with
 * an id, storage and (or not) network, Play's billing stand-in bound in, and GirlActivity launched.
 */
class Host {
	final Application app = RuntimeEnvironment.getApplication();
	final CalbefenServer server;
	final PlayBillingStandIn play;
	final ActivityController<GirlActivity> controller;
	final GirlActivity activity;

	Host(boolean network) throws Exception {
		server = new CalbefenServer(EnvironmentType.AWS.getServerUrl(app));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				null, ConnectivityManager.TYPE_WIFI, 0, true,
				network ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		play = new PlayBillingStandIn(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), play);
		controller = Robolectric.buildActivity(GirlActivity.class).create().start().resume();
		activity = controller.get();
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until done, for at most about ten seconds. */
	void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			idle();
			Thread.sleep(10);
		}
	}

	/** The game's pay call with Google Play: one SKU. */
	void payWithGooglePlay(Integer amount, MoneyType moneyType) {
		activity.googlePlay.pay("1", "s1", "gem_100", amount, moneyType, 1, "100 gems", "r1", "role", "10", "0", "",
				"0", null);
	}

	/** Waits for Play's purchase screen, then hands the activity its answer. */
	void answerPurchaseScreen(Callable<ActivityResult> answer) throws Exception {
		until(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		ActivityResult result = answer.call();
		activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				result.getResultCode(), result.getResultData());
		idle();
	}

	void pressBackAndClick(int button) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		idle();
	}

	/** What the game has received so far. */
	static List<String> game() {
		return messages("smcdHelper");
	}

	/** What the middleware has logged so far. */
	static String log() {
		return messages("calbefen").toString();
	}

	private static List<String> messages(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
