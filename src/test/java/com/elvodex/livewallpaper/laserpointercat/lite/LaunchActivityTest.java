/*
 * Starts LaunchActivity under Robolectric and checks both ways it ends: after the live wallpaper
 * chooser returns, or after the problem dialog when no chooser can be opened.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import static com.elvodex.livewallpaper.laserpointercat.lite.SettingsActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher icon.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Test
	public void opensTheChooserWithAToastAndFinishesWhenItReturns() {
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("\"Cat Play\""));
		// The chooser is started for a result, and the activity stays open until that result
		// arrives.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
		assertFalse(activity.isFinishing());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAChooserTheProblemDialogShowsAndItsOkFinishes() {
		// With activity checks on, starting an intent that no activity handles throws
		// ActivityNotFoundException, as on a device without a chooser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Problem Loading Live Wallpaper", shadowOf(dialog).getTitle());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper before checking that the activity
		// finishes.
		idle(0);
		assertTrue(activity.isFinishing());
	}
}
