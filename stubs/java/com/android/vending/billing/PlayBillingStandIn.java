/* Stand-in for Google Play's billing service on the device, which a run binds in. It answers unpaid: its purchase
 * screen comes back cancelled, unless a test's own call to setPays(true) made it pay; then the answer is a signed
 * purchase that it owns until consumed. */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
	private final Context context;
	private final KeyPair key;
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>(); // token: data, signature
	private boolean pays;
	private int purchases;
	private String sku;
	private String payload;

	public PlayBillingStandIn(Context context) throws Exception {
		this.context = context;
		key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	/** A test's own call: the purchase screen pays from now on. */
	public void setPays(boolean pays) {
		this.pays = pays;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		this.sku = sku;
		this.payload = developerPayload;
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
				new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/** The answer of the purchase screen that getBuyIntent opened. */
	public synchronized ActivityResult answer() throws Exception {
		if (!pays) {
			return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		}
		String token = "token-" + (++purchases);
		String data = new JSONObject().put("orderId", "GPA." + purchases).put("packageName", context.getPackageName())
				.put("productId", sku).put("developerPayload", payload).put("purchaseToken", token).toString();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		String signed = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		owned.put(token, new String[] { data, signed });
		return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signed));
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/** 0 when it owned the purchase, 8 (item not owned) otherwise. */
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
