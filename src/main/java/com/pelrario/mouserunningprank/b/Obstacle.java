/*
 * Mutable holder for one obstacle's screen position and width, filled in by ObstacleLayout from
 * its scaled reference table; fields default to zero.
 */
package com.pelrario.mouserunningprank.b;

public class Obstacle {

    private float x;
    private float y;
    private float width;

    public Obstacle() {
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
