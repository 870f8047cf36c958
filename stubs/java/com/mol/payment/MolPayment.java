/* Stand-in for MOL's payment: the user picks the amount on MOL's screen. It answers unpaid unless a test's own
 * call to setPays(amount) made it pay that amount. */
package com.mol.payment;

import android.app.Activity;
import android.util.Log;

public class MolPayment {
	private static Integer paysAmount;

	public interface Listener {
		void onResult(boolean paid, Integer amount, String message);
	}

	/** A test's own call; null answers unpaid again. */
	public static void setPays(Integer amount) {
		paysAmount = amount;
	}

	public static void pay(Activity activity, String orderId, Long userId, Listener listener) {
		Log.i("MolPayment", "order " + orderId + " of user " + userId);
		if (paysAmount != null) {
			listener.onResult(true, paysAmount, "paid");
		} else {
			listener.onResult(false, null, "cancelled");
		}
	}
}
