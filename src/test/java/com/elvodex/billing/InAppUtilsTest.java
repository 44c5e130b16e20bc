/*
 * Checks InAppUtils' upgrade verification against the record stored under a key_ entry and a
 * check_ entry for app_upgrade. One test walks through the purchase states. The other edits the
 * stored strings directly and expects verification to fail.
 */
package com.elvodex.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Only a record that updateInAppPrefs wrote for "app_upgrade" verifies the upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppUtilsTest {
	private static final String KEY = "key_com.elvodex.livewallpaper.laserpointercat.app_upgrade";
	private static final String CHECK = "check_com.elvodex.livewallpaper.laserpointercat.app_upgrade";
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = InAppUtils.getInAppPrefs(context);

	@Test
	public void onlyTheRecordWrittenForTheUpgradeVerifiesIt() {
		// Robolectric starts each test with empty preferences, so nothing is verified yet.
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
		InAppUtils.updateInAppPrefs(context, Consts.PurchaseState.PURCHASED, "other_item", "1", 0, null);
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
		InAppUtils.updateInAppPrefs(context, Consts.PurchaseState.PURCHASED, "app_upgrade", "2", 0, null);
		assertTrue(InAppUtils.verifiedAppUpgrade(context));

		// A null state must keep the upgrade verified, and CANCELED then revokes it.
		InAppUtils.updateInAppPrefs(context, null, "app_upgrade", "2", 0, null);
		assertTrue(InAppUtils.verifiedAppUpgrade(context));
		InAppUtils.updateInAppPrefs(context, Consts.PurchaseState.CANCELED, "app_upgrade", "2", 0, null);
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
	}

	@Test
	public void aTamperedRecordIsNotVerified() {
		InAppUtils.updateInAppPrefs(context, Consts.PurchaseState.PURCHASED, "app_upgrade", "1", 0, null);
		String key = prefs.getString(KEY, null);
		String check = prefs.getString(CHECK, null);

		// Appending a single character to the key value is enough to break verification.
		prefs.edit().putString(KEY, key + "0").commit();
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
		// Four characters inside the check value are replaced and its length is kept, which needs
		// a check value of at least 24 characters.
		prefs.edit().putString(KEY, key).putString(CHECK, check.substring(0, 20) + "AAAA" + check.substring(24)).commit();
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
		// A check value equal to its key value does not verify.
		prefs.edit().putString(CHECK, key).commit();
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
	}
}
