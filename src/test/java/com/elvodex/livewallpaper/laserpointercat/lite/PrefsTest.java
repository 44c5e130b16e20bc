/*
 * Opens the settings activity Prefs before and after the upgrade. The lite app hands over to
 * SettingsActivity. The upgraded one shows its preferences and opens the more-wallpapers page and
 * the background picker. The picker stores a background only when the select button is pressed,
 * not when the gallery selection merely changes.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import static com.elvodex.livewallpaper.laserpointercat.lite.SettingsActivityTest.click;
import static com.elvodex.livewallpaper.laserpointercat.lite.SettingsActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Gallery;

import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The wallpaper's settings and the background picker, which only the upgrade opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	@Test
	public void liteHandsOverToTheUpsellScreen() {
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		assertEquals(SettingsActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs.isFinishing());
	}

	@Test
	public void afterTheUpgradeSettingsOpenThePickerWhichStoresTheChosenBackground() {
		// This class has no @Before, so the test installs the store itself and buys the upgrade
		// before Prefs opens.
		SettingsActivityTest.buyUpgrade(MarketBillingService.install(RuntimeEnvironment.getApplication()));
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		assertFalse(prefs.isFinishing());
		assertNotNull(prefs.findPreference("toy"));
		assertNotNull(prefs.findPreference("laser_color"));
		Preference getMore = prefs.findPreference("get_more");
		getMore.getOnPreferenceClickListener().onPreferenceClick(getMore);
		Intent view = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(prefs.getString(R.string.get_more_live_wallpapers_url), view.getDataString());

		Preference background = prefs.findPreference("background");
		background.getOnPreferenceClickListener().onPreferenceClick(background);
		// The intent Prefs started opens both pickers below.
		Intent pick = shadowOf(prefs).getNextStartedActivity();
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(prefs);

		// The first picker changes its selection and is closed without pressing select.
		ActivityController<BackgroundPickerActivity> left = Robolectric.buildActivity(BackgroundPickerActivity.class, pick).setup();
		((Gallery) left.get().findViewById(R.id.gallery)).setSelection(1);
		idle(0);
		left.pause().stop().destroy();
		assertFalse(stored.contains("background"));

		BackgroundPickerActivity picker = Robolectric.buildActivity(BackgroundPickerActivity.class, pick).setup().get();
		Gallery gallery = (Gallery) picker.findViewById(R.id.gallery);
		assertEquals(3, gallery.getCount());
		gallery.setSelection(2);
		idle(0);
		click(picker, R.id.button_select);
		// The stored value is the gallery position, 2.
		assertEquals(2, stored.getInt("background", 0));
		assertTrue(picker.isFinishing());
	}
}
