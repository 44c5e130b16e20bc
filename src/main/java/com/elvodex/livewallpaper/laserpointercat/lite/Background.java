package com.elvodex.livewallpaper.laserpointercat.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.animation.Animation;

import java.util.Random;

/**
 * Static backdrop: only its position matters, and draw shifts it by xOffset.
 */
public class Background extends Sprite {

	public Background(Context pContext, ResourceManager pRM, Random pGen) {
		super(pContext, pRM, pGen);

		//Set width and height of object based on background
		this.width = rm.backgroundBitmap.getWidth();
		this.height = rm.backgroundBitmap.getHeight();		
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
		//Draw background move based on the offset.
		c.drawBitmap(rm.backgroundBitmap, left + xOffset, top, null);
		
		//No updates to background needed at this point
		update(xOffset);
	}

	@Override
	public void update(float xOffset) {
	}

	@Override
	public void resetPosition(float pX, float pY) {
		if(rm.orientation == Surface.ROTATION_0) {
			left = 0;
			// Centers the bitmap vertically. A 1000-pixel-high image on an 800-pixel screen gives
			// top = -100.
			top = -(rm.backgroundBitmap.getHeight() - ResourceManager.screenHeight) / 2;
		} else {
			left = 0;
			top = -(rm.backgroundBitmap.getHeight() - ResourceManager.screenHeight) / 2;
		}
	}
}
