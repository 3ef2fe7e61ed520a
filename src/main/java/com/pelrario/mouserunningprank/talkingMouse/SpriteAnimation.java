/*
 * Animates a sprite sheet. The constructor sizes the destination rectangle to the bounds width at
 * the first frame's aspect ratio and centers it in the bounds. Each draw call paints the current
 * source frame into that rectangle, rotated about its center, and then steps the frame index.
 * Frames either loop or, with ping-pong on, run forward and back. The destination rectangle is
 * handed to callers through getSpriteRect.
 */
package com.pelrario.mouserunningprank.talkingMouse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.List;

public class SpriteAnimation {

    private RectF bounds;
    private int frameIndex;
    private List<Rect> frames;
    private PointF offset = new PointF();
    public int speed;
    float scale = 1.0f;
    private boolean pingPong;
    private boolean reversing;
    private float rotation;
    private final int direction;
    private RectF spriteRect;

    /**
     * Throws IndexOutOfBoundsException if frames is empty, since the starting size is read from
     * the first frame.
     */
    public SpriteAnimation(List<Rect> frames, float width, float height, int direction, boolean pingPong) {
        this.direction = direction;
        bounds = new RectF(0, 0, width, height );
        this.frames = frames;
        this.pingPong = pingPong;
        spriteRect = new RectF(0, 0, scale * frames.get(0).width(), scale * frames.get(0).height());
        setupLayout ();
        initState ();
        initRender ();
    }

    private void initState () {
    }

    private void initRender () {

    }

    private void setupLayout () {
        speed = SpriteHelper.randomQuadrant();
        layoutSprite();
        Log.e("rect", spriteRect.toString());
    }

    /**
     * Every direction case gives the full bounds width. For a 100x50 frame in 400x800 bounds, the
     * ratio 0.5 gives a 400x200 rect. With the rect at the origin its center is (200,100), so
     * offsetTo(0, 300) moves its center to the bounds center (200,400).
     */
    private void layoutSprite() {
        float spriteWidth;
        switch (direction) {
            case 0:
                spriteWidth = 1.0f * bounds.width();
                break;
            case 2:
                spriteWidth = bounds.width();
                break;
            case 1:
                spriteWidth = 1.0f * bounds.width();
                break;
            default:
                spriteWidth = 1.0f * bounds.width();
        }
        float ratio = spriteRect.height() / spriteRect.width();
        spriteRect.set(0, 0, scale * spriteWidth, scale * spriteWidth * ratio);

        float xOffset = bounds.centerX () - spriteRect.centerX ();
        float yOffset = bounds.centerY () - spriteRect.centerY ();

        spriteRect.offsetTo ( xOffset, yOffset );
    }

    private void advanceFrame () {
        spriteRect.offset(offset.x, offset.y);
        // A single frame has nothing to bounce between, so it just repeats.
        if ( pingPong && frames.size() > 1 ) {
            if (reversing) {
                // Stepping back past the first frame takes the index to -1, and raising it twice
                // gives 1. With four frames the order is 0,1,2,3,2,1,0,1,2,3, and frame 0 is not
                // repeated.
                if (--frameIndex < 0) {
                    reversing = false;
                    frameIndex++;
                    frameIndex++;
                }
            } else {
                // On reaching the end the index is lowered twice, so the last frame is not
                // repeated.
                if (++frameIndex == frames.size()) {
                    frameIndex--;
                    frameIndex--;
                    reversing = true;
                }
            }
        } else {
            if (++frameIndex == frames.size())
                frameIndex = 0;
        }
    }
    /**
     * Returns the live rectangle, not a copy, so a caller that changes it moves or resizes the
     * drawn sprite.
     */
    public RectF getSpriteRect () {
        return spriteRect;
    }
    /**
     * save and restore keep the rotation from reaching later drawing on the same canvas. The frame
     * advances after drawing, so the first call shows frame 0.
     */
    public void draw ( Canvas canvas, Bitmap spriteBitmap) {
        //   Draw the sprites image of current frame at sprite position...
        canvas.save();
        canvas.rotate(rotation, spriteRect.centerX(), spriteRect.centerY());

        Rect srcRect = frames.get(frameIndex);

        canvas.drawBitmap(spriteBitmap, srcRect, spriteRect, null);
        canvas.restore();
        // Advance animation
        advanceFrame();

    }


    public float getRotation() {
        return rotation;
    }
}
