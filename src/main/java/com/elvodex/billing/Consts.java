/*
 * Holds the string keys and codes that InAppBillingService writes into request Bundles and reads
 * back from replies, and the mappings from a reply's integer codes to enums.
 */
package com.elvodex.billing;

/**
 * Names and codes of the store's billing protocol: a request Bundle names its call and arguments,
 * the reply Bundle carries the response code and, for a purchase or a restore, the purchases made.
 */
public class Consts {
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE_NAME = "com.android.vending";
	/**
	 * Written as the interface token in front of each request, so the store's binder accepts the
	 * call.
	 */
	public static final String MARKET_BILLING_SERVICE_DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
	
	// Calls
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
	
	// Request keys
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	/**
	 * Left out of the request when the payload is null.
	 */
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	
	// Reply keys; each purchase is a Bundle in the PURCHASES list
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASES = "PURCHASES";
	public static final String PURCHASE_PRODUCT_ID = "PRODUCT_ID";
	/**
	 * Read with getInt and mapped through PurchaseState.valueOf; PURCHASE_TIME is read with
	 * getLong.
	 */
	public static final String PURCHASE_STATE = "PURCHASE_STATE";
	public static final String PURCHASE_ORDER_ID = "ORDER_ID";
	public static final String PURCHASE_TIME = "PURCHASE_TIME";
	public static final String PURCHASE_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	
	/**
	 * The store's response codes, by their number in the reply. An unknown number is RESULT_ERROR.
	 */
	public enum ResponseCode {
		/**
		 * Declaration order is the number in the reply, from 0 for RESULT_OK to 6 for
		 * RESULT_ERROR, so reordering or inserting constants changes what every reply means.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;
		
		/**
		 * Overloads the built-in valueOf(String). For example, 2 gives RESULT_SERVICE_UNAVAILABLE,
		 * while -1 or 7 give RESULT_ERROR.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			return (index < 0 || index >= values.length) ? RESULT_ERROR : values[index];
		}
	}
	
	/**
	 * The state of a purchase, by its number in the reply. An unknown number gives null, which
	 * changes no stored purchase.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;
		
		/**
		 * 0 is PURCHASED, 1 is CANCELED and 2 is REFUNDED; 3 or -1 give null.
		 */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			return (index < 0 || index >= values.length) ? null : values[index];
		}
	}
}
