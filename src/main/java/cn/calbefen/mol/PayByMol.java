package cn.calbefen.mol;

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
import cn.calbefen.common.util.Logger;
import cn.calbefen.middleware.CalbefenCallback;
import cn.calbefen.middleware.IPay;
import cn.calbefen.middleware.model.PayResult;

import com.mol.payment.MolPayment;

import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class PayByMol implements IPay {
	private static final PayChannelType payChannel = PayChannelType.MOL;
	private final PayWay payWay;
	private final Long userId;
	private CalbefenCallback<PayResult> payCallback;
	private Activity context;
	private MoneyType moneyType;

	/**
	 * WITHOUT_MONEY: the amount is chosen on MOL's screen, not given by the game.
	 */
	public enum PayWay {
		WITHOUT_MONEY
	}

	public PayByMol(PayWay payWay, Long userId, CalbefenCallback<PayResult> payCallback) {
		this.payWay = payWay;
		this.userId = userId;
		this.payCallback = payCallback;
	}

	@Override
	public void init(Activity context) {
		this.context = context;
	}

	@Override
	public void pay(String serverId, String serverName, String extInfo, Integer amount, MoneyType moneyType,
			Integer exchangeRate, String productName, String roleId, String roleName, String roleLevel,
			String vipLevel, String union, String blance, Map<String, String> otherParams) {
		OtherOrderTO order = new OtherOrderTO();
		order.setGameServerId(Long.parseLong(serverId));
		order.setExtInfo(extInfo);
		order.setAmount(amount);
		order.setPayChannel(payChannel);
		this.moneyType = moneyType;
		CommonUtil.showLoadingDialog(context);
		OpenApiService.getInstance(context).createOtherOrder(order, new JoyCallbackHandler() {
			@Override
			public void onSuccess(String rspContent, int statusCode) {
				CommonUtil.closeLodingDialog();
				ResponseTO<OtherOrderTO> response = ClientUtil.getResponseTO(rspContent,
						new TypeReference<ResponseTO<OtherOrderTO>>() {
						});
				if (response != null && response.isSuccess()) {
					channelPay(response.getBusinessResult().getOrderId());
				} else {
					callback(null, null, false, response == null ? "未获取到数据" : response.getErrorCode().getMsg());
				}
			}

			@Override
			public void onFailure(JoyCallbackException exp) {
				CommonUtil.closeLodingDialog();
				callback(null, null, false, exp.getMessage());
			}
		});
	}

	private void channelPay(final String orderId) {
		Logger.d("MOL " + payWay + " order " + orderId);
		MolPayment.pay(context, orderId, userId, new MolPayment.Listener() {
			@Override
			public void onResult(boolean paid, Integer amount, String message) {
				callback(orderId, amount, paid, message);
			}
		});
	}

	private void callback(String orderId, Integer amount, boolean success, String msg) {
		PayResult result = new PayResult();
		result.setOrderId(orderId);
		result.setMsg(msg);
		result.setPayChannel(payChannel);
		result.setAmount(amount);
		result.setMoneyType(moneyType);
		payCallback.callback(result, success);
	}
}
