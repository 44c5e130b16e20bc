/*
 * Runs the wallpaper engine under Robolectric on the ShadowEngine host and checks what it draws by
 * reading the holder's bitmap and counting posted frames. show must run first in each test, since
 * every helper uses the engine and host it sets. Time moves only through idle, which advances the
 * main looper, so frames and timers fire there, not at the touch calls.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import static com.elvodex.livewallpaper.laserpointercat.lite.SettingsActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.android.vending.billing.MarketBillingService;

import host.ShadowEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The wallpaper, read off the frames that the engine draws on a 480x800 surface. The cat sits
 * on row 246; the placeholder colours tell the background, cat and toys apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class WallpaperTest {
	static final int BLUE_BACKGROUND = 0xFF6BAADE, GREEN_BACKGROUND = 0xFF6BAA4A;
	static final int RED_LASER = 0xFFFF0000, BLUE_LASER = 0xFF0000FF, MOUSE = 0xFF888888;
	static final int CAT_ROW = 246;

	private WallpaperService.Engine engine;
	private ShadowEngine host;

	private void show(boolean preview) {
		// setupService creates the service and runs its onCreate before the engine is made; each
		// call replaces the previous engine and host.
		engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
		host = ShadowEngine.attach(engine, 480, 800, preview);
	}

	private int pixel(int x, int y) {
		return host.holder.bitmap.getPixel(x, y);
	}

	/** The left edge of the cat on its row, where the background ends. */
	private int catLeft() {
		int x = 0;
		// Stops at the first colour that differs from the one at x = 0; a row with no such change
		// makes getPixel throw once x reaches 480.
		while (pixel(x, CAT_ROW) == pixel(0, CAT_ROW)) {
			x++;
		}
		return x;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void drawsBackgroundCatAndToyEvery40msWhileVisibleAndScrolls() {
		show(false);
		assertEquals(BLUE_BACKGROUND, pixel(10, 10));
		assertEquals(430, catLeft());
		// An xPixels of -240 shifts the scene 240 px left, so the cat's edge goes from 430 to 430
		// - 240 = 190 on the next frame.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -240, 0);
		idle(40);
		assertEquals(190, catLeft());

		int frames = host.holder.framesPosted;
		idle(400);
		// At one frame per 40 ms, 400 / 40 = 10 frames.
		assertEquals(frames + 10, host.holder.framesPosted);
		engine.onVisibilityChanged(false);
		frames = host.holder.framesPosted;
		idle(400);
		assertEquals(frames, host.holder.framesPosted);

		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(host.holder);
		frames = host.holder.framesPosted;
		idle(400);
		assertEquals(frames, host.holder.framesPosted);

		// A destroyed engine no longer draws when a preference changes.
		engine.onDestroy();
		// No idle follows the commit, so only a frame drawn straight from a change listener would
		// show up here.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("toy", "1").commit();
		assertEquals(frames, host.holder.framesPosted);
	}

	@Test
	public void toyFollowsTheFingerAndHides500msAfterRelease() {
		show(false);
		touch(MotionEvent.ACTION_DOWN, 100, 700);
		idle(40);
		assertEquals(RED_LASER, pixel(100, 700));
		touch(MotionEvent.ACTION_MOVE, 150, 650);
		idle(40);
		assertEquals(RED_LASER, pixel(150, 650));
		assertEquals(BLUE_BACKGROUND, pixel(100, 700));
		touch(MotionEvent.ACTION_UP, 150, 650);
		// 480 ms after release the toy still shows and at 520 ms it is gone, placing the 500 ms
		// hide between two 40 ms frames.
		idle(480);
		assertEquals(RED_LASER, pixel(150, 650));
		idle(40);
		assertEquals(BLUE_BACKGROUND, pixel(150, 650));

		// A second touch soon after a release is not hidden by the first release's timer.
		tap(150, 650);
		idle(300);
		touch(MotionEvent.ACTION_DOWN, 150, 650);
		// This ends 700 ms after the tap's release, past that release's 500 ms timer, with the
		// finger still down.
		idle(400);
		assertEquals(RED_LASER, pixel(150, 650));
	}

	@Test
	public void previewCentresTheCatAndAllowsOneStepEachWay() {
		show(true);
		assertEquals(190, catLeft());
		// One right tap moves the cat one 75 px step; a second right tap leaves it at that step.
		tap(450, 700);
		idle(600);
		assertEquals(190 + 75, catLeft());
		tap(450, 700);
		idle(600);
		assertEquals(190 + 75, catLeft());
		tap(10, 700);
		idle(600);
		assertEquals(190, catLeft());
	}

	@Test
	public void choicesReachTheWallpaperWhenNextShownOnlyAfterTheUpgrade() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putInt("background", 2).putString("toy", "1").commit();
		show(false);
		touch(MotionEvent.ACTION_DOWN, 100, 700);
		idle(40);
		assertEquals(BLUE_BACKGROUND, pixel(10, 10));
		assertEquals(RED_LASER, pixel(100, 700));

		SettingsActivityTest.buyUpgrade(MarketBillingService.install(RuntimeEnvironment.getApplication()));
		prefs.edit().putInt("background", 1).putString("toy", "2").commit();
		// After the upgrade, new choices are not drawn on the next frame; the hide and show that
		// follow are what make the engine use them.
		idle(40);
		assertEquals(BLUE_BACKGROUND, pixel(10, 10));
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		touch(MotionEvent.ACTION_DOWN, 100, 700);
		idle(40);
		assertEquals(GREEN_BACKGROUND, pixel(10, 10));
		assertEquals(MOUSE, pixel(100, 700));

		prefs.edit().putString("toy", "0").commit();
		// Toy "0" with laser colour "2" draws the laser in blue.
		prefs.edit().putString("laser_color", "2").commit();
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		touch(MotionEvent.ACTION_DOWN, 100, 700);
		idle(40);
		assertEquals(BLUE_LASER, pixel(100, 700));
	}
}
