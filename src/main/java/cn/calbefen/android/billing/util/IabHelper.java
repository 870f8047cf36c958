/*
 * Wraps Play's billing service for one application context. startSetup binds the service and
 * reports through its listener once the binder arrives; until then mService is null. A purchase
 * takes two steps: launchPurchaseFlow stores the request code and listener and starts Play's
 * screen, then handleActivityResult matches the code, takes the listener and reports the parsed
 * Purchase. Every outcome is an IabResult where 0 is success, Play's codes pass through, and
 * failures inside the helper use the negative constants. dispose unbinds and drops the service and
 * any pending purchase listener.
 */
package cn.calbefen.android.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import cn.calbefen.common.util.Logger;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * In-app billing over Google Play's billing service (API version 3). Bind with startSetup, release
 * with dispose; the purchase flow's result comes back through handleActivityResult.
 */
public class IabHelper {
	/**
	 * Negative codes mark failures raised inside the helper rather than reported by Play.
	 */
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	/**
	 * Public, so callers can compare a result against the cancel code.
	 */
	public static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	/**
	 * Billing API version passed to every call to the service.
	 */
	private static final int API_VERSION = 3;
	private static final int BILLING_UNAVAILABLE = 3;
	/**
	 * Key of the response code in each bundle Play returns and in the purchase result intent.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private final Context mContext;
	private boolean mDebugLog;
	/**
	 * Set when the service connects; null before that, after a disconnect and after dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Pairs with mPurchaseListener: launchPurchaseFlow sets both, handleActivityResult matches the
	 * code and clears the listener, so one purchase can be pending at a time.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Keeps the application context so binding and package lookups don't hold on to a passed
	 * activity.
	 */
	public IabHelper(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Logger.d("IabHelper: " + msg);
		}
	}

	/**
	 * Binds to Play's billing service and reports whether it supports in-app items.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The connection object is kept so dispose can unbind the same one.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Play's process went away; mService stays null until onServiceConnected runs
				// again.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Asks whether the inapp item type is supported at API_VERSION; 0 means it is.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), "inapp");
				} catch (Exception e) {
					// Any failure of the check becomes IABHELPER_REMOTE_EXCEPTION instead of
					// escaping the binder callback.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Runs on each connection, so a reconnect reports setup to the listener again.
				listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful."
						: "Error checking for billing v3 support."));
			}
		};
		// Android requires an explicit intent to bind a service, hence the action plus Play
		// Store's package.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// bindService returns false when no service matches; the listener then gets a failure at
		// once and onServiceConnected never runs.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// With the listener gone, handleActivityResult returns false for a purchase result that
		// arrives later.
		mPurchaseListener = null;
	}

	/**
	 * Adds the purchases that Play reports as owned to the inventory; returns Play's response code.
	 */
	public int queryPurchases(Inventory inv, String itemType) throws Exception {
		// Play pages owned purchases: the first call passes a null token, each later one the
		// previous page's token. A first page ending with a token and a second with none makes two
		// calls and adds both pages.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = owned.getInt(RESPONSE_CODE);
			// A non-zero code stops paging and is returned; purchases added from earlier pages
			// stay in inv.
			if (response != 0) {
				return response;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are parallel, entry i of signatures belonging to entry i of data;
			// purchase JSON that fails to parse throws out of the method.
			for (int i = 0; i < data.size(); i++) {
				inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null);
		return 0;
	}

	/**
	 * Starts Play's purchase screen for result; the host must hand the result to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType,
					extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// Play gave no buy intent; the listener hears at once with Play's code and no
			// purchase.
			if (response != 0) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			// Stored before the screen starts so handleActivityResult can recognise the answer.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The answer reaches the activity's onActivityResult, which has to forward it to
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Logger.e(e);
			// Remote errors, a null BUY_INTENT and a failed start all end here as
			// IABHELPER_REMOTE_EXCEPTION.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent."), null);
		}
	}

	/**
	 * Returns whether the result was the purchase flow's; if so, its listener gets the purchase.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, or no pending purchase, are left to the caller; mRequestCode starts
		// at 0, but with no listener a code of 0 is not claimed either.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before reporting, so one flow's listener is called only once.
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra reads as 0; a null intent becomes IABHELPER_BAD_RESPONSE,
		// so RESULT_OK with no data ends as a purchase problem with that code.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, 0);
		IabResult result;
		Purchase purchase = null;
		// The result code is checked first: a cancelled screen reports IABHELPER_USER_CANCELLED
		// whatever the intent holds.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (response != 0) {
			result = new IabResult(response, "Problem purchasing item.");
		} else {
			// Only RESULT_OK with response 0 reaches here; unparsable purchase JSON gives
			// IABHELPER_BAD_RESPONSE and a null purchase.
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new IabResult(0, "Success");
			} catch (Exception e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consume(Purchase purchase) throws RemoteException {
		// Consumes by purchase token; a non-zero code becomes a RemoteException whose message
		// carries the sku and the code.
		int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
		if (response != 0) {
			throw new RemoteException("Error consuming sku " + purchase.getSku() + ": " + response);
		}
		logDebug("Successfully consumed sku: " + purchase.getSku());
	}

	/**
	 * Consumes on a thread of its own; the listener is called on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Created before the thread starts and bound to the main looper, so the listener runs on
		// the main thread whoever called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					consume(purchase);
					result = new IabResult(0, "Successful consume of sku " + purchase.getSku());
				} catch (Exception e) {
					// Every failure, Play's non-zero code included, becomes
					// IABHELPER_REMOTE_EXCEPTION; Play's code survives only in the message.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, e.getMessage());
				}
				final IabResult consumeResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, consumeResult);
					}
				});
			}
		}).start();
	}
}
