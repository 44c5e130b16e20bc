/*
 * Stand-in for the store's billing service, which the device's store app runs and no registry
 * serves. It answers unpaid: billing is supported, a purchase request is accepted but makes no
 * purchase, and a restore reports none. Only a test's own call to setPurchaseState makes it report
 * a product, as PURCHASED or REFUNDED; responseCode stands for the store's state (say, offline).
 */
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.elvodex.billing.Consts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MarketBillingService extends IMarketBillingService.Stub {
	public Consts.ResponseCode responseCode = Consts.ResponseCode.RESULT_OK;
	private final Map<String, Consts.PurchaseState> mReported = new LinkedHashMap<String, Consts.PurchaseState>();

	/**
	 * Plays the device's part: binding the store's intent reaches a new stand-in.
	 */
	public static MarketBillingService install(Application application) {
		MarketBillingService store = new MarketBillingService();
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE_NAME),
				new ComponentName(Consts.MARKET_PACKAGE_NAME, MarketBillingService.class.getName()), store);
		return store;
	}

	public void setPurchaseState(String productId, Consts.PurchaseState state) {
		mReported.put(productId, state);
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString(Consts.BILLING_REQUEST_METHOD);
		Bundle reply = new Bundle();
		reply.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, responseCode.ordinal());
		// Purchases come back inside this reply here; the store's own service answers a purchase
		// request with a request id and a pending intent and reports purchases later by broadcast.
		ArrayList<Bundle> purchases = new ArrayList<Bundle>();
		for (Map.Entry<String, Consts.PurchaseState> product : mReported.entrySet()) {
			boolean asked = Consts.RESTORE_TRANSACTIONS.equals(method)
					|| (Consts.REQUEST_PURCHASE.equals(method) && product.getKey().equals(request.getString(Consts.BILLING_REQUEST_ITEM_ID)));
			if (asked) {
				Bundle purchase = new Bundle();
				purchase.putString(Consts.PURCHASE_PRODUCT_ID, product.getKey());
				purchase.putInt(Consts.PURCHASE_STATE, product.getValue().ordinal());
				purchase.putString(Consts.PURCHASE_ORDER_ID, "order-" + product.getKey());
				// The time is that of the request, not of any purchase.
				purchase.putLong(Consts.PURCHASE_TIME, System.currentTimeMillis());
				purchases.add(purchase);
			}
		}
		reply.putParcelableArrayList(Consts.BILLING_RESPONSE_PURCHASES, purchases);
		return reply;
	}
}
