/*
 * Static sprite helpers: a random quadrant number from 0 to 3, and removal of a sprite that has
 * left a clip rectangle, using shared scratch Matrix and RectF objects.
 */
package com.pelrario.mouserunningprank.talkingMouse;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.List;
import java.util.Random;

public class SpriteHelper 
{
	private static Matrix tempMatrix = new Matrix();
	private static RectF tempRect = new RectF();

	public static int randomQuadrant() 
	{
		Random rGen = new Random();
		return rGen.nextInt(4);
	}
	
	public static boolean removeOffscreen(RectF clip, List<SpriteAnimation> sprites) 
	{
		boolean removed = false;

		for (int t = 0; t < sprites.size(); t++) 
		{
			// The sprite rectangle is rotated about its own centre, and mapRect stores the
			// axis-aligned box around the result, so a tilted sprite stays while any corner
			// touches the clip.
			tempMatrix.reset();
			tempMatrix.postRotate(sprites.get(t).getRotation(), 
						sprites.get(t).getSpriteRect().centerX(), 
						sprites.get(t).getSpriteRect().centerY());

			tempMatrix.mapRect(tempRect, sprites.get(t).getSpriteRect());

			// At most one sprite is removed per call; breaking right after remove means the
			// shifted indices are never walked.
			if (!tempRect.intersects(clip.left, clip.top, clip.right, clip.bottom)) {
				sprites.remove(t);
				removed = true;

				break;
			}
		}

		return removed;
	}	
}
