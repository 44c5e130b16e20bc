/*
 * Fills each kind of app storage, then answers ManageSpaceActivity's dialog. Only OK clears it
 * all, and every answer finishes the activity.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import static com.elvodex.livewallpaper.laserpointercat.lite.SettingsActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.elvodex.billing.InAppUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The system's Manage space screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void storeData() throws Exception {
		// Stores one item of each kind: a database file, a private file, a default preference and
		// an in-app preference.
		File database = context.getDatabasePath("cache.db");
		// createNewFile needs the databases directory to exist.
		database.getParentFile().mkdirs();
		database.createNewFile();
		context.openFileOutput("notes.txt", Context.MODE_PRIVATE).close();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("background", 2).commit();
		InAppUtils.getInAppPrefs(context).edit().putString("key", "value").commit();
	}

	/**
	 * A button of 0 stands for cancel, as the back key does; any other value is the dialog button
	 * to click.
	 */
	private ManageSpaceActivity answer(int button) {
		ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (button == 0) {
			dialog.cancel();
		} else {
			dialog.getButton(button).performClick();
		}
		idle(0);
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void okDeletesDatabasesFilesAndPreferences() {
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, context.databaseList().length);
		assertEquals(0, context.fileList().length);
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getAll().size());
		assertEquals(0, InAppUtils.getInAppPrefs(context).getAll().size());
	}

	@Test
	public void cancelOrBackDeletesNothing() {
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Two dialogs are answered in turn, and neither may delete anything.
		answer(0);
		assertEquals(1, context.databaseList().length);
		// Preference files are kept in their own directory, so fileList counts only notes.txt.
		assertEquals(1, context.fileList().length);
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("background", 0));
		assertEquals(1, InAppUtils.getInAppPrefs(context).getAll().size());
	}
}
