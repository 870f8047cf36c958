/*
 * Subclasses supply channelPay and report its outcome through callback, which stamps the channel
 * and the currency of the last pay. context and amount are shared with subclasses; init has to run
 * before pay, since the dialog and the server call use context.
 */
package cn.calbefen.middleware;

import android.app.Activity;

import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.model.OtherOrderTO;
import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.model.ResponseTO;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.type.MoneyType;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.CommonUtil;
import cn.calbefen.middleware.model.PayResult;

import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * A channel whose pay creates the order on the calbefen server under the loading dialog, then
 * hands the order id to the channel's payment; its answer reaches payCallback.
 */
public abstract class OrderPay implements IPay {
	private final PayChannelType payChannel;
	private final CalbefenCallback<PayResult> payCallback;
	protected Activity context;
	/**
	 * Requested amount of the last pay, kept for subclasses.
	 */
	protected Integer amount;
	private MoneyType moneyType;

	protected OrderPay(PayChannelType payChannel, CalbefenCallback<PayResult> payCallback) {
		this.payChannel = payChannel;
		this.payCallback = payCallback;
	}

	@Override
	public void init(Activity context) {
		this.context = context;
	}

	@Override
	public void pay(String serverId, String serverName, String extInfo, Integer amount, MoneyType moneyType,
			Integer exchangeRate, String productName, String roleId, String roleName, String roleLevel,
			String vipLevel, String union, String balance, Map<String, String> otherParams) {
		OtherOrderTO order = new OtherOrderTO();
		// serverId must be a decimal number, "12" giving 12; anything else throws
		// NumberFormatException before the dialog shows.
		order.setGameServerId(Long.parseLong(serverId));
		order.setExtInfo(extInfo);
		order.setAmount(amount);
		order.setPayChannel(payChannel);
		this.amount = amount;
		this.moneyType = moneyType;
		// Both handler paths close the dialog before anything else, so it never stays up after the
		// server answers.
		CommonUtil.showLoadingDialog(context);
		OpenApiService.getInstance(context).createOtherOrder(order, new JoyCallbackHandler() {
			@Override
			public void onSuccess(String rspContent, int statusCode) {
				CommonUtil.closeLoadingDialog();
				ResponseTO<OtherOrderTO> response = ClientUtil.getResponseTO(rspContent,
						new TypeReference<ResponseTO<OtherOrderTO>>() {
						});
				if (response != null && response.isSuccess()) {
					// The order id comes from the server's answer, not from the order sent.
					channelPay(response.getBusinessResult().getOrderId());
				} else {
					// Failures here have no order yet, so the order id and amount are null.
					callback(null, null, false, response == null || response.getErrorCode() == null ? "未获取到数据"
							: response.getErrorCode().getMsg());
				}
			}

			@Override
			public void onFailure(JoyCallbackException exp) {
				CommonUtil.closeLoadingDialog();
				callback(null, null, false, exp.getMessage());
			}
		});
	}

	/**
	 * Pays the order that the server created.
	 */
	protected abstract void channelPay(String orderId);

	/**
	 * amount is the caller's value, not the field: a channel can report the amount it actually
	 * charged.
	 */
	protected void callback(String orderId, Integer amount, boolean success, String msg) {
		PayResult result = new PayResult();
		result.setOrderId(orderId);
		result.setMsg(msg);
		result.setPayChannel(payChannel);
		result.setAmount(amount);
		result.setMoneyType(moneyType);
		payCallback.callback(result, success);
	}
}
