/*
 * Static helpers that manage a list of Snakes: mode numbers for initPosition, centering a rect,
 * pruning one snake that left the screen or finished, and starting a touched snake. The shared
 * static Matrix and tempRect are reused by every call, so calls must not overlap across threads.
 */
package com.pelrario.mouserunningprank;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;

public class SnakeUtils {



    static public int getGameMode(){
        return 1;
    }

    static public int getNormalMode() {
        return 0;
    }
    private static Matrix matrix = new Matrix();
    private static RectF tempRect = new RectF();
    private static RectF scratchRect = new RectF();
    static public RectF centerRectAt(RectF rect, int x, int y) {
        rect.offsetTo(x - rect.centerX(), y - rect.centerY());
        return rect;
    }

    /**
     * Tests the bounding box of the rect rotated by the snake's angle about its center, so a
     * 100x50 snake at 90 degrees is tested as 50x100. The first snake with no overlap is removed,
     * at most one per call, since removal shifts the later indices.
     */
    static public boolean removeOutOfBounds(RectF bounds, List<Snake> snakes) {
        boolean removedSnake = false;

        for (int i = 0; i < snakes.size(); i++) {

            matrix.reset();
            matrix.postRotate(snakes.get(i).getAngle(), snakes.get(i).getRect().centerX(), snakes.get(i).getRect().centerY());
            matrix.mapRect(tempRect, snakes.get(i).getRect());

            if (!tempRect.intersects(bounds.left, bounds.top, bounds.right,
                    bounds.bottom)) {
                snakes.remove(i);
                removedSnake = true;
                break;
            }
        }
        return removedSnake;
    }

    /**
     * Removes at most the first finished snake per call.
     */
    static public boolean removeFinished(List<Snake> snakes) {
        boolean removedSnake = false;

        for (int i = 0; i < snakes.size(); i++) {
            if (snakes.get(i).isFinished()) {
                snakes.remove(i);
                removedSnake = true;
                break;
            }
        }
        return removedSnake;
    }

    /**
     * Only ACTION_DOWN counts. The first inactive snake whose unrotated rect holds the point is
     * started; active snakes are skipped.
     */
    static public boolean handleTouch(List<Snake> snakes, MotionEvent evt) {
        if (evt.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        Iterator<Snake> iterator = snakes.iterator();
        while (iterator.hasNext()) {
            Snake snake = iterator.next();
            if (snake.isActive())
                continue;

            if (snake.getRect().contains(evt.getX(), evt.getY())) {
                snake.start(true);
                return true;
            }
        }

        return false;
    }

    static public int getIdleMode(){
        return 3;
    }
}
