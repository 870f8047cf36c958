/*
 * Outcome handed to a pay callback, filled by OrderPay.callback; order id and amount are null when
 * order creation fails.
 */
package cn.calbefen.middleware.model;

import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.type.MoneyType;

public class PayResult {
	private String orderId;
	private String msg;
	private PayChannelType payChannel;
	/**
	 * MOL reports its own amount; MyCard reports the requested one.
	 */
	private Integer amount;
	private MoneyType moneyType;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setPayChannel(PayChannelType payChannel) {
		this.payChannel = payChannel;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public void setMoneyType(MoneyType moneyType) {
		this.moneyType = moneyType;
	}
}
