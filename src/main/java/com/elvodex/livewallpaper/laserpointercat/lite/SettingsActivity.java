/*
 * Shows the lite build's settings screen, with buttons to upgrade to the full version, open a page
 * of more wallpapers, or close. When Prefs.isMkSku is true, onCreate creates an in-app billing
 * service and registers a PurchaseObserver subclass whose callbacks run through mHandler. A
 * successful purchase request arms a ten-second timeout that forces restoreTransactions if no
 * purchase state change arrives. A state change cancels that timeout and refreshes the upgrade
 * button, and onDestroy unbinds the service, unregisters the observer and removes the pending
 * timeout. Other builds send the upgrade button straight to a market page built from string
 * resources.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.PurchaseObserver;
import com.elvodex.billing.ResponseHandler;

public class SettingsActivity extends Activity
{
	private final static String LOGTAG = "SettingsActivity";
	
	private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 10 * 1000;
	
	private Button buttonFullVersion;
	private Button buttonMoreWallpapers;
	private Button buttonClose;
	
	private String skuMarketPrefix;
	
	Activity thisActivity = this;
	
	private Handler mHandler = null;
	private InAppPurchaseObserver mInAppPurchaseObserver = null;
	private InAppBillingService mBillingService = null;
	
	/**
	 * Starts false and becomes true only through onBillingSupported, so the upgrade button uses
	 * the market page until billing support is confirmed.
	 */
	private boolean isBillingSupported = false;
	
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		if (!Prefs.isLite(this))
		{
			finish();
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.settings_activity_layout);
		
		String skuName = getString(R.string.sku_name);
		skuMarketPrefix = getString(R.string.sku_market_prefix);
		
		if (Prefs.isMkSku(this))
		{
			mHandler = new Handler();
			mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);
			
			createService();
			
			ResponseHandler.register(mInAppPurchaseObserver);
			
			if (!mBillingService.checkBillingSupported())
			{
				isBillingSupported = false;
			}
		}
		
		buttonFullVersion = (Button)findViewById(R.id.button_full_version);
		// Hidden for the SKU_NS build and when the market prefix resource is empty, because
		// openSkuMarketToPro builds its link from that prefix in the non-Vz case.
		if ((skuName.equals(Prefs.SKU_NS)) || skuMarketPrefix.equals(""))
		{
			buttonFullVersion.setVisibility(View.GONE);
		}
		
		buttonMoreWallpapers = (Button)findViewById(R.id.button_more_wallpapers);
		buttonClose = (Button)findViewById(R.id.button_close);
		
		buttonFullVersion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// If billing is not usable, or requestPurchase returns false, the button falls
				// back to opening the pro package's market page.
				if (Prefs.isMkSku(SettingsActivity.this) && isBillingSupported)
				{
					if (!mBillingService.requestPurchase("app_upgrade", null))
					{
						openSkuMarketToPro();
					}
				} else
				{
					openSkuMarketToPro();
				}
			}
		});
		
		buttonMoreWallpapers.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				String url = getApplicationContext().getResources().getString(R.string.get_more_live_wallpapers_url);
				
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				thisActivity.startActivity(i);
				
				thisActivity.finish();
			}
		});
		
		buttonClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				thisActivity.finish();
			}
		});
	}
	
	/**
	 * Vz builds use a fixed redirect address with the pro package name; others join
	 * skuMarketPrefix and the package name. Either way the view intent is started and this
	 * activity closes.
	 */
	private void openSkuMarketToPro()
	{
		String skuMarketUrl;
		if (Prefs.isVzSku(this))
		{
			skuMarketUrl = "http://tools.example/tools/vz_id_map.php?rd=true&package_name=" + Prefs.PRO_PACKAGE_NAME;
		} else
		{
			skuMarketUrl = skuMarketPrefix + Prefs.PRO_PACKAGE_NAME;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(skuMarketUrl));
		thisActivity.startActivity(i);
		
		thisActivity.finish();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Runs on every start, so returning from the market or a purchase shows the button
		// disabled once InAppUtils verifies the upgrade.
		if (Prefs.isMkSku(this))
		{
			handleFullVersionButtonState();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (Prefs.isMkSku(this))
		{
			removeService();
			
			ResponseHandler.unregister(mInAppPurchaseObserver);
			mInAppPurchaseObserver = null;
			
			// The timeout runnable calls mBillingService, which removeService has just set to
			// null, so a pending run must be removed before the handler is dropped.
			mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			mHandler = null;
		}
	}
	
	private void createService()
	{
		if (mBillingService == null)
		{
			mBillingService = new InAppBillingService();
			mBillingService.setContext(this);
		}
	}
	
	private void removeService()
	{
		if (mBillingService != null)
		{
			mBillingService.unbind();
			mBillingService = null;
		}
	}
	
	/**
	 * Posted only from onRequestPurchaseResponse. It asks the service to replay past transactions
	 * so a purchase whose state change never arrived still reaches onPurchaseStateChange.
	 */
	private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable(){
		
		@Override
		public void run()
		{
			Log.i(LOGTAG, "timeout waiting for purchase state change");
			
			Log.i(LOGTAG, "Forcing a check for purchased content...");
			mBillingService.restoreTransactions();
		}
	};
	
	private class InAppPurchaseObserver extends PurchaseObserver
	{

		public InAppPurchaseObserver(Handler handler)
		{
			super(SettingsActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported)
		{
			if (supported)
			{
				// Restores earlier purchases before enabling billing, so an upgrade bought earlier
				// comes back through onPurchaseStateChange.
				restoreInAppPrefs();
				
				isBillingSupported = true;
			} else
			{
				isBillingSupported = false;
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
		{
			mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			
			handleFullVersionButtonState();
			
			if (purchaseState == Consts.PurchaseState.PURCHASED)
			{
				// The item id must match the "app_upgrade" string sent by requestPurchase.
				// Live-wallpaper builds then open Prefs, screensaver builds look up a ProjectPrefs
				// class in this package, and in every case this activity closes.
				if (itemId.equals("app_upgrade"))
				{
					Toast.makeText(SettingsActivity.this, "App has been upgraded!", Toast.LENGTH_LONG).show();
					
					if (Prefs.IS_LW)
					{
						startActivity(new Intent(SettingsActivity.this, Prefs.class));
					} else if (Prefs.IS_SS)
					{
						try
						{
							startActivity(new Intent(SettingsActivity.this, Class.forName(getPackageName() + ".ProjectPrefs")));
						} catch (ClassNotFoundException e)
						{
							Log.e(LOGTAG, "error finding upgraded settings for screensaver", e);
						}
					} else
					{
						Log.e(LOGTAG, "error finding upgraded settings");
					}
					finish();
				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request, Consts.ResponseCode responseCode)
		{
			if (responseCode == Consts.ResponseCode.RESULT_OK)
			{
				mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
				// The old callback is removed first so repeated requests keep only one pending
				// timeout, due ten seconds after the latest response.
				mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable, PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
				
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
			{
				// nothing to do when the user cancels
				
			} else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE)
			{
				Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
		{
			if (responseCode == Consts.ResponseCode.RESULT_OK)
			{
				// A successful restore cancels any pending timeout, since the restored states
				// arrive through onPurchaseStateChange.
				mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			} else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE)
			{
				Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void handleFullVersionButtonState()
	{
		// Disabled exactly when the upgrade is verified, so a second purchase of the same item
		// cannot start.
		buttonFullVersion.setEnabled(!InAppUtils.verifiedAppUpgrade(this));
	}
	
	private void restoreInAppPrefs()
	{
		mBillingService.restoreTransactions();
		Log.i(LOGTAG, "Checking for previously purchased content...");
		Toast.makeText(this, "Checking for previously purchased content...", Toast.LENGTH_LONG).show();
	}
}
