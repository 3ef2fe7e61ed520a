/*
 * Animates one sprite from a sheet of frame rectangles, drawing it into a screen rectangle that
 * can move and rotate. The constructor picks a mode, sizes the rectangle from the first frame's
 * aspect ratio, and either centers it (prank) or places it with a velocity and heading from
 * MouseGeometry. Each draw call paints the current frame and then advances both position and
 * frame, either bouncing back and forth through the frames or counting up to a last frame. Once a
 * prank snake is active its paint fades until it is finished, and start() also marks it finished
 * two seconds later through a Handler; SnakeUtils polls isFinished to drop it.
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

import com.pelrario.mouserunningprank.utils.HitListener;

import java.util.List;

public class Snake {
    /**
     * Source rectangles in the bitmap, one per animation frame; frame 0 sets the drawn aspect
     * ratio.
     */
    private List<Rect> frames;
    private RectF rect;
    private RectF bounds;
    private int startX;
    private int startY;
    private float speed;
    private PointF velocity;
    public int mode;
    float scale = 1f;
    private int frameIndex;
    private int startFrame = -1;
    private float angle;
    private boolean prank;
    private boolean game;
    private boolean liveWallpaper;
    private boolean finished;

    private final int sizeIndex;
    private boolean active = false;
    private HitListener listener;
    private Paint paint = new Paint();

    private boolean looping;
    private boolean reversing;
    private int length;

    public Snake(List<Rect> frames, float screenWidth, float screenHeight, int sizeIndex, int length, boolean game, float speed, boolean prank, boolean liveWallpaper, boolean looping) {
        velocity = new PointF();
        this.looping = looping;
        this.liveWallpaper = liveWallpaper;
        this.prank = prank;
        this.speed = speed;
        this.game = game;
        this.length = length;
        this.sizeIndex = sizeIndex;
        bounds = new RectF(0, 0, screenWidth, screenHeight);
        // The frame that start() rewinds to is the length given here, not frame 0.
        startFrame = length;

        this.frames = frames;

        // The rectangle must exist before initPosition runs, because computeSize takes its aspect
        // ratio from these frame-sized dimensions.
        float width = scale * this.frames.get(0).width();
        float height = scale * this.frames.get(0).height();
        rect = new RectF(0, 0, width, height);
        initPosition();
        prepare();
        reset();

    }

    private void prepare() {

    }

    private void reset() {

    }

    private void initPosition() {
        Log.v("KM", "isGame= "+game+", isLWP= "+liveWallpaper+", isPrank= "+prank);
        // In game mode, sizeIndex 10 gets mode 1 and other sizes get mode 0; every other case gets
        // mode 3.
        if (game) {

            if (sizeIndex==10) {
                mode = SnakeUtils.getGameMode();
            }
            else {
                mode = SnakeUtils.getNormalMode();
            }
        } else if (liveWallpaper){
            mode = SnakeUtils.getIdleMode();
        } else {
            mode = SnakeUtils.getIdleMode();

        }

        computeSize();

        if (prank) {
            // Right after computeSize the rect sits at the origin, so this puts its center on the
            // screen center. For example, a 1080-wide screen and a 1080-wide rect give left = 540
            // - 540 = 0.
            rect.offsetTo(bounds.centerX() - rect.centerX(), bounds.centerY() - rect.centerY());
        } else {
            if (sizeIndex==10) {
                rect = SnakeUtils.centerRectAt(rect, startX, startY);
                velocity = MouseGeometry.computeVelocity(mode, speed, rect, bounds);
                // The computed velocity is replaced, so this snake moves straight up by speed
                // pixels each step, since screen y grows downward.
                velocity.x = 0;
                velocity.y = -speed;
            } else {
                rect = MouseGeometry.placeOnSide(rect, mode, bounds);
                velocity = MouseGeometry.computeVelocity(mode, speed, rect, bounds);

                if (liveWallpaper) {
                    // Live wallpaper snakes keep only horizontal motion.
                    velocity.y = 0;
                }
            }

            if (liveWallpaper) {
                angle = 0;
            } else {
                angle = MouseGeometry.angleOf(velocity);
            }
            Log.e("rect", rect.toString());
        }

    }

    /**
     * Width is a fraction of screen height chosen by size index (0 and unknown values 40%, 1 30%,
     * 2 20%, 10 keeps the frame width), or the full screen width for a prank. Height keeps the
     * frame's aspect ratio. For example, a 1080x1920 screen, index 1 and a 200x100 frame give
     * width 576 and height 288.
     */
    private void computeSize() {

        float width;
        switch (sizeIndex) {
            case 0:
                width = bounds.height() * .4f;
                break;
            case 1:
                width = bounds.height() * .3f;
                break;
            case 2:
                width = bounds.height() * .2f;
                break;
            case 10:
                width = rect.width();
                break;
            default:
                width = bounds.height() * .4f;
                break;
        }

        if (prank) {
            width = bounds.width();
        }

        float scaleFactor = rect.height() / rect.width();

        Log.v("KM", "Scale factor = " + scaleFactor + ", mSnakeSizeIndex=" + sizeIndex + ", newWidth=" + width);
        rect.set(0, 0, width * scale, width * scaleFactor * scale);
    }

    /**
     * Called after each draw: moves by velocity first, then steps the frame.
     */
    private void advance() {
        rect.offset(velocity.x, velocity.y);

        if (looping) {
            if (reversing) {
                frameIndex--;
                if (frameIndex < 0) {
                    frameIndex = 0;

                    // A prank snake stays on the first frame while it fades; others play forward
                    // again.
                    if (prank) {
                        active = true;
                        if (listener != null) {
                            listener.onHit(1);
                        }
                    } else {
                        reversing = false;
                    }

                    // For a prank, reversing stays true, so every later step lands here again.
                    // Each time it calls onHit again and cuts alpha by 30 from the default 255
                    // (225, ..., 15); the next step gives -15 and sets finished, nine steps in
                    // all.
                    if (prank && active) {
                        float alpha = paint.getAlpha() - 30;
                        if (alpha >= 0) {
                            paint.setAlpha((int) alpha);
                        }
                        if (alpha < 0) {
                            finished = true;
                        }
                        Log.e("km", "alpha " + alpha);
                    }
                }
            } else {
                frameIndex++;
                // With 4 frames the order runs 0,1,2,3,2,1,0,1 and so on. Stepping past the end
                // goes back two, so the last frame isn't shown twice.
                if (frameIndex == frames.size()) {
                    frameIndex--;
                    frameIndex--;
                    reversing = true;
                }
            }
        } else {
            // Without looping, frames run from 0 to length-1. At the end an inactive snake wraps
            // to 0, while an active one holds the last frame, fading if it is a prank.
            if (frameIndex == length - 1) {
                if (prank) {
                    active = true;
                    if (listener != null) {
                        listener.onHit(1);
                    }
                }

                if (prank && active) {
                    float alpha = paint.getAlpha() - 30;
                    if (alpha >= 0) {
                        paint.setAlpha((int) alpha);
                    }
                    if (alpha < 0) {
                        finished = true;
                    }
                    Log.e("km", "alpha " + alpha);
                }
                if (!active)
                    frameIndex = 0;
            } else {
                frameIndex++;
            }
        }

    }

    public RectF getRect() {
        return rect;
    }

    public void draw(Canvas canvas, Bitmap bitmap) {
        // save/restore keeps the rotation about the rect's center from reaching later drawing on
        // the same canvas. advance runs afterwards, so the frame just shown is the one before the
        // step.
        canvas.save();
        {
            canvas.rotate(angle, rect.centerX(), rect.centerY());
            canvas.drawBitmap(bitmap, frames.get(frameIndex), rect, paint);
        }
        canvas.restore();
        advance();

    }

    public void setListener(HitListener listener) {
        this.listener = listener;
    }

    /**
     * Stops movement, rewinds to startFrame and widens length to the whole sheet. It then posts a
     * message that marks the snake finished two seconds later even if no fade ran; each call posts
     * another message.
     */
    public void start(boolean active) {
        this.active = active;
        velocity.x = 0;
        velocity.y = 0;
        frameIndex = startFrame;
        length = frames.size();
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    private Handler.Callback cb = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            finished = true;

            return true;
        }
    };


    /**
     * Declared after cb because field initializers run in order, so cb is already set here. The
     * Handler binds to the constructing thread's Looper, which that thread must have.
     */
    private Handler handler = new Handler(cb);

    public float getAngle() {
        return angle;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFinished() {
        return finished;
    }

}
