/*
 * Hosts the Cocos2d-x game screen and wires the native game helper smcdHelper to the calbefen
 * platform, analytics, payment and Facebook share services. onCreate loads the channel ID from an
 * asset file, registers init, login, logout and exit callbacks, then creates the payment objects
 * and share dialog. All of that is skipped if the network or SD card check fails. Lifecycle and
 * activity-result events are forwarded to calbefen and, where created, to the payment and share
 * objects. Login, payment and share results flow back into smcdHelper.
 */
package cn.calbefen.hxj.en.and;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.calbefen.common.util.Logger;
import cn.calbefen.googleplay.PayByGooglePlay;
import cn.calbefen.middleware.ActivityListener;
import cn.calbefen.middleware.EnvironmentType;
import cn.calbefen.middleware.CalbefenCallback;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.facebook.FaceBookPlatform;
import cn.calbefen.middleware.model.LoginResult;
import cn.calbefen.middleware.model.PayResult;
import cn.calbefen.mol.PayByMol;
import cn.calbefen.mycard.PayByMyCard;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.gameisland.girl.smcdHelper;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GirlActivity extends Cocos2dxActivity implements ActivityListener {
	// 打印TAG
	private static final String ACTIVITY_TAG = "cn_calbefen_hxj_zh_and";

	/**
	 * Set at the start of onCreate so the login callback can reach the running activity through
	 * it.
	 */
	public static GirlActivity instance = null;
	public CalbefenPlatform calbefen = CalbefenPlatform.getInstance();
	public PayByGooglePlay googlePlay;
	public PayByMyCard myCard;
	public PayByMol mol;
	/**
	 * Stays 0L until a successful login stores the platform user ID here.
	 */
	public Long userid = 0L;
	public ShareDialog shareDialog;
	public CallbackManager callbackManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.v(ACTIVITY_TAG, "onCreate begin");
		// Assigned and smcdHelper initialised before super.onCreate, so both are ready before the
		// Cocos2d-x base class starts.
		GirlActivity.instance = this;
		smcdHelper.Init(this);
		smcdHelper.SetSDKReady(0);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		TalkingDataGA.sPlatformType = 1;
		TalkingDataGA.init(getApplicationContext(),
				"506F1850863FFA452A9C2108C5CBA8E1", "sa_googleplayer");
		// 检查有无网络
		if (smcdHelper.IsNetOK() == 0) {
			super.Init();
			Log.v(ACTIVITY_TAG, "net is bad!");
			return;
		} else if (smcdHelper.IsSDCardOK() == 0) {
			super.Init();
			Log.v(ACTIVITY_TAG, "## no sd card!");
			return;
		}
		// 读取渠道号
		String channelID = getChannelID();
		Log.v(ACTIVITY_TAG, "game package channelID:" + channelID);
		smcdHelper.SetChannelID(channelID);
		// 启动
		calbefen.setEnvironment(EnvironmentType.AWS);
		calbefen.setInitCallback(new CalbefenCallback<String>() {
			@Override
			public void callback(String result, boolean success) {
				Logger.i("initCallback:" + result + ";" + success);
			}
		});
		calbefen.setLoginCallback(new CalbefenCallback<LoginResult>() {
			@Override
			public void callback(LoginResult result, boolean success) {
				Logger.i("LoginCallback:" + result.getMsg() + ";" + success);
				if (success) {
					// A user ID of 42 gives "jouy2u_google_play_42", which is handed to the native
					// side to finish login.
					final String httpParam = "jouy2u_google_play_"
							+ result.getUserId().toString();
					instance.userid = result.getUserId();
					smcdHelper.LoginSuccEndCallback(httpParam);
				}
			}
		});
		// Any logout result, success or not, leads to calbefen.exit(), which then triggers the exit
		// callback.
		calbefen.setLogoutCallback(new CalbefenCallback<String>() {
			@Override
			public void callback(String result, boolean success) {
				Logger.i("initCallback:" + result + ";" + success);
				calbefen.exit();
			}
		});
		calbefen.setExitCallback(new CalbefenCallback<String>() {
			@Override
			public void callback(String result, boolean success) {
				Logger.i("exitCallback:" + result + ";" + success);
				// Only a successful exit finishes the activity, but the helper is destroyed and
				// the app exit requested in every case.
				if (success) {
					GirlActivity.this.finish();
				}
				smcdHelper.Destroy();
				smcdHelper.exitApp();
			}
		});
		calbefen.init(this);
		if (calbefen.hasSplash()) {
			calbefen.splash();
		}
		// Called after calbefen.init and the optional splash, so the game view starts only once
		// the platform is set up.
		super.Init();
		googlePlay = new PayByGooglePlay(new CalbefenCallback<String>() {
			@Override
			public void callback(String result, boolean success) {
			}
		}, payCallback);
		googlePlay.init(this);
		myCard = new PayByMyCard("INGAME", payCallback);
		myCard.init(this);
		// Receives the userid value at construction time, which is 0L here since login has not
		// happened; reassigning the field later does not change the Long already passed.
		mol = new PayByMol(PayByMol.PayWay.WITHOUT_MONEY, userid, payCallback);
		mol.init(this);
		shareDialog = new ShareDialog(this);
		callbackManager = FaceBookPlatform.getCallbackManager();
		// Only a successful share is reported to the native side; a cancel is just logged and an
		// error is shown to the user in a dialog.
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {
						Logger.i("share onSuccess!");
						smcdHelper.ShareSuccess();
					}

					@Override
					public void onCancel() {
						Logger.i("share onCancel!");
					}

					@Override
					public void onError(FacebookException error) {
						Logger.i("share onError!" + error.getMessage());
						showMessage(error.getMessage());
					}
				});
	}

	private void showMessage(String msg) {
		// The OK button has no action of its own; pressing it simply closes the dialog.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();
	}

	/**
	 * Instance field initialisers run during construction, so this is already set when onCreate
	 * passes it to all three payment objects even though it is declared below them.
	 */
	private CalbefenCallback<PayResult> payCallback = new CalbefenCallback<PayResult>() {
		@Override
		public void callback(PayResult result, boolean success) {
			Logger.i(result.getOrderId() + ";payCallback:" + result.getMsg() + ";"
					+ success);
			if (success) {
				smcdHelper.PaySuccess();
			}
		}
	};

	/**
	 * Finds the first top-level ChannelIDs element, then its first ChannelID child, and returns
	 * that child's text. For example, a ChannelIDs element containing ChannelID with text abc
	 * returns "abc". Names must match exactly, since compareTo is case-sensitive. A missing
	 * element, an unreadable asset or a parse error all yield the empty string.
	 */
	public String getChannelID() {
		try (InputStream is = getResources().getAssets().open("ChannelID.xml")) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dc = db.parse(is);
			NodeList nl = dc.getChildNodes();
			Node n;
			int count = nl.getLength();
			for (int i = 0; i < count; i++) {
				n = nl.item(i);
				if (n.getNodeName().compareTo("ChannelIDs") == 0) {
					// nl and count are reused for the child list, so the break below is what stops
					// the outer loop from continuing over the wrong list.
					nl = n.getChildNodes();
					count = nl.getLength();
					for (int j = 0; j < count; j++) {
						n = nl.item(j);
						if (n.getNodeName().compareTo("ChannelID") == 0) {
							return n.getTextContent();
						}
					}
					break;
				}
			}
		} catch (Exception ex) {
			System.out.print("Problem parsing the file: " + ex.getMessage());
		}
		return "";
	}

	static {
		// Runs once, when the class is first initialised, so the native game library is loaded
		// before any instance exists.
		System.loadLibrary("game");
	}

	/*
	 * 禁止back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press opens the quit dialog; auto-repeat events from a held
		// key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.v(ACTIVITY_TAG, "KEYCODE_BACK");
			showDialog(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * 询问框
	 */
	private void showDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Warrior");
		builder.setMessage("Are you sure to quit the game?");
		builder.setPositiveButton("Confirm",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.i(ACTIVITY_TAG, "ok");
						dialog.dismiss();
						// Confirm tears down the native helper and exits the app directly, without
						// going through calbefen's exit callback; Cancel only closes the dialog.
						smcdHelper.Destroy();
						smcdHelper.exitApp();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.i(ACTIVITY_TAG, "cancel");
						dialog.dismiss();
					}
				});

		builder.show();
	}

	/*
	 * 统计，恢复事件
	 */
	@Override
	public void onResume() {
		// calbefen is notified before the base class resumes, and analytics are notified after.
		calbefen.onResume();
		super.onResume();
		TalkingDataGA.onResume(this);
		Log.i(ACTIVITY_TAG, "onResume");
	}

	/*
	 * 统计，暂停事件
	 */
	@Override
	public void onPause() {
		calbefen.onPause();
		super.onPause();
		TalkingDataGA.onPause(this);
		Log.i(ACTIVITY_TAG, "onPause");
	}

	@Override
	public void onRestart() {
		calbefen.onRestart();
		super.onRestart();
	}

	/**
	 * super is not called, so default back handling does not finish the activity; only calbefen
	 * handles it.
	 */
	@Override
	public void onBackPressed() {
		calbefen.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		calbefen.onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onStop() {
		calbefen.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		calbefen.onDestroy();
		super.onDestroy();
		// Wrapped so that a failure in the payment object's cleanup is logged and not thrown out
		// of onDestroy.
		try {
			googlePlay.onDestroy();
		} catch (Exception e) {
			Logger.e(e);
		}

	}

	/**
	 * Public entry point for starting the game view outside onCreate.
	 */
	public void ViewInit() {
		super.Init();
	}

	private void print(Intent intent) {
		Bundle b = intent.getExtras();
		StringBuilder s = new StringBuilder();
		for (String key : b.keySet()) {
			// Each extra is written as "Key=k, content=v;" and the entries are logged on one line.
			s.append("Key=" + key + ", content=" + b.get(key) + ";");
		}
		Logger.i(s.toString());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The result goes to calbefen, then to the Facebook callback manager, then to the payment
		// objects.
		calbefen.onActivityResult(requestCode, resultCode, intent);
		callbackManager.onActivityResult(requestCode, resultCode, intent);
		// Both calls share one try block, so an exception from googlePlay is logged and myCard
		// then does not receive the result.
		try {
			googlePlay.onActivityResult(requestCode, resultCode, intent);
			myCard.onActivityResult(requestCode, resultCode, intent);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

}
