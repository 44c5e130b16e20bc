/*
 * The start: runs the app under Robolectric, the host here, and does the device's part. It opens
 * the launcher activity, shows the wallpaper on a 480x800 surface with the store stand-in bound,
 * plays with it for about a second, writes the last frame to target/wallpaper.png, then opens the
 * wallpaper's settings. Run it with the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.android.vending.billing.MarketBillingService;
import com.elvodex.livewallpaper.laserpointercat.lite.LaunchActivity;
import com.elvodex.livewallpaper.laserpointercat.lite.LiveWallpaperService;
import com.elvodex.livewallpaper.laserpointercat.lite.Prefs;
import com.elvodex.livewallpaper.laserpointercat.lite.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Start {

	@Test
	public void start() throws Exception {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent chooser = shadowOf(launch).getNextStartedActivityForResult().intent;
		System.out.println("1. launcher icon: toast \"" + ShadowToast.getTextOfLatestToast().trim().replaceAll("\\s+", " ") + "\", opened " + chooser.getAction());
		shadowOf(launch).receiveResult(chooser, Activity.RESULT_OK, null);
		System.out.println("   the chooser returned; LaunchActivity finishing: " + launch.isFinishing());

		MarketBillingService.install(RuntimeEnvironment.getApplication());
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		ShadowEngine host = ShadowEngine.attach(engine, 480, 800, false);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -240, 0);
		System.out.println("2. wallpaper shown on a 480x800 surface, scrolled to the middle home screen");
		idle(400);
		long down = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 380, 620, 0));
		for (int i = 1; i <= 6; i++) {
			idle(100);
			engine.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 380 - 10 * i, 620, 0));
		}
		File png = new File("target/wallpaper.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			host.holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("3. touched the lower right and held for 0.6 s: " + host.holder.framesPosted
				+ " frames drawn; the last one is in " + png.getAbsolutePath());
		engine.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 320, 620, 0));
		engine.onVisibilityChanged(false);

		Activity prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		Intent next = shadowOf(prefs).getNextStartedActivity();
		System.out.println("4. wallpaper settings: Prefs finishing " + prefs.isFinishing() + ", handed over to "
				+ next.getComponent().getShortClassName());
		Activity upsell = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		idle(0);
		System.out.println("   upsell screen shown; the store stand-in bound, the screen says: " + ShadowToast.getTextOfLatestToast());
		upsell.finish();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
