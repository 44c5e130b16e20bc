package com.elvodex.livewallpaper.laserpointercat.lite;

import android.graphics.Canvas;
import android.view.animation.Animation;

/**
 * The Interface ISprite.
 */
public interface ISprite extends Animation.AnimationListener {
	
	/**
	 * Draw the sprite.
	 * 
	 * @param c the Canvas to draw on
	 * @param xOffset the horizontal offset
	 */
	public void draw(Canvas c, float xOffset);
	
	/**
	 * Update the sprite.
	 * 
	 * @param pXOffset
	 */
	public void update(float pXOffset);
	
	/**
	 * 
	 * @param pX
	 * @param pY
	 */
	public void resetPosition(float pX, float pY);
	
	/**
	 * Animation types, colors and mouse types reuse the same small integers. A value means nothing
	 * without knowing its group.
	 */
	public static final int NONE = 0;
	
	//Animation Types
	public static final int BLINK = 1;
	public static final int IDLE = 2;
	public static final int JUMP = 3;
	public static final int LEFT = 4;
	public static final int RIGHT = 5;
	public static final int JUMP_HIGHER = 6;
	public static final int JUMP_LEFT = 7;
	public static final int JUMP_RIGHT = 8;
	
	//Laser Colors
	public static final int RED = 0;
	public static final int GREEN = 1;
	public static final int BLUE = 2;
	
	//Mouse Types
	public static final int LASER = 0;
	public static final int FEATHER = 1;
	public static final int MOUSE = 2;
	
}
