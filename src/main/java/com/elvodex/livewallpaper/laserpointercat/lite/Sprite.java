/*
 * Holds the position, size, rotation and scroll offset that its subclasses draw with, together
 * with the context, resources and random generator each one uses.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import android.content.Context;

import java.util.Random;

/**
 * Base of every drawn object: its place and size on the wallpaper, and the shared resources and
 * random generator it draws from.
 */
public abstract class Sprite implements ISprite {

	protected Context context;
	protected ResourceManager rm;
	protected Random gen;
	
	float left;
	float top;
	int width;
	int height;
	float rotation;
	// The scroll offset of the last draw; xOffset and yOffset are added where the sprite is drawn.
	float xOffset;
	float yOffset;
	
	public Sprite(Context pContext, ResourceManager pRM, Random pGen) {
		context = pContext;
		rm = pRM;
		gen = pGen;
	}
	
	@Override
	public void resetPosition(float pX, float pY) {
		left = pX;
		top = pY;
	}
	
	/**
	 * Horizontal centre on screen, scroll offset included.
	 */
	public float getCenterX() {
		// Dividing by 2f keeps half an odd width exact: a width of 75 gives 37.5, not 37.
		return left + xOffset + width / 2f;
	}
	
	public float getCenterY() {
		// yOffset is not added here, unlike xOffset in getCenterX.
		return top + height / 2f;
	}
}
