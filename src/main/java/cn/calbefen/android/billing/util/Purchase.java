/*
 * Parses Play's purchase JSON once in the constructor into final fields, keeping the raw text and
 * signature next to them.
 */
package cn.calbefen.android.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from Play's purchase JSON and its signature.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// Text that isn't a JSON object throws JSONException; handleActivityResult maps that to
		// IABHELPER_BAD_RESPONSE.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// optString gives an empty string, not null, for a missing key.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// The token IabHelper.consume passes to Play.
		mToken = o.optString("purchaseToken");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
