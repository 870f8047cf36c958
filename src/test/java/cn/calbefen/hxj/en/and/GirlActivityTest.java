/*
 * Robolectric tests of the game's host activity, driven through a Host helper that starts it with
 * or without network and exposes its server and logs of what the game and the platform callbacks
 * received. Each test builds host, and stopServer stops that server afterwards. They cover
 * start-up, the back-key exit dialog, releasing billing on destroy, device-based login and its
 * failure, logout, share results and a notice toast.
 */
package cn.calbefen.hxj.en.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calbefen.middleware.view.NoticeToastUtil;

import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GirlActivityTest {
	private Host host;

	/**
	 * Every test has to assign host, or this throws.
	 */
	@After
	public void stopServer() {
		host.server.stop();
	}

	@Test
	public void startHandsTheChannelToTheGameAndInitsThePlatform() throws Exception {
		host = new Host(true);
		assertTrue(Host.game().contains("SetChannelID googleplay_en"));
		// The init callback is logged as its message and flag joined by ';', so init found a
		// server for the environment.
		assertTrue(Host.log().contains("initCallback:init success;true"));
		assertNotNull(host.activity.googlePlay);
	}

	@Test
	public void withoutNetworkOnlyTheGameViewStarts() throws Exception {
		host = new Host(false);
		// The content frame holds a single view.
		assertEquals(1, ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildCount());
		assertFalse(Host.game().contains("SetChannelID googleplay_en"));
		assertNull(host.activity.googlePlay);
	}

	@Test
	public void backKeyCancelStaysAndConfirmExits() throws Exception {
		host = new Host(true);
		// The negative button of the back dialog keeps the activity running and sends the game no
		// Destroy.
		host.pressBackAndClick(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(host.activity.isFinishing());
		assertFalse(Host.game().contains("Destroy"));
		host.pressBackAndClick(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.activity.isFinishing());
		assertTrue(Host.game().contains("Destroy"));
	}

	@Test
	public void destroyReleasesPlayBilling() throws Exception {
		host = new Host(true);
		// Drives the activity through pause, stop and destroy in lifecycle order.
		host.controller.pause().stop().destroy();
		// Exactly one service connection must end up unbound.
		assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
	}

	@Test
	public void loginGivesTheGameTheUserIdOfItsDevice() throws Exception {
		host = new Host(true);
		host.activity.calbefen.login();
		// The answer arrives from a background thread via the main looper, so the test waits for
		// userid to change.
		host.until(() -> host.activity.userid != 0);
		assertEquals(Long.valueOf(10001), host.activity.userid);
		assertTrue(Host.game().contains("LoginSuccEndCallback jouy2u_google_play_10001"));
		// A new ANDROID_ID makes the next login send another device id, which the server gives
		// user 10002.
		Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
		host.activity.calbefen.login();
		host.until(() -> host.activity.userid != 10001);
		assertEquals(Long.valueOf(10002), host.activity.userid);
	}

	@Test
	public void loginWithTheServerDownFails() throws Exception {
		host = new Host(true);
		// With the server stopped the request fails, so the failure path reports false.
		host.server.stop();
		host.activity.calbefen.login();
		host.until(() -> Host.log().contains("LoginCallback:"));
		assertTrue(Host.log().contains(";false"));
		// userid keeps its start value 0.
		assertEquals(Long.valueOf(0), host.activity.userid);
		assertFalse(Host.game().toString().contains("LoginSuccEndCallback"));
	}

	@Test
	public void logoutExitsTheGame() throws Exception {
		host = new Host(true);
		// Logout is expected to finish the activity and send the game Destroy.
		host.activity.calbefen.logout();
		assertTrue(host.activity.isFinishing());
		assertTrue(Host.game().contains("Destroy"));
	}

	@Test
	public void shareSuccessReachesTheGameAndAnErrorIsShown() throws Exception {
		host = new Host(true);
		// A share result with no data counts as success.
		host.activity.onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
		assertTrue(Host.game().contains("ShareSuccess"));
		// An error extra makes it a failure whose text is shown in an alert dialog.
		host.activity.onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("error", "share failed"));
		assertEquals("share failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void noticeToastShowsTheTextAndTellsTheHandler() throws Exception {
		host = new Host(true);
		final List<Integer> received = new ArrayList<Integer>();
		// Records the what of each message the handler gets.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> received.add(msg.what));
		NoticeToastUtil.showToast(host.activity, 300, 60, "a notice", handler);
		// Runs pending tasks so the toast is built and the message delivered.
		host.idle();
		// The toast's view carries a background, a first child with its own background and the
		// text as its second child.
		ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
		assertNotNull(view.getBackground());
		assertNotNull(view.getChildAt(0).getBackground());
		assertEquals("a notice", ((TextView) view.getChildAt(1)).getText().toString());
		// Exactly one message, with what 2, reaches the handler.
		assertEquals(Collections.singletonList(2), received);
	}
}
