/*
 * Stand-in for the wallpaper host, which Robolectric lacks: a shadow of WallpaperService.Engine,
 * registered in robolectric.properties. isPreview() answers the flag that the host side sets, and
 * getSurfaceHolder() gives a surface whose canvas draws on a Bitmap of the surface's size; the
 * last frame posted stays there.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(WallpaperService.Engine.class)
public class ShadowEngine {
	public boolean preview;
	public final Holder holder = new Holder();

	/**
	 * Does what the host does when it shows a wallpaper: creates the engine on a surface of the
	 * given size, then shows it.
	 */
	public static ShadowEngine attach(WallpaperService.Engine engine, int width, int height, boolean preview) {
		ShadowEngine host = Shadow.extract(engine);
		host.preview = preview;
		host.holder.setFixedSize(width, height);
		engine.onCreate(host.holder);
		engine.onSurfaceCreated(host.holder);
		engine.onSurfaceChanged(host.holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		return host;
	}

	@Implementation
	protected boolean isPreview() {
		return preview;
	}

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	public static class Holder implements SurfaceHolder {
		private final Rect frame = new Rect();
		public Bitmap bitmap;
		public int framesPosted;

		@Override
		public void setFixedSize(int width, int height) {
			frame.set(0, 0, width, height);
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			return bitmap == null ? null : new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Ignores the dirty rectangle and gives a canvas over the whole bitmap, where
			// Android's holder clips drawing to that rectangle.
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			framesPosted++;
		}

		@Override
		public Rect getSurfaceFrame() {
			return frame;
		}

		@Override
		public Surface getSurface() {
			// Gives null, where an Android holder gives its Surface.
			return null;
		}

		@Override
		public void addCallback(Callback callback) {
		}

		@Override
		public void removeCallback(Callback callback) {
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}
	}
}
