/*
 * Static helpers for Mouse and MouseGameManager: random side choice, placement just off an edge, a
 * velocity toward the far side with its matching angle, and list scans for hits and finished mice.
 * Each random helper builds its own Random. The list scans change the first matching Mouse and
 * return at once, so one call affects at most one mouse.
 */
package com.pelrario.mouserunningprank;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;
import java.util.Random;

public class MouseGeometry {
    private static RectF tmpRect = new RectF();
    private static Matrix matrix = new Matrix();

    public static float angleOf(PointF direction) {
        // Scaling by 100 leaves the atan2 angle unchanged, and the result lies in (-180, 180]:
        // velocity (1,0) gives 360-180 = 180, and (0,1) gives 90-180 = -90.
        return (float) angleDegrees(new PointF(direction.x * 100, direction.y * 100)) - 180;
    }

    public static int randomSide() {
        Random r = new Random();
        // Values 0 to 3 match the cases in computeVelocity and placeOnSide.
        return r.nextInt(4);
    }

    /**
     * Aims at a random point on the opposite half of the far edge. Dividing by extent/speed means
     * the run across takes about speed-scaled steps; a screen half below 1 px makes nextInt
     * throw.
     */
    public static PointF computeVelocity(int side, float speed, RectF spriteRect, RectF screenRect) {
        PointF velocity = new PointF();
        Random random = new Random();
        float targetX, targetY;
        switch (side) {
            case 0:
                // Aims at the half opposite the sprite, e.g. width 1080 and sprite centre 800 give
                // a target x in [0, 540).
                targetX = spriteRect.centerX() > screenRect.centerX() ? random.nextInt((int) screenRect.centerX()) : screenRect.centerX() + random.nextInt((int) screenRect.centerX());
                targetY = screenRect.height() + spriteRect.height();
                // The distance is spread over height/speed steps, e.g. height 1920 and speed 6
                // give 320 steps, so dx -500 becomes -1.5625 px per step.
                velocity.x = (targetX - spriteRect.centerX()) / (screenRect.height() / speed);
                velocity.y = (targetY - spriteRect.bottom) / (screenRect.height() / speed);
                break;
            case 1:
                targetX = spriteRect.centerX() > screenRect.centerX() ? random.nextInt((int) screenRect.centerX()) : screenRect.centerX() + random.nextInt((int) screenRect.centerX());
                targetY = -spriteRect.height();

                velocity.x = (targetX - spriteRect.centerX()) / (screenRect.height() / speed);
                velocity.y = (targetY - spriteRect.bottom) / (screenRect.height() / speed);
                break;
            case 2:
                targetX = screenRect.width() + spriteRect.width();
                targetY = spriteRect.centerY() > screenRect.centerY() ? random.nextInt((int) screenRect.centerY()) : screenRect.centerY() + random.nextInt((int) screenRect.centerY());
                velocity.x = (targetX - spriteRect.centerX()) / (screenRect.width() / speed);
                velocity.y = (targetY - spriteRect.bottom) / (screenRect.width() / speed);
                break;
            case 3:
                targetX = -screenRect.width();
                targetY = spriteRect.centerY() > screenRect.centerY() ? random.nextInt((int) screenRect.centerY()) : screenRect.centerY() + random.nextInt((int) screenRect.centerY());
                velocity.x = (targetX - spriteRect.centerX()) / (screenRect.width() / speed);
                velocity.y = (targetY - spriteRect.bottom) / (screenRect.width() / speed);
                break;
        }
        return velocity;
    }

    public static double angleDegrees(PointF direction) {
        double dx = direction.x;
        double dy = -direction.y;

        double inRads = Math.atan2(dy, dx);

        // We need to map to coord system when 0 degree is at 3 O'clock, 270 at 12 O'clock
        if (inRads < 0)
            inRads = Math.abs(inRads);
        else
            inRads = 2 * Math.PI - inRads;

        // Results lie in (0, 360]: (0,100), pointing down on screen, gives atan2 -pi/2, whose
        // absolute value is 90 degrees.
        return Math.toDegrees(inRads);
    }

    public static RectF placeOnSide(RectF spriteRect, int side, RectF screenRect) {
        float x = 0, y = 0;
        Random random = new Random();
        // Both coordinates are drawn on every call; a screen dimension below 1 px makes nextInt
        // throw.
        x = random.nextInt((int) screenRect.width());
        y = random.nextInt((int) screenRect.height());
        switch (side) {
            case 0:
                // x minus centerX centres the sprite on x only when the rect starts at left 0,
                // which sizeMouse ensures.
                spriteRect.offsetTo(x - spriteRect.centerX(), -(spriteRect.centerX() + spriteRect.centerY()));
                break;
            case 1:
                spriteRect.offsetTo(x - spriteRect.centerX(), screenRect.height() + (spriteRect.centerX() - spriteRect.centerY()));
                break;
            case 2:
                // Left becomes minus the width, so the right edge sits at 0 and the sprite starts
                // just off the left edge; side 3 starts just off the right edge.
                spriteRect.offsetTo(-spriteRect.width(), y - spriteRect.centerY());
                break;
            case 3:
                spriteRect.offsetTo(screenRect.width(), y - spriteRect.centerY());
                break;
        }
        return spriteRect;
    }

    public static boolean releaseFinishedMouse(List<Mouse> mice) {

        for (Mouse mouse : mice) {
            if (mouse.isFinished()) {
                // Sending it back to SPAWNED keeps the same mouse from being reported again on the
                // next frame.
                mouse.activate();
                return true;
            }
        }
        return false;
    }

    public static boolean hitMouse(List<Mouse> mice, MotionEvent event) {
        // Only the first touch-down counts; moves and releases always return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (Mouse mouse : mice) {
                // Idle mice are not up and hit mice are already dying, so both are skipped; the
                // point is tested against the whole visibleRect.
                if (!mouse.isIdle() && !mouse.isHit() && mouse.getVisibleRect().contains(event.getX(), event.getY())) {
                    mouse.kill(true);
                    return true;
                }
            }
        }
        return false;
    }

    public static int randomBit() {
        Random random = new Random();
        return random.nextInt(2);
    }
}
