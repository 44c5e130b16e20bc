/*
 * Loads, holds and frees the bitmaps for a cat wallpaper: a background, three toy frames, a blink
 * frame and the idle, jump, left and right animation frames. The constructor stores the Resources
 * in a static field and reads the display size and density, so it must run before any static
 * loadBitmap call or the static size checks. loadResources fills every bitmap field and sets
 * bitmapsLoaded. reloadBackground and reloadCatToy can then be called alone to swap one asset when
 * its preference changes. unloadResources recycles everything.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

public class ResourceManager
{
	/**
	 * Static so the static loadBitmap overloads can decode without a Context; it is set by
	 * whichever instance was constructed last.
	 */
	private static Resources resources;
	/**
	 * False until loadResources finishes and again from the first step of unloadResources, so
	 * readers can tell whether the bitmap fields hold drawable images.
	 */
	public boolean bitmapsLoaded;
	
	public Bitmap backgroundBitmap;
	/**
	 * Array sizes equal the number of frames loadResources or reloadCatToy assigns, so every slot
	 * is filled when the load succeeds.
	 */
	public Bitmap[] catToyBitmaps = new Bitmap[3];
	public Bitmap[] catIdleBitmaps = new Bitmap[10];
	public Bitmap[] catJumpBitmaps = new Bitmap[14];
	public Bitmap[] catLeftBitmaps = new Bitmap[14];
	public Bitmap[] catRightBitmaps = new Bitmap[11];
	
	public Bitmap catBlinkBitmap;
	
	private Context context;
	public int orientation;
	/**
	 * Starts as the display density and can be raised by setDimensions for large screens.
	 */
	public float scale;

	/**
	 * Static, like screenHeight, because the static isXoomSize reads both values; they hold zero
	 * until setDimensions runs.
	 */
	public static int screenWidth;

	public static int screenHeight;

	public static final Bitmap.Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444;
	public static final Bitmap.Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888;
	public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
	
	/**
	 * Shared by every decode in the large-screen branch of loadBitmap(int, Config); loadResources
	 * sets its fields before the first load.
	 */
	static BitmapFactory.Options options = new BitmapFactory.Options();
	
	
	public ResourceManager(Context context)
	{
		this.context = context;
		ResourceManager.resources = context.getResources();
		bitmapsLoaded = false;
		setDimensions();
	}
	
	/**
	 * Reads the default display's size, orientation and density, then adjusts scale. Example: a
	 * 1024x600 screen at density 1.5 passes isTabSize and scale becomes 1.5 × 1.199 = 1.7985. A
	 * 1280x800 screen also passes isXoomSize, which runs last, so scale is overwritten with 2.8.
	 */
	public void setDimensions()
	{
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		ResourceManager.screenWidth = display.getWidth();
		ResourceManager.screenHeight = display.getHeight();
		orientation = display.getOrientation();
		
		scale = resources.getDisplayMetrics().density;
		
		// Both size checks read the static width and height, so they must come after those fields
		// are set above.
		boolean isTabSize = isTabSize();
		
		if (isTabSize)
		{
			if (scale == 1.5f)
			{
				scale = scale * 1.199f;
			}
		}
		
		if (isXoomSize())
		{
			scale = 2.8f;
		}
	}
	
	public boolean isTabSize()
	{
		// Needs both sides to be at least 600 and a density of exactly 1.5, so a 600x1024 screen
		// at density 2.0 fails.
		return ((screenWidth >= 600) && (screenHeight >= 600) && (scale == 1.5f));
	}
	
	public static boolean isXoomSize()
	{
		return ((screenWidth >= 800) && (screenHeight >= 800));
	}

	/**
	 * Decodes all frames in ARGB_4444 through the int overload, then loads the background and toy
	 * through their reload methods so those preference-driven choices use the same code as later
	 * changes.
	 */
	public void loadResources()
	{
		options.inPreferredConfig = BITMAP_CONFIG_LOW;
		
		if (isXoomSize())
		{
			// On screens where isXoomSize is true, loadBitmap decodes with these options, and
			// turning off inScaled keeps each bitmap at its stored pixel size instead of scaling
			// it by density.
			options.inScaled = false;
		}
		
		catBlinkBitmap = loadBitmap(R.drawable.cat_blink);
		
		catIdleBitmaps[0] = loadBitmap(R.drawable.cat_idle_01);
		catIdleBitmaps[1] = loadBitmap(R.drawable.cat_idle_02);
		catIdleBitmaps[2] = loadBitmap(R.drawable.cat_idle_03);
		catIdleBitmaps[3] = loadBitmap(R.drawable.cat_idle_04);
		catIdleBitmaps[4] = loadBitmap(R.drawable.cat_idle_05);
		catIdleBitmaps[5] = loadBitmap(R.drawable.cat_idle_06);
		catIdleBitmaps[6] = loadBitmap(R.drawable.cat_idle_07);
		catIdleBitmaps[7] = loadBitmap(R.drawable.cat_idle_08);
		catIdleBitmaps[8] = loadBitmap(R.drawable.cat_idle_09);
		catIdleBitmaps[9] = loadBitmap(R.drawable.cat_idle_10);
		
		catJumpBitmaps[0] = loadBitmap(R.drawable.cat_jump_01);
		catJumpBitmaps[1] = loadBitmap(R.drawable.cat_jump_02);
		catJumpBitmaps[2] = loadBitmap(R.drawable.cat_jump_03);
		catJumpBitmaps[3] = loadBitmap(R.drawable.cat_jump_04);
		catJumpBitmaps[4] = loadBitmap(R.drawable.cat_jump_05);
		catJumpBitmaps[5] = loadBitmap(R.drawable.cat_jump_06);
		catJumpBitmaps[6] = loadBitmap(R.drawable.cat_jump_07);
		catJumpBitmaps[7] = loadBitmap(R.drawable.cat_jump_08);
		catJumpBitmaps[8] = loadBitmap(R.drawable.cat_jump_09);
		catJumpBitmaps[9] = loadBitmap(R.drawable.cat_jump_10);
		catJumpBitmaps[10] = loadBitmap(R.drawable.cat_jump_11);
		catJumpBitmaps[11] = loadBitmap(R.drawable.cat_jump_12);
		catJumpBitmaps[12] = loadBitmap(R.drawable.cat_jump_13);
		catJumpBitmaps[13] = loadBitmap(R.drawable.cat_jump_14);
		
		catLeftBitmaps[0] = loadBitmap(R.drawable.cat_left_01);
		catLeftBitmaps[1] = loadBitmap(R.drawable.cat_left_02);
		catLeftBitmaps[2] = loadBitmap(R.drawable.cat_left_03);
		catLeftBitmaps[3] = loadBitmap(R.drawable.cat_left_04);
		catLeftBitmaps[4] = loadBitmap(R.drawable.cat_left_05);
		catLeftBitmaps[5] = loadBitmap(R.drawable.cat_left_06);
		catLeftBitmaps[6] = loadBitmap(R.drawable.cat_left_07);
		catLeftBitmaps[7] = loadBitmap(R.drawable.cat_left_08);
		catLeftBitmaps[8] = loadBitmap(R.drawable.cat_left_09);
		catLeftBitmaps[9] = loadBitmap(R.drawable.cat_left_10);
		catLeftBitmaps[10] = loadBitmap(R.drawable.cat_left_11);
		catLeftBitmaps[11] = loadBitmap(R.drawable.cat_left_12);
		catLeftBitmaps[12] = loadBitmap(R.drawable.cat_left_13);
		catLeftBitmaps[13] = loadBitmap(R.drawable.cat_left_14);
		
		catRightBitmaps[0] = loadBitmap(R.drawable.cat_right_01);
		catRightBitmaps[1] = loadBitmap(R.drawable.cat_right_02);
		catRightBitmaps[2] = loadBitmap(R.drawable.cat_right_03);
		catRightBitmaps[3] = loadBitmap(R.drawable.cat_right_04);
		catRightBitmaps[4] = loadBitmap(R.drawable.cat_right_05);
		catRightBitmaps[5] = loadBitmap(R.drawable.cat_right_06);
		catRightBitmaps[6] = loadBitmap(R.drawable.cat_right_07);
		catRightBitmaps[7] = loadBitmap(R.drawable.cat_right_08);
		catRightBitmaps[8] = loadBitmap(R.drawable.cat_right_09);
		catRightBitmaps[9] = loadBitmap(R.drawable.cat_right_10);
		catRightBitmaps[10] = loadBitmap(R.drawable.cat_right_11);
		
		reloadBackground();
		reloadCatToy();
		
		bitmapsLoaded = true;
	}

	/**
	 * Rasterises any Drawable at its intrinsic size into a new bitmap of the given format. A
	 * drawable with no intrinsic size reports -1, which createBitmap rejects.
	 */
	public static Bitmap loadBitmap(Drawable sprite, Bitmap.Config bitmapConfig)
	{
        final int  w = sprite.getIntrinsicWidth();
        final int  h = sprite.getIntrinsicHeight();

        // Create an empty bitmap and draw the sprite into it.
        final Bitmap  bm = Bitmap.createBitmap(w, h, bitmapConfig);
        final Canvas  cv = new Canvas(bm);

        sprite.setBounds(0, 0, w, h);
        sprite.draw(cv);

        return bm;
	}
	
	public static Bitmap loadBitmap(int resId, Bitmap.Config bitmapConfig)
	{
		Bitmap bitmapOut;
		
		// Large screens decode the resource directly with the shared options, so their pixel
		// format comes from options.inPreferredConfig and bitmapConfig is not used. Other screens
		// draw the resource Drawable, which the platform has already scaled for density, into a
		// bitmap of bitmapConfig.
		if (isXoomSize())
		{
			bitmapOut = BitmapFactory.decodeResource(resources, resId, options);
		} else 
		{
			Drawable sprite = resources.getDrawable(resId);
			final int  w = sprite.getIntrinsicWidth();
			final int  h = sprite.getIntrinsicHeight();

			final Bitmap  bm = Bitmap.createBitmap(w, h, bitmapConfig);
			final Canvas  cv = new Canvas(bm);
			
			sprite.setBounds(0, 0, w, h);
			sprite.draw(cv);
			
			bitmapOut = bm;
		}
		
		return bitmapOut;
	}
	
	public static Bitmap loadBitmap(Drawable sprite)
	{
		return loadBitmap(sprite, BITMAP_CONFIG_LOW);
	}
	
	public static Bitmap loadBitmap(int resId)
	{
		return loadBitmap(resId, BITMAP_CONFIG_LOW);
	}
	
	/**
	 * Recycles the current toy frames, then loads three new ones chosen by the toy preference and,
	 * for the laser, by its colour. A toy or colour value outside the listed cases leaves all
	 * three slots null.
	 */
	public void reloadCatToy()
	{
		for (int i = 0; i < catToyBitmaps.length; i++)
		{
			if (catToyBitmaps[i] != null)
			{
				catToyBitmaps[i].recycle();
				catToyBitmaps[i] = null;
				System.gc();
			}
		}
		
		switch (Prefs.getCatToy(context))
		{
			case ISprite.LASER:
			{
				switch (Prefs.getLaserColor(context))
				{
					case ISprite.RED:
					{
						catToyBitmaps[0] = loadBitmap(R.drawable.laser_01);
						catToyBitmaps[1] = loadBitmap(R.drawable.laser_02);
						catToyBitmaps[2] = loadBitmap(R.drawable.laser_03);
					}
					break;
					
					case ISprite.GREEN:
					{
						catToyBitmaps[0] = loadBitmap(R.drawable.laser_green_01);
						catToyBitmaps[1] = loadBitmap(R.drawable.laser_green_02);
						catToyBitmaps[2] = loadBitmap(R.drawable.laser_green_03);
					}
					break;
					
					case ISprite.BLUE:
					{
						catToyBitmaps[0] = loadBitmap(R.drawable.laser_blue_01);
						catToyBitmaps[1] = loadBitmap(R.drawable.laser_blue_02);
						catToyBitmaps[2] = loadBitmap(R.drawable.laser_blue_03);
					}
					break;
				}
			}
			break;
		
			case ISprite.FEATHER:
			{
				catToyBitmaps[0] = loadBitmap(R.drawable.feather_toy_01);
				catToyBitmaps[1] = loadBitmap(R.drawable.feather_toy_02);
				catToyBitmaps[2] = loadBitmap(R.drawable.feather_toy_03);
			}
			break;
			
			case ISprite.MOUSE:
			{
				catToyBitmaps[0] = loadBitmap(R.drawable.mouse_toy_01);
				catToyBitmaps[1] = loadBitmap(R.drawable.mouse_toy_02);
				catToyBitmaps[2] = loadBitmap(R.drawable.mouse_toy_03);
			}
			break;
		}
	}
	
	/**
	 * Recycles the old background and draws the chosen one in RGB_565, which stores no alpha
	 * channel. A preference value other than 0, 1 or 2 leaves backgroundBitmap null.
	 */
	public void reloadBackground()
	{
		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
			System.gc();
		}
		
		switch (Prefs.getBackground(context))
		{
			case 0:
			{
				backgroundBitmap = loadBitmap(resources.getDrawable(R.drawable.bg_01), FAST_BITMAP_CONFIG);
			}
			break;
			
			case 1:
			{
				backgroundBitmap = loadBitmap(resources.getDrawable(R.drawable.bg_02), FAST_BITMAP_CONFIG);
			}
			break;
			
			case 2:
			{
				backgroundBitmap = loadBitmap(resources.getDrawable(R.drawable.bg_03), FAST_BITMAP_CONFIG);
			}
			break;
		}
	}
	
	/**
	 * Clears the flag before recycling so code that checks bitmapsLoaded stops treating the fields
	 * as drawable. It then recycles and nulls each non-null bitmap, so a second call does nothing.
	 */
	public void unloadResources()
	{
		bitmapsLoaded = false;
		
		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		
		for (int i = 0; i < catToyBitmaps.length; i++)
		{
			if (catToyBitmaps[i] != null)
			{
				catToyBitmaps[i].recycle();
				catToyBitmaps[i] = null;
			}
		}
		
		for (int i = 0; i < catIdleBitmaps.length; i++)
		{
			if (catIdleBitmaps[i] != null)
			{
				catIdleBitmaps[i].recycle();
				catIdleBitmaps[i] = null;
			}
		}
		
		for (int i = 0; i < catJumpBitmaps.length; i++)
		{
			if (catJumpBitmaps[i] != null)
			{
				catJumpBitmaps[i].recycle();
				catJumpBitmaps[i] = null;
			}
		}
		
		for (int i = 0; i < catLeftBitmaps.length; i++)
		{
			if (catLeftBitmaps[i] != null)
			{
				catLeftBitmaps[i].recycle();
				catLeftBitmaps[i] = null;
			}
		}
		
		for (int i = 0; i < catRightBitmaps.length; i++)
		{
			if (catRightBitmaps[i] != null)
			{
				catRightBitmaps[i].recycle();
				catRightBitmaps[i] = null;
			}
		}
		
		if (catBlinkBitmap != null)
		{
			catBlinkBitmap.recycle();
			catBlinkBitmap = null;
		}
		
		System.gc();
	}
}
