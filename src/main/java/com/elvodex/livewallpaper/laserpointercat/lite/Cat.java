/*
 * Animates the cat sprite as a state machine keyed by the animation field. onTouch picks a jump or
 * walk from where the touch falls relative to the cat, and only while the cat is in NONE. draw
 * paints the current frame and then calls update, which advances index, moves the cat on certain
 * frames and calls onAnimationEnd once the frames run out. onAnimationEnd returns the cat to NONE
 * and schedules startIdleAnimationRunnable, which randomly starts an idle or a blink animation.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class Cat extends Sprite {
	
	Matrix matrix = new Matrix();
	Handler handler = new Handler();	
	int animation = NONE;
	int index = 0;
	float scaleForImages;
	/**
	 * Net sideways steps: a completed LEFT or JUMP_LEFT subtracts one and a RIGHT or JUMP_RIGHT
	 * adds one; onTouch swaps in IDLE for any move past maxPositionOffset (3).
	 */
	int xPositionOffset = 0;
	int maxPositionOffset;
	int jumpRightCounter = 0;
	
	public Cat(Context pContext, ResourceManager pRM, Random pGen) {
		super(pContext, pRM, pGen);
		
		this.width = rm.catIdleBitmaps[0].getWidth();
		this.height = rm.catJumpBitmaps[0].getHeight();
		
		// The first idle or blink is scheduled 3 seconds after construction.
		handler.postDelayed(startIdleAnimationRunnable, 3000);
		
		maxPositionOffset = 3;
		
		scaleForImages =  pContext.getResources().getDisplayMetrics().density;
		
		// Vertical shift for non-jump frames, 86.66 dp converted to pixels through the display
		// density; jump frames are drawn without it.
		yOffset = (86.66f * scaleForImages);
	}	
	
	@Override
	public void draw(Canvas c, float xOffset) {
		this.xOffset = xOffset;
		
		switch(animation){
		case NONE:
			matrix.setTranslate(left + xOffset, top + yOffset);
			c.drawBitmap(rm.catIdleBitmaps[0], matrix,  null);
			break;
		case BLINK:
			matrix.setTranslate(left + xOffset, top + yOffset);
			c.drawBitmap(rm.catBlinkBitmap, matrix,  null);
			break;
		case IDLE:
			matrix.setTranslate(left + xOffset, top + yOffset);
			c.drawBitmap(rm.catIdleBitmaps[index], matrix,  null);
			break;
		case JUMP:
		case JUMP_HIGHER:
		case JUMP_LEFT:
		case JUMP_RIGHT:
			// Jump frames are rotated about the sprite's centre by rotation, which update sets for
			// sideways jumps.
			matrix.setTranslate(left + xOffset, top);
			matrix.postRotate(rotation, getCenterX(), getCenterY());
			c.drawBitmap(rm.catJumpBitmaps[index], matrix,  null);
			break;
		case LEFT:
			matrix.setTranslate(left + xOffset, top + yOffset);
			c.drawBitmap(rm.catLeftBitmaps[index], matrix,  null);
			break;
		case RIGHT:
			matrix.setTranslate(left + xOffset, top + yOffset);
			c.drawBitmap(rm.catRightBitmaps[index], matrix,  null);
			break;
		}
		// Frames advance after drawing, so each draw call shows exactly one frame and animation
		// speed follows the draw rate.
		update(xOffset);
	}	

	@Override
	public void update(float xOffset) {
		switch(animation){
		case BLINK:
			// A blink lasts a single frame.
			onAnimationEnd(null);
			break;
		case IDLE:
			index++;
			
			if(index >=  rm.catIdleBitmaps.length)
				onAnimationEnd(null);
			break;
		case JUMP:
			rotation = 0;
			index++;
			
			if(index >=  rm.catJumpBitmaps.length)
				onAnimationEnd(null);
			break;
		case LEFT:
			index++;
			// Only frames 8 to 10 move the cat, by 25 scaled pixels each, e.g. 75 pixels in total
			// at scale 1; RIGHT below uses frames 6 to 8.
			if(index == 8 || index == 9||index == 10){
				left -= 25 * rm.scale;
			}
			if(index >=  rm.catLeftBitmaps.length){
				xPositionOffset--;
				onAnimationEnd(null);
			}
			break;
		case RIGHT:
			index++;
			if(index == 6 || index == 7||index == 8){
				left += 25 * rm.scale;
			}
			if(index >=  rm.catRightBitmaps.length){
				xPositionOffset++;
				onAnimationEnd(null);
			}
			break;
		case JUMP_HIGHER:
			rotation = 0;
			index++;
			// The end check runs before the height changes: frames 6 to 8 raise the cat and frames
			// 10 to 12 lower it by 25 scaled pixels each, and onAnimationEnd resets index to 0
			// before these checks run on the last frame.
			if(index >=  rm.catJumpBitmaps.length)
				onAnimationEnd(null);
			if(index == 6 || index == 7 || index == 8){
				top -= 25 * rm.scale;
			}
			if(index == 10 || index == 11 || index == 12){
				top += 25 * rm.scale;
			}
			break;
		case JUMP_LEFT:
			index++;
			// Frames 6 to 10 shift the cat 15 scaled pixels and tilt it -15 degrees, while every
			// other frame is drawn upright.
			if(index == 6 || index == 7 || index == 8 ||index == 9 ||index == 10){
				left -= 15 * rm.scale;
				rotation = -15;
			}
			else{
				rotation = 0;
			}
			if(index >=  rm.catJumpBitmaps.length){
				xPositionOffset--;
				onAnimationEnd(null);
			}
			break;
		case JUMP_RIGHT:
			index++;
			if(index == 6 || index == 7 || index == 8 ||index == 9 ||index == 10){
				left += 15 * rm.scale;
				rotation = 15;
			}
			else{
				rotation = 0;
			}
			if(index >=  rm.catJumpBitmaps.length){
				xPositionOffset++;
				onAnimationEnd(null);
			}
			break;
		}
	}
	
	@Override
	public void resetPosition(float pX, float pY) {
		super.resetPosition(pX, pY);
		
		// Centres the cat horizontally on the background shifted by pX and places it 210 scaled
		// pixels down plus pY; the step count is cleared because the cat is back at centre.
		left = ((rm.backgroundBitmap.getWidth() / 2) + pX) - (width / 2) ;
		top = 210 * rm.scale + pY;
		xPositionOffset = 0;

		maxPositionOffset = 3;
	}

	public void onTouch(MotionEvent event) {
		if(animation == NONE){
			// Touch regions are tested in order. In the upper half, more than 50 dp left or right
			// of the cat's centre jumps sideways; otherwise the upper quarter jumps higher and the
			// rest of the upper half jumps in place. In the lower half, beyond 50 dp walks
			// sideways. Anything near the centre plays IDLE.
			if(event.getY() < ResourceManager.screenHeight / 2 && event.getX() < (left + xOffset + (width / 2)) - (50 * scaleForImages)){
				handler.removeCallbacks(startIdleAnimationRunnable);
				if(xPositionOffset > -maxPositionOffset)
					animation = JUMP_LEFT;
				else
					animation = IDLE;		
			}else if(event.getY() < ResourceManager.screenHeight / 2 && event.getX() >= (left + xOffset + (width / 2)) + (50 * scaleForImages)){
				handler.removeCallbacks(startIdleAnimationRunnable);
				if(xPositionOffset < maxPositionOffset)
					animation = JUMP_RIGHT;
				else
					animation = IDLE;
			}		
			else if(event.getY() < ResourceManager.screenHeight / 4){
				handler.removeCallbacks(startIdleAnimationRunnable);
				animation = JUMP_HIGHER;				
			}
			else if(event.getY() < ResourceManager.screenHeight / 2){
				handler.removeCallbacks(startIdleAnimationRunnable);
				animation = JUMP;
			}
			else if(event.getX() < (left + xOffset + (width / 2)) - (50 * scaleForImages)){
				handler.removeCallbacks(startIdleAnimationRunnable);
				if(xPositionOffset > -maxPositionOffset)
					animation = LEFT;
				else
					animation = IDLE;				
			}
			else if(event.getX() >= (left + xOffset + (width / 2)) + (50 * scaleForImages)){
				handler.removeCallbacks(startIdleAnimationRunnable);
				if(xPositionOffset < maxPositionOffset)
					animation = RIGHT;
				else
					animation = IDLE;				
			}
			else{
				handler.removeCallbacks(startIdleAnimationRunnable);
				animation = IDLE;
			}
		}
	}	

	@Override
	public void onAnimationEnd(Animation pAnimation) {
		animation = NONE;
		index = 0;
		handler.removeCallbacks(startIdleAnimationRunnable);
		// The next idle or blink starts after a random 1000 to 2999 ms; any pending post is
		// removed first so only one stays queued.
		handler.postDelayed(startIdleAnimationRunnable, gen.nextInt(2000)+1000);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	public Runnable startIdleAnimationRunnable = new Runnable() {
		@Override
		public void run() {
			// Does nothing if a touch animation is already running.
			if(animation == NONE){
				// gen.nextInt() can be negative, so the remainder is 0, 1 or -1; only 0 picks IDLE
				// and anything else picks BLINK.
				if(gen.nextInt()%2 == 0){
					animation = IDLE;
					index = 0;
				}
				else{
					animation = BLINK;
					index = 0;
				}
			}
		}
	};
}
