package com.elvodex.livewallpaper.laserpointercat.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

/**
 * A toy drawn under the finger. It animates while touched and stays visible 500 ms after release.
 */
public class CatToy extends Sprite {

	Handler handler = new Handler();
	boolean drawToy = false;
	int index = 0;
	
	public CatToy(Context pContext, ResourceManager pRM, Random pGen) {
		super(pContext, pRM, pGen);

		//Set width and height of object based on the toy image
		this.width = rm.catToyBitmaps[0].getWidth();
		this.height = rm.catToyBitmaps[0].getHeight();		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void draw(Canvas c, float xOffset) {
		//do actual drawing here
		
		if(drawToy){
			// Drawn at raw touch coordinates without xOffset, so it stays under the finger while
			// the wallpaper scrolls.
			c.drawBitmap(rm.catToyBitmaps[index], left, top, null);	
			update(xOffset);
		}
	}

	@Override
	public void update(float xOffset) {
		
		index++;
		// The frames loop until the toy is hidden.
		if(index >= rm.catToyBitmaps.length)
			index = 0;
	}
	
	
	@Override
	public void resetPosition(float pX, float pY) {
		super.resetPosition(pX, pY);
		
		// Size is taken from the first frame only.
		width = rm.catToyBitmaps[0].getWidth();
		height = rm.catToyBitmaps[0].getHeight();	
	}


	public void onTouch(MotionEvent event) {
		 // Get the action that was done on this event.
	    int action = event.getAction();

	    // Figure out the touch position on the screen
	    final float x = event.getX();
	    final float y = event.getY();

	    // Center the toy on the touch position.
	    left = x-(width /2);
	    top = y-(height /2);
	    
	    //Begin animation when the touch goes down, hide it shortly after release.
    	if(action == MotionEvent.ACTION_DOWN){
    		// Cancels a pending hide, so a quick second touch is not hidden by the first release's
    		// timer.
    		handler.removeCallbacks(setDrawFalseRunnable);
    		drawToy = true;
			index = 0;
    	}else if(action == MotionEvent.ACTION_UP){
    		handler.postDelayed(setDrawFalseRunnable, 500);
    	}
	}
	
	Runnable setDrawFalseRunnable = new Runnable() {
		@Override
		public void run() {
			drawToy = false;
		}
	};

}
