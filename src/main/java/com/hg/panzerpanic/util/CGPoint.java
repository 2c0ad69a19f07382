package com.hg.panzerpanic.util;

/**
 * A point in pixels.
 */
public class CGPoint {
    public float x;
    public float y;

    public CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
