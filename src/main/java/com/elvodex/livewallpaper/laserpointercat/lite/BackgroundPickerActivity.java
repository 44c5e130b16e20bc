/*
 * Lets the user pick one of three wallpaper backgrounds from a horizontal Gallery of thumbnails,
 * with a large preview shown above it. Selecting or tapping a thumbnail updates both the preview
 * and mCurrentBg. The select button saves that index as the "background" int in the default shared
 * preferences, then closes the activity. The adapter serves thumbnails straight from mImageIds and
 * sizes each one from the screen height measured in onCreate.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

public class BackgroundPickerActivity extends Activity {

	// Index of the selected background, 0 by default
	int mCurrentBg = 0;
	/**
	 * Screen size in pixels, filled by setScreenDimensions before the adapter is attached; getView
	 * uses only the height.
	 */
	int mScreenWidth = 0;
	int mScreenHeight = 0;
	
	//Fields for main objects
	Gallery	mGallery;
	ImageView mImageView;
	Button mButton;
	
	//Share preferences for key storage.
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;
	
	/**
	 * Thumbnail ids in Gallery order; a Gallery position is used directly as an index here and is
	 * also the value saved under "background".
	 */
	Integer[] mImageIds = {
			R.drawable.bg_01_thumb,
			R.drawable.bg_02_thumb,
			R.drawable.bg_03_thumb
		};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set view to gallery
		setContentView(R.layout.gallery_layout);
		
		//Set screen width and height
		setScreenDimensions();
		
		//Load shared preferences from previous run.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A single editor is kept for the activity's lifetime, and the click handler commits
		// through it.
		mEditor = mPrefs.edit();
		
		mGallery = (Gallery) findViewById(R.id.gallery);
		mImageView = (ImageView)findViewById(R.id.image_view);
		mButton = (Button)findViewById(R.id.button_select);
		
		
		//Set up the button to save the shared preferences of the 
		//current background.
		mButton.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// Saves the index of whichever thumbnail was last selected or clicked; with no
				// interaction it stays at 0.
				mEditor.putInt("background", mCurrentBg);
				mEditor.commit();
				finish();
			}
		});
		
	    // The preview starts on the first background, matching the default mCurrentBg of 0.
	    mImageView.setImageResource(mImageIds[0]);
	    
	    
		// The adapter reads mScreenHeight, so setScreenDimensions must run before this.
		mGallery.setAdapter(new AddImgAdp(this.getApplicationContext()));
		
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
		
				//Update the current image based off the selection of a new background
				mImageView.setImageResource(mImageIds[position]);
				// The position is also the index into mImageIds.
				mCurrentBg = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
				//Do nothing
			}
		});

		// Clicks update the same state as selection does, so tapping the item that is already
		// selected still refreshes the preview.
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mImageView.setImageResource(mImageIds[position]);
				mCurrentBg = position;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public class AddImgAdp extends BaseAdapter {

		int GalItemBg;

		public AddImgAdp(Context c) {
			// GalItemBg is the resource id of the first GalleryTheme attribute, or 0 if it is
			// unset, and becomes every item's background.
			TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
			GalItemBg = typArray.getResourceId(0, 0);
			typArray.recycle();
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new ImageView is created on every call, and convertView is not reused.
			ImageView imgView = new ImageView(getApplicationContext());
			imgView.setImageResource(mImageIds[position]);

			// Each thumbnail is a square sized at 23% of the screen height and stretched with
			// FIT_XY, e.g. 184 by 184 pixels on an 800-pixel-high display.
			imgView.setLayoutParams(new Gallery.LayoutParams((int)(mScreenHeight * 0.23f), (int)(mScreenHeight * 0.23f)));
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setBackgroundResource(GalItemBg);
			
			return imgView;
		}
	}
	
	private void setScreenDimensions() {
		//Get screen dimensions
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}
}
