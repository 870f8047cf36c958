package cn.calbefen.hxj.en.and;

import android.app.AlertDialog;

import cn.calbefen.common.type.MoneyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program: the host's part, then the game's calls: log in, buy one SKU with Google Play
 * (Play's stand-in answers unpaid), press back and confirm. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		final Host host = new Host(true);
		try {
			host.activity.calbefen.login();
			host.until(() -> host.activity.userid != 0);
			host.payWithGooglePlay(99, MoneyType.USD);
			host.answerPurchaseScreen(host.play::answer);
			host.pressBackAndClick(AlertDialog.BUTTON_POSITIVE);
		} finally {
			host.server.stop();
		}
	}
}
