/*
 * Keeps one static observer and turns each billing result into a callback posted to it. Purchase
 * results are also written to the in-app preferences through InAppUtils, whether or not an
 * observer is registered.
 */
package com.elvodex.billing;

import android.content.Context;

/**
 * Hands the store's answers to the one registered PurchaseObserver. A purchase is stored in the
 * in-app preferences before the observer hears of it, so the record is there when it looks.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;
	
	public static synchronized void register(PurchaseObserver observer) {
		// Replaces any earlier observer, so only one hears results at a time.
		sPurchaseObserver = observer;
	}
	
	public static synchronized void unregister(PurchaseObserver observer) {
		// Only the current observer is removed, so an older activity's unregister cannot drop a
		// newer one's registration.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}
	
	static void checkBillingSupportedResponse(final boolean supported) {
		// Read once into a local, so the posted callback goes to the observer registered at this
		// moment even if it is unregistered before the callback runs.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}
	
	static void purchaseResponse(Context context, final Consts.PurchaseState purchaseState, final String productId,
			String orderId, final long purchaseTime, final String developerPayload) {
		InAppUtils.updateInAppPrefs(context, purchaseState, productId, orderId, purchaseTime, developerPayload);
		
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
				}
			});
		}
	}
	
	static void responseCodeReceived(final InAppBillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}
	
	static void responseCodeReceived(final InAppBillingService.RestoreTransactions request, final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}
}
