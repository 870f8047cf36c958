package cn.calbefen.mycard;

import android.app.Activity;
import android.content.Intent;

import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.model.OtherOrderTO;
import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.model.ResponseTO;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.type.MoneyType;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.CommonUtil;
import cn.calbefen.middleware.CalbefenCallback;
import cn.calbefen.middleware.IPay;
import cn.calbefen.middleware.model.PayResult;

import com.mycard.MyCardPayment;

import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class PayByMyCard implements IPay {
	private static final int RC_REQUEST = 10002; // request code for MyCard's payment screen
	private static final PayChannelType payChannel = PayChannelType.MYCARD;
	private final String payType;
	private CalbefenCallback<PayResult> payCallback;
	private Activity context;
	private String orderId;
	private Integer amount;
	private MoneyType moneyType;

	public PayByMyCard(String payType, CalbefenCallback<PayResult> payCallback) {
		this.payType = payType;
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
		this.orderId = null;
		this.amount = amount;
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
					orderId = response.getBusinessResult().getOrderId();
					context.startActivityForResult(
							MyCardPayment.request(orderId, PayByMyCard.this.amount, payType), RC_REQUEST);
				} else {
					callback(false, response == null ? "未获取到数据" : response.getErrorCode().getMsg());
				}
			}

			@Override
			public void onFailure(JoyCallbackException exp) {
				CommonUtil.closeLodingDialog();
				callback(false, exp.getMessage());
			}
		});
	}

	/**
	 * Takes the answer of MyCard's payment screen; returns whether the request code was its own.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_REQUEST) {
			return false;
		}
		boolean paid = resultCode == Activity.RESULT_OK;
		callback(paid, paid ? "支付成功" : "支付失败");
		return true;
	}

	private void callback(boolean success, String msg) {
		PayResult result = new PayResult();
		result.setOrderId(orderId);
		result.setMsg(msg);
		result.setPayChannel(payChannel);
		result.setAmount(amount);
		result.setMoneyType(moneyType);
		payCallback.callback(result, success);
	}
}
