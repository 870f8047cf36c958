/* Stand-in for MyCard's payment screen: request() is the intent that opens it, answer() what it returns. It
 * answers unpaid (cancelled) unless a test's own call to setPays(true) made it pay. */
package com.mycard;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

public class MyCardPayment {
	private static boolean pays;

	public static Intent request(String orderId, Integer amount, String payType) {
		return new Intent("com.mycard.PAY").putExtra("orderId", orderId).putExtra("amount", amount)
				.putExtra("payType", payType);
	}

	/** A test's own call. */
	public static void setPays(boolean paying) {
		pays = paying;
	}

	public static ActivityResult answer(Intent request) {
		return pays ? new ActivityResult(Activity.RESULT_OK, new Intent().putExtras(request))
				: new ActivityResult(Activity.RESULT_CANCELED, null);
	}
}
