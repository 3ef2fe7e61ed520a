/*
 * Cuts a sprite-sheet resource into a grid of frame rectangles and keeps a list of SpriteAnimation
 * objects that all draw from that one bitmap. setup must run before draw, since it sets the
 * bounds, decodes the sheet and spawns the first sprite. Each draw first removes at most one
 * sprite whose rotated box has left the bounds and spawns a replacement, then draws every sprite
 * in list order. release empties both lists and recycles the bitmap.
 */
package com.pelrario.mouserunningprank.talkingMouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class AnimationRenderer 
{
	private Bitmap sheet;
	private RectF bounds;
	private Context context;
	private boolean loop;

	private List<Rect> frameRects = new ArrayList<Rect>();
	private List<SpriteAnimation> sprites = new ArrayList<SpriteAnimation>();
	
	private Handler handler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			return true;
		}
	});

	/**
	 * Frames are added row by row, so frame index = row * columns + column. Cell size stays a
	 * float and each edge is truncated: a 1000-pixel sheet with 3 columns gives cells of 333.33,
	 * so the middle frame spans x 333 to 666.
	 */
	private void splitSheet(Context context, int resId, int columns, int rows) 
	{
		sheet = BitmapFactory.decodeResource(context.getResources(), resId);

		float width = sheet.getWidth();
		float height = sheet.getHeight();

		float cellWidth = width / columns;
		float cellHeight = height / rows;

		for (int yPos = 0; yPos < rows; yPos++) 
		{
			for (int xPos = 0; xPos < columns; xPos++) 
			{
				Rect frame = new Rect((int) (xPos * cellWidth),
						(int) (yPos * cellHeight),
						(int) (xPos * cellWidth + cellWidth),
						(int) (yPos * cellHeight + cellHeight));

				frameRects.add(frame);
			}
		}
	}

	private void updateSprites() 
	{
		recycleSprites();
	}
	
	private void spawnSprite() 
	{
		// Every sprite gets the same shared frame list and the full width and height of the
		// bounds.
		SpriteAnimation sprite = new SpriteAnimation(frameRects, bounds.width(), bounds.height(), 0, this.loop);
			
		sprites.add(sprite);

		handler.sendEmptyMessageDelayed(0, 1000);
	}

	public void recycleSprites() 
	{
		// A new sprite is spawned only after one is removed, so once sprites start leaving, the
		// count stays as it was.
		if (SpriteHelper.removeOffscreen(bounds, sprites)) 
		{
			spawnSprite();
		}			
	}
	
	public void setup(Context context, int resId, int w, int h, int columns, int rows, boolean loop)
	{
		this.context = context;
		this.loop = loop;
		bounds = new RectF(0.0F, 0.0F, w, h);
		
		splitSheet(context, resId, columns, rows);
		
		spawnSprite();
	}
	
	public void draw(Canvas canvas) 
	{
		updateSprites();

		for (int t = 0; t < sprites.size(); t++)
		{
			sprites.get(t).draw(canvas, sheet);
		}
	}
	
	public void release()
	{
		if(sprites != null)
			sprites.clear();
		
		if(frameRects != null)
			frameRects.clear();
		
		if (sheet != null && !sheet.isRecycled()) 
		{	
			sheet.recycle();	
		}

		System.gc();
	}
}
