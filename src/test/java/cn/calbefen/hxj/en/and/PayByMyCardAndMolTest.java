package cn.calbefen.hxj.en.and;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;

import cn.calbefen.common.type.MoneyType;

import com.mol.payment.MolPayment;
import com.mycard.MyCardPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PayByMyCardAndMolTest {
	private Host host;

	@Before
	public void start() throws Exception {
		host = new Host(true);
	}

	@After
	public void stop() {
		host.server.stop();
		MyCardPayment.setPays(false);
		MolPayment.setPays(null);
	}

	private void payWithMyCard() throws Exception {
		host.activity.myCard.pay("1", "s1", "gem_100", 150, MoneyType.TWD, 1, "100 gems", "r1", "role", "10", "0", "",
				"0", null);
		// peek leaves the request queued; the get below takes it off, so the second payment finds
		// its own screen.
		host.until(() -> shadowOf(host.activity).peekNextStartedActivityForResult() != null);
		IntentForResult screen = shadowOf(host.activity).getNextStartedActivityForResult();
		// Paid, the answer echoes the request's extras back with RESULT_OK; unpaid, it is
		// cancelled with no data.
		ActivityResult answer = MyCardPayment.answer(screen.intent);
		host.activity.onActivityResult(screen.requestCode, answer.getResultCode(), answer.getResultData());
	}

	private void payWithMol(String payCallback) throws Exception {
		host.activity.mol.pay("1", "s1", "gem_100", 150, MoneyType.TWD, 1, "100 gems", "r1", "role", "10", "0", "", "0",
				null);
		host.until(() -> Host.log().contains(payCallback));
		// until returns without failing when it runs out of time, so the line is asserted again
		// here.
		assertTrue(Host.log().contains(payCallback));
	}

	@Test
	public void myCardUnpaidFailsAndPaidReachesTheGame() throws Exception {
		payWithMyCard();
		assertTrue(Host.log().contains("CB1;payCallback:支付失败;false"));
		assertFalse(Host.game().contains("PaySuccess"));
		MyCardPayment.setPays(true);
		payWithMyCard();
		assertTrue(Host.log().contains("CB2;payCallback:支付成功;true"));
		assertTrue(Host.game().contains("PaySuccess"));
	}

	@Test
	public void molUnpaidFailsAndPaidReachesTheGame() throws Exception {
		payWithMol("CB1;payCallback:cancelled;false");
		assertFalse(Host.game().contains("PaySuccess"));
		// Pays 300 although the order asked for 150, as the amount is chosen on MOL's screen.
		MolPayment.setPays(300);
		payWithMol("CB2;payCallback:paid;true");
		assertTrue(Host.game().contains("PaySuccess"));
	}
}
