/*
 * Runs the animated wallpaper: the service loads shared drawing resources once and hands out
 * engines, and each engine draws a background, a cat and a cat toy about every 40 ms while
 * visible. Frames go through one Runnable posted on the service's Handler, and every path that
 * schedules a frame first removes any queued one, so at most one redraw waits per engine.
 * Preference changes only set reload flags, which are applied the next time the engine becomes
 * visible. Surface size changes reset dimensions and positions before drawing.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

public class LiveWallpaperService extends WallpaperService {
	public static final String TAG = "Cat Play";
	
	private Random mGenerator;
	private ResourceManager mResManager;
	
    @Override
    public void onCreate() {
        super.onCreate();
        // One time-seeded generator is shared by every engine and every drawable object they
        // create.
        mGenerator = new Random(System.currentTimeMillis());
        mResManager = new ResourceManager(getApplicationContext());
        // Resources are loaded once per service and shared by all engines, so a preview and the
        // home-screen wallpaper use the same ResourceManager.
        mResManager.loadResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mResManager.unloadResources();
    }
    
    /**
     * Created as a field, so it binds to the thread that constructs the service, and queued
     * drawFrame calls run there.
     */
    private final Handler mHandler = new Handler();

    @Override
    public Engine onCreateEngine() {
        return new LiveWallpaperEngine();
    }

    class LiveWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
    	/**
    	 * Set by preference changes and cleared in onVisibilityChanged once the matching resource
    	 * has been reloaded.
    	 */
    	private boolean mReloadToys = false;
        private boolean mReloadBackground = false;
        private final Runnable mDrawEverything = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
        
        private Background mBackground;
        private Cat mCat;
        private CatToy mCatToy;

        private boolean mVisible;
        /**
         * Horizontal scroll in pixels from onOffsetsChanged, passed to each layer's draw call.
         */
        private float mXOffset;

        LiveWallpaperEngine() {
        	mBackground = new Background(getApplicationContext(), mResManager, mGenerator);
        	mCat = new Cat(getApplicationContext(), mResManager, mGenerator);
        	mCatToy = new CatToy(getApplicationContext(), mResManager, mGenerator);
        	
      		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      		prefs.registerOnSharedPreferenceChangeListener(this);
      		setPreferences(prefs);
        }
        
		private void setPreferences(SharedPreferences prefs) {
		}

        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    		setPreferences(prefs);
            
            // Drops the queued frame because drawFrame below draws at once and queues a new one if
            // visible.
            mHandler.removeCallbacks(mDrawEverything);
            
            if (key.equals("background")) 
            	mReloadBackground = true;
            
            if (key.equals("toy") || key.equals("laser_color")) 
            	mReloadToys = true;

    		drawFrame();
        }
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
            		.unregisterOnSharedPreferenceChangeListener(this);
            mHandler.removeCallbacks(mDrawEverything);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                // Reloads requested while hidden are applied before the first frame after becoming
                // visible.
                if (mReloadToys) {
                    mResManager.reloadCatToy();
                    mReloadToys = false;
                }
                if (mReloadBackground) {
                    mResManager.reloadBackground();
                    mReloadBackground = false;
                }
                mCatToy.resetPosition(0, 0);
                mHandler.removeCallbacks(mDrawEverything);
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawEverything);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mHandler.removeCallbacks(mDrawEverything);
            // Order matters: dimensions are refreshed before the background is rebuilt, and the
            // background is positioned before the cat, whose start position is taken from the
            // background's left and top.
            mResManager.setDimensions();
            mResManager.reloadBackground();
            mBackground.resetPosition(0, 0);
            mCat.resetPosition(mBackground.left, mBackground.top);
            // In the preview the cat is centred horizontally; with screen width 480 and cat width
            // 100, left is 240 - 50 = 190.
            if (isPreview()) {
            	mCat.maxPositionOffset = 1;
            	mCat.left = ResourceManager.screenWidth / 2 - mCat.width / 2;
            }
            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // No surface remains to draw on, so the draw loop must stop rescheduling itself.
            mVisible = false;
            mHandler.removeCallbacks(mDrawEverything);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xStep, float yStep, int xPixels, int yPixels) {
        	mXOffset = xPixels; 
        }

        @Override 
        public Bundle onCommand(String action, int x, int y, int z, 
                Bundle extras, boolean resultRequested) {
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Each touch goes to the toy first, then to the cat.
            mCatToy.onTouch(event);
            mCat.onTouch(event);
        }

        /*
         * Draw one frame of the animation. This method gets called repeatedly
         * by posting a delayed Runnable.
         */
        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();

            Canvas c = null;
            try {
                // lockCanvas returns null while the surface is not valid, so drawing is skipped
                // but the scheduling below still runs.
                c = holder.lockCanvas();
                if (c != null) {
                    c.save();
                    c.drawColor(Color.BLACK);
                    // Until bitmaps are loaded only the black fill is shown; layers are drawn back
                    // to front: background, cat, toy.
                    if (mResManager.bitmapsLoaded) {
                    	mBackground.draw(c, mXOffset);
                    	mCat.draw(c, mXOffset);
                    	mCatToy.draw(c, mXOffset);
                    }
                    c.restore();
                }
            } finally {
                // Unlocking in finally posts the frame even if a draw call throws, so the surface
                // is not left locked.
                if (c != null) holder.unlockCanvasAndPost(c);
            }

            // Reschedule the next redraw
            mHandler.removeCallbacks(mDrawEverything);
            if (mVisible) {
                // A 40 ms delay gives at most 25 frames per second, and nothing is queued while
                // hidden.
                mHandler.postDelayed(mDrawEverything, 40);
            }
        }
    }
}
