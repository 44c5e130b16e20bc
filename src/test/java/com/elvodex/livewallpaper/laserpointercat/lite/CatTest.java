/*
 * Drives a Cat directly through touches and frames on a 480x800 canvas. playFor clears the
 * animation and sets the step count before each touch, so each assertion sees the play that one
 * touch chooses. The second test draws frames and advances the main looper clock to follow a jump
 * to its end and on to the animation after it.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import static com.elvodex.livewallpaper.laserpointercat.lite.SettingsActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The cat's rules: which play a touch starts, how far plays move the cat, and what follows them.
 * On a 480x800 screen the cat is drawn centred at x = 240.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CatTest {
	private Cat cat;
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

	@Before
	public void placeCat() {
		Context context = RuntimeEnvironment.getApplication();
		ResourceManager rm = new ResourceManager(context);
		rm.loadResources();
		// Seed 1 makes the cat's random choices the same on every run.
		cat = new Cat(context, rm, new Random(1));
		cat.resetPosition(0, -100);
		cat.xOffset = -240;
	}

	private int playFor(float x, float y, int steps) {
		cat.animation = ISprite.NONE;
		cat.xPositionOffset = steps;
		cat.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		return cat.animation;
	}

	@Test
	public void eachRegionStartsItsPlayAndTheStepLimitTurnsAMoveIntoIdle() {
		assertEquals(ISprite.JUMP_LEFT, playFor(100, 300, 0));
		assertEquals(ISprite.JUMP_RIGHT, playFor(400, 300, 0));
		assertEquals(ISprite.JUMP_HIGHER, playFor(240, 100, 0));
		assertEquals(ISprite.JUMP, playFor(240, 300, 0));
		assertEquals(ISprite.LEFT, playFor(100, 600, 0));
		assertEquals(ISprite.RIGHT, playFor(400, 600, 0));
		assertEquals(ISprite.IDLE, playFor(240, 600, 0));

		// At -3 steps a move to the left turns into IDLE, and at 3 a move to the right does. A
		// left jump at 3 is still allowed because it heads back.
		assertEquals(ISprite.IDLE, playFor(100, 300, -3));
		assertEquals(ISprite.IDLE, playFor(400, 300, 3));
		assertEquals(ISprite.IDLE, playFor(100, 600, -3));
		assertEquals(ISprite.IDLE, playFor(400, 600, 3));
		assertEquals(ISprite.JUMP_LEFT, playFor(100, 300, 3));

		// A touch during a jump leaves the jump running.
		cat.animation = ISprite.JUMP;
		cat.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
		assertEquals(ISprite.JUMP, cat.animation);
	}

	@Test
	public void aJumpTurnsAboutTheCatsCentreMovesOneStepAndIdleOrBlinkFollowsInOneToThreeSeconds() {
		float startLeft = cat.left;
		playFor(400, 300, 0);
		for (int frame = 0; frame < 6; frame++) {
			cat.draw(canvas, -240);
		}
		// The seventh frame must have rotation 15. Mapping the sprite-local centre through its
		// matrix must land on the centre read before that frame, which shows the turn pivots on
		// the centre.
		float[] centre = {cat.width / 2f, cat.height / 2f};
		float centreX = cat.getCenterX(), centreY = cat.getCenterY();
		cat.draw(canvas, -240);
		assertEquals(15f, cat.rotation, 0f);
		cat.matrix.mapPoints(centre);
		assertEquals(centreX, centre[0], 0.01f);
		assertEquals(centreY, centre[1], 0.01f);

		while (cat.animation != ISprite.NONE) {
			cat.draw(canvas, -240);
		}
		// One completed jump moves left by 75 and takes xPositionOffset from 0 to 1.
		assertEquals(startLeft + 75, cat.left, 0f);
		assertEquals(1, cat.xPositionOffset);
		// After 999 ms nothing has started; by 2999 ms IDLE or BLINK has.
		idle(999);
		assertEquals(ISprite.NONE, cat.animation);
		idle(2000);
		assertTrue(cat.animation == ISprite.IDLE || cat.animation == ISprite.BLINK);
	}
}
