/*
 * Sends billing calls to the store's service as raw binder transactions and passes the replies on
 * to ResponseHandler. Each public call builds a BillingRequest subclass and sends it. With a live
 * binder the request runs at once. Otherwise the first request binds the service, and that request
 * and later ones wait in mPendingRequests until onServiceConnected runs them in order. The
 * subclasses differ only in the arguments they add and in how they route the reply, and setContext
 * must be called before any request.
 */
package com.elvodex.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The app's client of the store's billing service. Each request is sent through the service's one
 * call, Bundle sendBillingRequest(Bundle); requests made before the service is bound wait until it
 * is. The answers go to ResponseHandler.
 */
public class InAppBillingService implements ServiceConnection {
	private static final String LOGTAG = "InAppBillingService";
	
	private Context mContext;
	/**
	 * Non-null only while connected; a request that finds it null is queued instead of run.
	 */
	private IBinder mService;
	/**
	 * True from a successful bindService until unbind, including while disconnected, so queued
	 * requests never bind twice.
	 */
	private boolean mBound = false;
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	public boolean checkBillingSupported() {
		return new CheckBillingSupported().send();
	}
	
	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).send();
	}
	
	public boolean restoreTransactions() {
		return new RestoreTransactions().send();
	}
	
	/**
	 * Lets the store go; requests still waiting for it are dropped.
	 */
	public void unbind() {
		mPendingRequests.clear();
		mService = null;
		// unbindService is only called when bindService accepted the binding.
		if (mBound) {
			mBound = false;
			mContext.unbindService(this);
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = service;
		// Queued requests run in the order they were sent.
		while (!mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().run();
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// mBound stays true, so later requests queue until the system connects the service again
		// and onServiceConnected runs them.
		mService = null;
	}
	
	private boolean bindToMarketBillingService() {
		try {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE_NAME);
			mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			// mBound keeps its false value, so the request is refused.
			Log.e(LOGTAG, "Security exception: " + e);
		}
		return mBound;
	}
	
	abstract class BillingRequest {
		private final String mMethod;
		
		BillingRequest(String method) {
			mMethod = method;
		}
		
		/**
		 * Sends the request now, or once the store is bound. False when it cannot be sent.
		 */
		boolean send() {
			if (mService != null) {
				return run();
			}
			if (!mBound && !bindToMarketBillingService()) {
				return false;
			}
			// A true result here only means the request is queued; the answer arrives later
			// through ResponseHandler.
			mPendingRequests.add(this);
			return true;
		}
		
		boolean run() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			addArguments(request);
			
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				// The one call of the store's interface, as its binder expects it.
				data.writeInterfaceToken(Consts.MARKET_BILLING_SERVICE_DESCRIPTOR);
				data.writeBundle(request);
				// Flags 0 make a blocking two-way call that waits for the reply.
				mService.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
				reply.readException();
				Bundle response = reply.readBundle(getClass().getClassLoader());
				// A reply without RESPONSE_CODE reads as 0, which maps to RESULT_OK.
				responseReceived(Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)), response);
				return true;
			} catch (RemoteException e) {
				Log.w(LOGTAG, "remote billing service crashed", e);
				// Clearing the binder makes later requests queue, because mBound stays true.
				mService = null;
				return false;
			} finally {
				data.recycle();
				reply.recycle();
			}
		}
		
		void addArguments(Bundle request) {
		}
		
		abstract void responseReceived(Consts.ResponseCode responseCode, Bundle response);
		
		/**
		 * Hands each purchase in the reply to ResponseHandler, which stores it.
		 */
		void purchasesReceived(Bundle response) {
			ArrayList<Bundle> purchases = response.getParcelableArrayList(Consts.BILLING_RESPONSE_PURCHASES);
			if (purchases == null) {
				// A reply without a PURCHASES list stores nothing.
				return;
			}
			for (Bundle purchase : purchases) {
				ResponseHandler.purchaseResponse(mContext,
						Consts.PurchaseState.valueOf(purchase.getInt(Consts.PURCHASE_STATE)),
						purchase.getString(Consts.PURCHASE_PRODUCT_ID),
						purchase.getString(Consts.PURCHASE_ORDER_ID),
						purchase.getLong(Consts.PURCHASE_TIME),
						purchase.getString(Consts.PURCHASE_DEVELOPER_PAYLOAD));
			}
		}
	}
	
	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}
		
		@Override
		void responseReceived(Consts.ResponseCode responseCode, Bundle response) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
		}
	}
	
	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;
		
		RequestPurchase(String productId, String developerPayload) {
			super(Consts.REQUEST_PURCHASE);
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
		
		@Override
		void addArguments(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
		}
		
		@Override
		void responseReceived(Consts.ResponseCode responseCode, Bundle response) {
			// The response code is posted before the purchases, so the observer hears the
			// request's result before the state changes.
			ResponseHandler.responseCodeReceived(this, responseCode);
			purchasesReceived(response);
		}
	}
	
	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS);
		}
		
		@Override
		void responseReceived(Consts.ResponseCode responseCode, Bundle response) {
			// Purchases are stored and posted first, so by the time the observer hears that the
			// restore finished, every restored record is already in the preferences.
			purchasesReceived(response);
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}
}
