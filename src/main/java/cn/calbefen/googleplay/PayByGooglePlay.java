/*
 * Runs in-app payments through Google Play, reporting each outcome to a payCallback and the setup
 * outcome to an initCallback. init must run first: it creates the IabHelper that every other
 * method uses. pay accepts only USD, confirms and consumes any leftover unconsumed purchases,
 * then, after a delay, creates a server order and starts the Play purchase flow with that order id
 * as the developer payload. A finished purchase is confirmed with the server, then consumed, then
 * reported as success. The host activity must forward onActivityResult and call onDestroy.
 */
package cn.calbefen.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import cn.calbefen.android.billing.util.IabHelper;
import cn.calbefen.android.billing.util.IabResult;
import cn.calbefen.android.billing.util.Inventory;
import cn.calbefen.android.billing.util.Purchase;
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
import cn.calbefen.middleware.IPay;
import cn.calbefen.middleware.CalbefenCallback;
import cn.calbefen.middleware.model.PayResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class PayByGooglePlay implements IPay {
	/**
	 * Passed to launchPurchaseFlow; handleActivityResult matches results against it, so
	 * onActivityResult only completes a purchase if the host forwards the same code.
	 */
	private static final int RC_REQUEST = 10001; // request code for the purchase flow
	private static final PayChannelType payChannel = PayChannelType.GOOGLE_PLAY;
	private CalbefenCallback<PayResult> payCallback;
	private CalbefenCallback<String> initCallback;
	private IabHelper mHelper;
	private Activity context;
	/**
	 * amount and moneyType hold the values of the most recent pay call and are read back by
	 * callBackSuccess when a purchase completes.
	 */
	private MoneyType moneyType;
	private Integer amount;

	public PayByGooglePlay(final CalbefenCallback<String> initCallback, final CalbefenCallback<PayResult> payCallback) {
		this.initCallback = initCallback;
		this.payCallback = payCallback;
	}

	@Override
	public void init(final Activity context) {
		this.context = context;
		// mHelper is created here, so pay, onActivityResult and the purchase listeners depend on
		// init having run.
		mHelper = new IabHelper(this.context);
		try {
			mHelper.enableDebugLogging(true);
			Logger.d("Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				// Callback for when setup process finishes
				public void onIabSetupFinished(IabResult result) {
					Logger.d("OnIabSetupFinishedListener.onIabSetupFinished: " + result.getMessage());
					// A response of 0 is treated as success; any other result shows a toast and
					// reports failure.
					if (result.getResponse() == 0) {
						initCallback.callback("初始化成功", true);
					} else {
						Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
						initCallback.callback("初始化失败", false);
					}
				}
			});
		} catch (Exception e) {
			initCallback.callback(e.getMessage(), false);
		}
	}

	@Override
	public void pay(String serverId, String serverName, String extInfo, Integer amount, MoneyType moneyType,
			Integer exchangeRate, String productName, String roleId, String roleName, String roleLevel,
			String vipLevel, String union, String balance, Map<String, String> otherParams) {
		// Any other currency shows a toast and returns without calling payCallback.
		if (moneyType != MoneyType.USD) {
			Toast.makeText(context, "只支持" + MoneyType.USD.getName() + "支付", Toast.LENGTH_SHORT).show();
			return;
		}
		final OtherOrderTO order = new OtherOrderTO();
		// serverId must parse as a long; otherwise NumberFormatException leaves pay before the
		// loading dialog is shown.
		order.setGameServerId(Long.parseLong(serverId));
		order.setExtInfo(extInfo);
		order.setAmount(amount);
		order.setPayChannel(payChannel);
		this.amount = amount;
		this.moneyType = moneyType;
		CommonUtil.showLoadingDialog(context);
		// Counts the leftover purchases found; their server confirmations are sent asynchronously.
		int size = queryInventory();
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				createOrder(order);
			}
		};
		// Delays order creation by one second per leftover purchase, for example 2 leftovers gives
		// 2000 ms and none runs it on the next loop pass. new Handler() binds to the calling
		// thread's Looper, so pay must run on a thread that has one.
		handler.postDelayed(runnable, size * 1000);
	}

	private void createOrder(OtherOrderTO order) {
		OpenApiService.getInstance(context).createOtherOrder(order, new JoyCallbackHandler() {
			@Override
			public void onSuccess(String rspContent, int statusCode) {
				CommonUtil.closeLoadingDialog();
				ResponseTO<OtherOrderTO> response = ClientUtil.getResponseTO(rspContent,
						new TypeReference<ResponseTO<OtherOrderTO>>() {
						});
				PayResult payResult = new PayResult();
				payResult.setMsg("未获取到数据");
				// A null response, or one without success and a business result, ends in a failed
				// callback carrying the server's error message when present, otherwise the default
				// text.
				if (response != null) {
					OtherOrderTO result = response.getBusinessResult();
					if (response.isSuccess() && result != null) {
						try {
							// Any exception while launching the purchase flow is reported through
							// error with the server order id.
							channelPay(result);
						} catch (Exception e) {
							error(result.getOrderId(), null, e.getMessage());
						}
					} else {
						if (response.getErrorCode() != null) {
							payResult.setMsg(response.getErrorCode().getMsg());
						}
						payCallback.callback(payResult, false);
					}
				} else {
					payCallback.callback(payResult, false);
				}
			}

			@Override
			public void onFailure(JoyCallbackException exp) {
				PayResult payResult = new PayResult();
				payResult.setMsg("未获取到数据");
				CommonUtil.closeLoadingDialog();
				payCallback.callback(payResult, false);
			}
		});
	}

	private void error(String calbefenOrderId, Purchase purchase, String msg) {
		String googleOrderId = null;
		if (purchase != null) {
			googleOrderId = purchase.getOrderId();
		}
		// The error is sent to the server only when a server order id exists, but payCallback is
		// called with failure in every case.
		if (calbefenOrderId != null && calbefenOrderId.length() > 0) {
			OpenApiService.getInstance(context).orderErrorMsg(calbefenOrderId, googleOrderId, msg);
		}
		PayResult payResult = new PayResult();
		payResult.setMsg(msg);
		payResult.setOrderId(calbefenOrderId);
		payCallback.callback(payResult, false);
	}

	/**
	 * 
	 * @return the unconsumed pay product size
	 */
	public int queryInventory() {
		// Queries owned "inapp" purchases synchronously; r of 0 means success. Any exception is
		// logged and the method returns 0, so pay proceeds without delay.
		try {
			Inventory inv = new Inventory();
			int r = mHelper.queryPurchases(inv, "inapp");
			List<Purchase> purchases = inv.getAllPurchases();
			if (r == 0 && purchases != null && purchases.size() > 0) {
				Logger.d("queryInventoryAsync:size=" + purchases.size());
				for (Purchase purchase : purchases) {
					consume(purchase);
				}
				// Returns how many purchases were found, not how many were consumed, because each
				// confirmation completes later.
				return purchases.size();
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
		return 0;
	}

	private void consume(final Purchase purchase) {
		Map<String, String> params = new HashMap<String, String>();
		// The server confirms the purchase from its signed JSON and signature; only after it
		// succeeds is the purchase consumed locally. Failures are only logged, so the purchase
		// stays unconsumed and is retried by the next queryInventory.
		params.put("signedData", purchase.getOriginalJson());
		params.put("signature", purchase.getSignature());
		OpenApiService.getInstance(context).googleConfirmOrder(params, new JoyCallbackHandler() {
			@Override
			public void onSuccess(String rspContent, int statusCode) {
				TypeReference<ResponseTO<String>> ref = new TypeReference<ResponseTO<String>>() {
				};
				ResponseTO<String> to = ClientUtil.getResponseTO(rspContent, ref);
				Logger.d("consume " + purchase.getOriginalJson());
				if (to != null && to.isSuccess()) {
					try {
						mHelper.consume(purchase);
					} catch (Exception ex) {
						Logger.e(ex);
					}
				} else {
					if (to != null && to.getErrorCode() != null) {
						Logger.e("consume error:" + to.getErrorCode().getMsg());
					}
				}
			}

			@Override
			public void onFailure(JoyCallbackException ex) {
				Logger.e(ex);
			}
		});
	}

	private void channelPay(OtherOrderTO order) {
		// The order's extInfo is used as the SKU, and the server order id becomes the developer
		// payload that callBackSuccess later reads back.
		String sku = order.getExtInfo();
		mHelper.launchPurchaseFlow(context, sku, "inapp", RC_REQUEST, new PurchaseFinishedListener(
				order), order.getOrderId());
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true when the helper handled the result; false when init never ran.
		return mHelper != null ? mHelper.handleActivityResult(requestCode, resultCode, data) : false;
	}

	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
		}
	}

	// Callback for when a purchase is finished
	class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
		private OtherOrderTO order;

		public PurchaseFinishedListener(OtherOrderTO order) {
			this.order = order;
		}

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Logger.d("Purchase finished: " + result + ", purchase: " + purchase);
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				// A user cancel neither reports an error nor calls payCallback, so the caller gets
				// no callback for it.
				if (IabHelper.IABHELPER_USER_CANCELLED != result.getResponse()) {
					error(order.getOrderId(), purchase, result.getMessage());
				}
			} else {
				updateCalbefenPayInfo(purchase);
			}

		}
	}

	private void callBackSuccess(Purchase purchase) {
		PayResult result = new PayResult();
		// The developer payload is the server order id set in channelPay.
		result.setOrderId(purchase.getDeveloperPayload());
		result.setMsg("支付成功");
		result.setPayChannel(payChannel);
		result.setAmount(amount);
		result.setMoneyType(moneyType);
		payCallback.callback(result, true);
	}

	private void updateCalbefenPayInfo(final Purchase purchase) {
		Logger.d("Purchase successful.");
		Map<String, String> params = new HashMap<String, String>();
		params.put("signedData", purchase.getOriginalJson());
		params.put("signature", purchase.getSignature());
		// The server must confirm before consumption; on failure or rejection the purchase is left
		// unconsumed and payCallback reports failure.
		OpenApiService.getInstance(context).googleConfirmOrder(params, new JoyCallbackHandler() {
			@Override
			public void onFailure(JoyCallbackException ex) {
				PayResult result = new PayResult();
				result.setOrderId(purchase.getDeveloperPayload());
				result.setMsg(ex.getMessage());
				payCallback.callback(result, false);
			}

			@Override
			public void onSuccess(String rspContent, int statusCode) {
				TypeReference<ResponseTO<String>> ref = new TypeReference<ResponseTO<String>>() {
				};
				ResponseTO<String> to = ClientUtil.getResponseTO(rspContent, ref);

				if (to != null && to.isSuccess()) {
					Logger.d("Purchase is gas. Starting gas consumption.");
					try {
						mHelper.consumeAsync(purchase, new ConsumeFinishedListener());
					} catch (Exception e) {
						// The server has already confirmed the purchase, so a failure to start
						// consumption still reports success.
						callBackSuccess(purchase);
					}

				} else {
					PayResult payResult = new PayResult();
					payResult.setOrderId(purchase.getDeveloperPayload());
					payResult.setMsg("未获取到数据");
					if (to != null && to.getErrorCode() != null) {
						payResult.setMsg(to.getErrorCode().getMsg());
					}
					payCallback.callback(payResult, false);
				}
			}
		});

	}

	// Called when consumption is complete
	class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logger.d("Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {
				Logger.d("Consumption successful. Provisioning.");
			} else {
				Logger.e("ConsumeFinishedListener." + result.getMessage());
			}
			// Success is reported even when consumption fails, since the server confirmation
			// already succeeded.
			callBackSuccess(purchase);

		}

	}

}
