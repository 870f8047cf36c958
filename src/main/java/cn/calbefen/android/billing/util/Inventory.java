/*
 * Collects purchases that IabHelper.queryPurchases adds.
 */
package cn.calbefen.android.billing.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that Play reports as owned.
 */
public class Inventory {
	private final List<Purchase> mPurchases = new ArrayList<Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchases.add(purchase);
	}

	public List<Purchase> getAllPurchases() {
		// A new list each call, so changing it leaves the inventory as it was.
		return new ArrayList<Purchase>(mPurchases);
	}
}
