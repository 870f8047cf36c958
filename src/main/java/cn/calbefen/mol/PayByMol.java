/*
 * MOL channel: once the server has created the order, MolPayment.pay runs with the order id and
 * user id, and its listener becomes the pay callback, carrying the amount MOL reports.
 */
package cn.calbefen.mol;

import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.util.Logger;
import cn.calbefen.middleware.CalbefenCallback;
import cn.calbefen.middleware.OrderPay;
import cn.calbefen.middleware.model.PayResult;

import com.mol.payment.MolPayment;

public class PayByMol extends OrderPay {
	private final PayWay payWay;
	private final Long userId;

	/**
	 * WITHOUT_MONEY: the amount is chosen on MOL's screen, not given by the game.
	 */
	public enum PayWay {
		WITHOUT_MONEY
	}

	public PayByMol(PayWay payWay, Long userId, CalbefenCallback<PayResult> payCallback) {
		super(PayChannelType.MOL, payCallback);
		this.payWay = payWay;
		this.userId = userId;
	}

	@Override
	protected void channelPay(final String orderId) {
		Logger.d("MOL " + payWay + " order " + orderId);
		MolPayment.pay(context, orderId, userId, new MolPayment.Listener() {
			@Override
			public void onResult(boolean paid, Integer amount, String message) {
				// paid maps straight to the success flag, and MOL's amount replaces the requested
				// one.
				callback(orderId, amount, paid, message);
			}
		});
	}
}
