/*
 * Builds the fixed obstacle set by scaling the reference table to the given bounds.
 */
package com.pelrario.mouserunningprank.b;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ObstacleLayout {

    // x, y and width of each obstacle, in a 480x856 reference layout
    public static final float[] POSITIONS = new float[]{
            240f, 304f, 100f,
            113f, 356f, 115f,
            382f, 347f, 115f,
            346f, 468f, 137f,
            131f, 507f, 140f,
            250f, 626f, 155f,
            80f, 728f, 155f,
            412f, 704f, 155f,
    };

    /**
     * Each x, y, width triple becomes one Obstacle, eight in all. x and y scale separately and
     * shift by the bounds' left and top, while width uses scaleX only. For example, bounds of
     * 960x1712 at the origin turn 240, 304, 100 into 480, 608, 200.
     */
    public static List<Obstacle> createObstacles(int obstacleCalc, RectF bounds) {
        float scaleX = bounds.width() / 480f;
        float scaleY = bounds.height() / 856f;

        List<Obstacle> obstacles = new ArrayList<Obstacle>();

        for (int index = 0;index < POSITIONS.length; index += 3) {
            Obstacle obstacle = new Obstacle();
            obstacle.setX(bounds.left + scaleX * POSITIONS[index]);
            obstacle.setY(bounds.top + scaleY * POSITIONS[index + 1]);
            obstacle.setWidth(scaleX * POSITIONS[index + 2]);
            obstacles.add(obstacle);
        }

        return obstacles;
    }
}
