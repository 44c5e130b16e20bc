/*
 * Runs SettingsActivity, the upsell screen, against a MarketBillingService whose purchase state
 * and response code the tests set. The static helpers are shared with the other activity tests.
 * They start the screen, press views and advance the main looper clock, so that posted billing
 * callbacks and delayed restores run. The tests cover the two links, an unbindable store,
 * purchases answered before and after payment, a refund, and a store reporting its service
 * unavailable.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.MarketBillingService;
import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The upsell screen and the in-app purchase through the store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private MarketBillingService store;

	@Before
	public void bindStore() {
		// Installed before each screen opens; the tests change its purchase state and responseCode
		// to steer the replies.
		store = MarketBillingService.install(RuntimeEnvironment.getApplication());
	}

	static SettingsActivity showUpsell() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Runs the tasks the start-up posted, including the replies to the screen's first billing
		// requests.
		idle(0);
		return activity;
	}

	static void idle(long millis) {
		// Advances the main looper clock by millis and runs every task due by then; 0 runs only
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	/** Buys the upgrade as a user would: the store stand-in set paid, then Full version. */
	static void buyUpgrade(MarketBillingService store) {
		store.setPurchaseState("app_upgrade", Consts.PurchaseState.PURCHASED);
		click(showUpsell(), R.id.button_full_version);
	}

	@Test
	public void moreWallpapersOpensTheUrlAndCloseFinishes() {
		SettingsActivity activity = showUpsell();
		assertEquals("Checking for previously purchased content...", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.button_more_wallpapers);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(activity.getString(R.string.get_more_live_wallpapers_url), view.getDataString());
		assertTrue(activity.isFinishing());

		activity = showUpsell();
		click(activity, R.id.button_close);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withoutTheStoreFullVersionOpensTheStorePage() {
		// bindService now fails for the store's action, so the purchase request cannot be sent.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		SettingsActivity activity = showUpsell();
		click(activity, R.id.button_full_version);
		// The store page opens instead, and the upsell screen finishes.
		assertEquals("market://details?id=com.elvodex.livewallpaper.laserpointercat",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unpaidPurchaseComesToNothingAndTheWaitEndsInARestore() {
		SettingsActivity activity = showUpsell();
		click(activity, R.id.button_full_version);
		// The store answered while the upgrade was still unpaid, so nothing opens and the app
		// stays lite.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(Prefs.isLite(activity));

		// The store completes the purchase later; only the restore after the 10 s wait finds it.
		store.setPurchaseState("app_upgrade", Consts.PurchaseState.PURCHASED);
		// Up to 9990 ms nothing changes; the next 10 ms reach the 10000 ms mark at which the
		// restore runs.
		idle(9990);
		assertTrue(Prefs.isLite(activity));
		idle(10);
		assertFalse(Prefs.isLite(activity));
		assertEquals("App has been upgraded!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidPurchaseUpgradesOpensSettingsAndARefundTakesItBack() {
		SettingsActivity activity = showUpsell();
		// Taken before the click, so its state can still be checked after the screen finishes.
		View fullVersion = activity.findViewById(R.id.button_full_version);
		store.setPurchaseState("app_upgrade", Consts.PurchaseState.PURCHASED);
		click(activity, R.id.button_full_version);
		assertTrue(InAppUtils.verifiedAppUpgrade(activity));
		assertEquals("App has been upgraded!", ShadowToast.getTextOfLatestToast());
		assertEquals(Prefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(fullVersion.isEnabled());

		// The next screen's start-up restore stores the refund, which revokes the upgrade and
		// enables the button again.
		store.setPurchaseState("app_upgrade", Consts.PurchaseState.REFUNDED);
		activity = showUpsell();
		assertFalse(InAppUtils.verifiedAppUpgrade(activity));
		assertTrue(activity.findViewById(R.id.button_full_version).isEnabled());
	}

	@Test
	public void storeOfflineToastsNoNetworkConnection() {
		SettingsActivity activity = showUpsell();
		// Set after the start-up requests were answered, so only the purchase gets this code.
		store.responseCode = Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE;
		click(activity, R.id.button_full_version);
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
