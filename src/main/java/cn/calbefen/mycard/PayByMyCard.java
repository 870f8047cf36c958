/*
 * MyCard channel: once the order exists, MyCard's payment screen starts for result; the host has
 * to pass activity results to onActivityResult, which turns the result code into the pay callback.
 */
package cn.calbefen.mycard;

import android.app.Activity;
import android.content.Intent;

import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.middleware.CalbefenCallback;
import cn.calbefen.middleware.OrderPay;
import cn.calbefen.middleware.model.PayResult;

import com.mycard.MyCardPayment;

public class PayByMyCard extends OrderPay {
	private static final int RC_REQUEST = 10002; // request code for MyCard's payment screen
	private final String payType;
	/**
	 * Kept between channelPay and onActivityResult; a new pay overwrites it, so one payment at a
	 * time.
	 */
	private String orderId;

	public PayByMyCard(String payType, CalbefenCallback<PayResult> payCallback) {
		super(PayChannelType.MYCARD, payCallback);
		this.payType = payType;
	}

	@Override
	protected void channelPay(String orderId) {
		this.orderId = orderId;
		context.startActivityForResult(MyCardPayment.request(orderId, amount, payType), RC_REQUEST);
	}

	/**
	 * Takes the answer of MyCard's payment screen; returns whether the request code was its own.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_REQUEST) {
			return false;
		}
		// Any code other than RESULT_OK, a cancel included, is a failure; data is not read.
		boolean paid = resultCode == Activity.RESULT_OK;
		callback(orderId, amount, paid, paid ? "支付成功" : "支付失败");
		return true;
	}
}
