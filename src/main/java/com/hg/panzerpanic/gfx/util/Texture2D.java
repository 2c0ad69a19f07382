package com.hg.panzerpanic.gfx.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture and its size in pixels.
 */
public class Texture2D {
    private static final FloatBuffer COORDINATES = buffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

    public int name;
    public int pixelsWide;
    public int pixelsHigh;
    private final FloatBuffer vertices;

    public Texture2D(int name, int pixelsWide, int pixelsHigh) {
        this.name = name;
        this.pixelsWide = pixelsWide;
        this.pixelsHigh = pixelsHigh;
        vertices = buffer(new float[] { 0, 0, pixelsWide, 0, 0, pixelsHigh, pixelsWide, pixelsHigh });
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values);
        b.position(0);
        return b;
    }

    /**
     * Draws the whole texture with its top left corner at the origin.
     */
    public void draw(GL10 gl) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, COORDINATES);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Draws the texture with its top left corner at the given point.
     */
    public void drawAt(GL10 gl, float x, float y) {
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0);
        draw(gl);
        gl.glPopMatrix();
    }
}
