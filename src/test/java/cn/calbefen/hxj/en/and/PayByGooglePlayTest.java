package cn.calbefen.hxj.en.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import cn.calbefen.common.type.MoneyType;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayByGooglePlayTest {
	private Host host;

	@Before
	public void start() throws Exception {
		host = new Host(true);
	}

	/**
	 * Stops the server, which frees its address for the server that the next test's Host creates
	 * from the same URL.
	 */
	@After
	public void stopServer() {
		host.server.stop();
	}

	private List<String> owned() {
		return host.play.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	@Test
	public void paidPurchaseIsConfirmedConsumedAndReachesTheGame() throws Exception {
		host.play.setPays(true);
		host.payWithGooglePlay(99, MoneyType.USD);
		host.answerPurchaseScreen(host.play::answer);
		host.until(() -> Host.game().contains("PaySuccess"));
		// Log lines read order id, payCallback message and success flag, separated by semicolons.
		assertTrue(Host.log().contains("CB1;payCallback:支付成功;true"));
		assertEquals("confirmed", host.server.orderState("CB1"));
		// An empty list shows the middleware consumed the purchase after the server confirmed it.
		assertTrue(owned().isEmpty());
	}

	@Test
	public void leftoverPurchaseIsConfirmedAndConsumedBeforeTheNextOrder() throws Exception {
		host.play.setPays(true);
		host.payWithGooglePlay(99, MoneyType.USD);
		// Waits for CB1 to exist so the leftover purchase carries a payload the server knows.
		host.until(() -> host.server.orderState("CB1") != null);
		host.answerPurchaseScreen(() -> {
			host.play.answer(); // Play charged, but its answer never reached the game
			return new ActivityResult(Activity.RESULT_CANCELED, null);
		});
		// Play keeps the charged but unseen purchase, so the next order has something to clear
		// first.
		assertEquals(1, owned().size());
		host.payWithGooglePlay(99, MoneyType.USD);
		// until gives up silently after about ten seconds, so the assertions below are what fail a
		// run that never gets here.
		host.until(() -> owned().isEmpty() && host.server.orderState("CB2") != null);
		assertEquals("confirmed", host.server.orderState("CB1"));
		assertTrue(owned().isEmpty());
		assertEquals("created", host.server.orderState("CB2"));
	}

	@Test
	public void onlyUsdIsAccepted() {
		// The refusal happens within the call, so there is no waiting; no dialog may have opened.
		host.payWithGooglePlay(99, MoneyType.TWD);
		assertEquals("只支持美元支付", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancelledPurchaseScreenCallsNoCallback() throws Exception {
		host.payWithGooglePlay(99, MoneyType.USD);
		host.answerPurchaseScreen(host.play::answer);
		assertFalse(Host.log().contains("payCallback"));
	}

	@Test
	public void orderRefusedByTheServerFails() throws Exception {
		// A null amount makes the server refuse the order, so no order id exists and the line
		// starts with null.
		host.payWithGooglePlay(null, MoneyType.USD);
		host.until(() -> Host.log().contains("payCallback"));
		assertTrue(Host.log().contains("null;payCallback:amount and payChannel are required;false"));
	}

	@Test
	public void failedPurchaseIsReportedToTheServerAndFails() throws Exception {
		host.payWithGooglePlay(99, MoneyType.USD);
		// RESULT_OK with response code 6 is a failed purchase, not a cancel, so the middleware
		// reports it to the server's order error call.
		host.answerPurchaseScreen(() -> new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6)));
		host.until(() -> host.server.orderError("CB1") != null);
		assertEquals("Problem purchasing item.", host.server.orderError("CB1"));
		assertTrue(Host.log().contains("CB1;payCallback:Problem purchasing item.;false"));
	}
}
