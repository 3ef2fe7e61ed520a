/*
 * A single sprite built from the first three frames of a sheet, placed on given coordinates or on
 * a random screen edge. In autoSpawn mode each draw advances a small state machine: the middle
 * frame, clipped to hitRect, rises from below the sprite area, waits holdMillis through a Handler,
 * sinks back and becomes FINISHED, while a kill fades it out instead. Outside autoSpawn only
 * placement, velocity and angle are computed, and draw renders it without moving. Callers steer it
 * through restart, kill and activate and read it through isIdle, isFinished and isHit.
 */
package com.pelrario.mouserunningprank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class Mouse {

    /**
     * Only ON_HOLD, SPAWNED, COMING, GOING and DEAD have actions; FINISHED is set by moveUp and
     * stays until activate.
     */
    private static final int SPAWNED = 1;
    private static final int COMING = 2;
    private static final int GOING = 3;
    private static final int DEAD = 4;
    private static final int FINISHED = 5;
    private static final int ON_HOLD =6;

    private final int layoutType;
    /**
     * Holds 0 or 1 in autoSpawn mode and 0 to 3 otherwise; MouseGeometry reads it for placement
     * and velocity.
     */
    public int side;
    /**
     * A value of -1 means no target; placement centres on the target when either coordinate
     * differs from -1.
     */
    private int targetY = -1;
    private int targetX = -1;
    private PointF velocity;
    private List<Rect> frames;
    private float size;
    private RectF screenRect;
    private RectF spriteRect;
    private RectF visibleRect;
    private RectF hitRect;
    private float angle;
    private int state = SPAWNED;
    private boolean hit = false;
    private Paint paint = new Paint();
    /**
     * At 1, spriteRect starts at frame 0's pixel size, which sizeMouse uses only for its aspect
     * ratio.
     */
    float scale = 1;
    private long holdMillis;
    private float speed;
    private boolean autoSpawn;
    public Mouse(List<Rect> spriteFrames, int targetX, int targetY, float width, float height,
            int layoutType, float size, long delay, boolean autoSpawn, float speed) {
        this.velocity = new PointF();
        this.size = size;
        this.targetX = targetX;
        this.targetY = targetY;
        this.holdMillis = delay;
        this.speed = speed;
        this.autoSpawn = autoSpawn;
        this.layoutType = layoutType;
        this.screenRect = new RectF(0, 0, width, height);
        this.frames = spriteFrames;
        // spriteRect must hold frame 0's size before placeMouse, because sizeMouse reads its
        // ratio; draw later reads frames 0 to 2, so at least three are needed.
        this.spriteRect = new RectF(0, 0, scale * this.frames.get(0).width(), scale * this.frames.get(0).height());

        placeMouse();
        setUpAnimator();
        setUpCallbacks();
    }

    private void setUpAnimator() {

    }

    private void setUpCallbacks() {

    }

    private void placeMouse() {
        if (autoSpawn) {
            side = MouseGeometry.randomBit();
        } else {
            side = MouseGeometry.randomSide();
        }

        sizeMouse();
        if (targetX != -1 || targetY != -1) {
            // Valid only because sizeMouse just reset the rect to the origin: a 100x50 rect and
            // target (300,400) give left 250, top 375.
            spriteRect.offsetTo(targetX - spriteRect.centerX(), targetY - spriteRect.centerY());
        } else {
            // place values into spriteRect based on size and selected side
            spriteRect = MouseGeometry.placeOnSide(spriteRect, side, screenRect);
        }
        if (!autoSpawn) {
            velocity = MouseGeometry.computeVelocity(side, speed, spriteRect, screenRect);
            angle = MouseGeometry.angleOf(velocity);
        }

        Log.e("rect", spriteRect.toString());
        visibleRect = new RectF(spriteRect);
        // Cuts the bottom fifth off the clip area, e.g. height 50 leaves 40; visibleRect then
        // starts just below spriteRect, so nothing shows until it rises.
        hitRect = new RectF(spriteRect.left, spriteRect.top, spriteRect.right, spriteRect.bottom - spriteRect.height() * .2f);
        visibleRect.offsetTo(spriteRect.left, spriteRect.bottom);
    }

    /**
     * Every layoutType case gives 10% of screen height as the width, e.g. 1920 px gives 192; with
     * a 64x32 frame 0 the ratio 0.5 yields 192x96. autoSpawn uses size directly as the width.
     */
    private void sizeMouse() {
        float spriteSize;
        if (autoSpawn) {
            spriteSize = this.size;
        } else {
            switch (layoutType) {
                case 0:
                    spriteSize = (screenRect.height()*.1f);
                    break;
                case 1:
                    spriteSize = (screenRect.height()*.1f);
                    break;
                case 2:
                    spriteSize = (screenRect.height()*.1f);
                    break;
                default:
                    spriteSize = (screenRect.height()*.1f);     //in case it doesn't match all the values
            }
        }
        float ratio = spriteRect.height() / spriteRect.width();
        if (autoSpawn) {
            spriteRect.set(0, 0, spriteSize, spriteSize * ratio);
        } else {
            spriteRect.set(0, 0, scale * spriteSize, scale * (spriteSize * ratio));
        }
    }

    private void updateState() {
        if (autoSpawn) {
            runStateAction();
        }
    }

    /**
     * COMING passes a negative speed, moving up; GOING passes a positive one, moving down;
     * FINISHED has no case, so it stays still.
     */
    private void runStateAction() {
        switch (state) {
            case ON_HOLD:
                Log.e("lp", "on hold");
                break;
            case SPAWNED:
                Log.e("lp", "on start");
                break;
            case COMING:
                Log.e("lp", "on coming");
                moveUp(-speed);
                break;
            case GOING:
                Log.e("lp", "on going");
                moveUp(speed);
                break;
            case DEAD:
                Log.e("lp", "on dying");
                fadeOut();
                break;
        }
    }

    /**
     * Alpha drops 10 per draw, so from 255 it reaches zero on the 26th draw; then the mouse goes
     * idle, at full alpha and back below, ready for restart.
     */
    private void fadeOut() {
        int alpha = paint.getAlpha();
        alpha -= 10;
        paint.setAlpha(alpha);
        if (alpha <= 0) {
            if (state == DEAD)
                state = SPAWNED;
            paint.setAlpha(255);
            visibleRect.offsetTo(spriteRect.left, spriteRect.bottom);
        }
    }

    public RectF getVisibleRect() {
        return visibleRect;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void shortenDelay(int count) {
        // Shrinks only while above 100, e.g. 150 minus 100 gives 50, after which it stays.
        if (holdMillis > 100)
            holdMillis-=count;
    }

    public void draw(Canvas canvas, Bitmap spriteSheet) {
        updateState();
        // save and restore confine the clip to the middle frame; frame 0 is drawn afterwards,
        // unclipped and on top.
        canvas.save();

        canvas.drawBitmap(spriteSheet, frames.get(2), spriteRect, null);
        canvas.clipRect(hitRect);
        canvas.drawBitmap(spriteSheet, frames.get(1), visibleRect, paint);

        canvas.restore();

        canvas.drawBitmap(spriteSheet, frames.get(0), spriteRect, null);

    }

    public void kill(boolean hit) {
        // The hit flag stays true until restart, which keeps hitMouse from hitting the same mouse
        // twice.
        this.hit = hit;
        velocity.x = 0;
        velocity.y = 0;
        this.state = DEAD;
    }

    public boolean isHit() {
        return hit;
    }

    public void restart() {
        // Works from any state, even mid-run, sending the frame back below and starting it upward
        // again.
        state = COMING;
        hit = false;
        visibleRect.offsetTo(spriteRect.left, spriteRect.bottom);
        paint.setAlpha(255);
    }

    private void moveUp(float speed) {
        if (speed > 0) {
            // The stop tests compare edges after the step, so the frame can overshoot by up to one
            // speed step.
            if (visibleRect.top < spriteRect.bottom) {
                visibleRect.offset(0, speed);
            } else {
                if (state == DEAD) {
                    state = SPAWNED;
                } else {
                    state = FINISHED;
                }

            }
        } else {
            if (visibleRect.top > spriteRect.top) {
                visibleRect.offset(0, speed);
            } else {
                state = ON_HOLD;
                Log.e("lp", "delay " + holdMillis);
                // Posts one delayed message; if kill or restart changes state in the meantime, the
                // message finds no ON_HOLD and does nothing.
                stateHandler.sendEmptyMessageDelayed(0, holdMillis);
            }
        }
    }

    /**
     * Handler(Callback) binds to the constructing thread's Looper, so the mouse must be built on a
     * thread that has one.
     */
    private Handler stateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(state == ON_HOLD){
                Log.e("lp", "handler going ");
                state = GOING;
            }
            return true;
        }
    });

    public boolean isIdle() {
        // hitMouse ignores idle mice; activate and a finished fade both lead here, and only
        // restart leaves it.
        return state == SPAWNED;
    }

    public boolean isFinished() {
        return state == FINISHED;
    }

    public void activate() {
        state = SPAWNED;
    }
}
