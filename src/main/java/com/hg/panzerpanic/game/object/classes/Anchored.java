/*
 * Keeps a 2D object's position, angle, size, scale and anchor, and turns them into OpenGL ES calls
 * that draw the object's local box so the chosen anchor point sits at position. setSize and
 * setScale keep footprint in step with the scaled size, and isVisible uses footprint as a margin
 * to cull against a camera and the render thread's screen size. The transform methods read the GL
 * context from RenderThread, so they are meant to run on the rendering side while a drawing pass
 * is in progress.
 */
package com.hg.panzerpanic.game.object.classes;

import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.CGSize;

import javax.microedition.khronos.opengles.GL10;

public class Anchored {
  // anchor point
  public static final int TOP = 1;
  /**
   * Vertical flags use 1, 2 and 4 and horizontal flags use 32, 64 and 128, so one of each can be
   * ORed into anchor without overlap.
   */
  public static final int VCENTER = 2;
  public static final int BOTTOM = 4;
  public static final int LEFT = 32;
  public static final int HCENTER = 64;
  public static final int RIGHT = 128;

  // position/size/rotation
  public CGPoint position;
  public float angle;
  private CGSize size;
  private CGSize scale;

  public int anchor;
  /**
   * Recomputed by setSize and setScale; Math.abs keeps a mirrored scale from making it negative,
   * e.g. size 40x20 with scale -1x2 gives max(40, 40) = 40.
   */
  protected float footprint; // largest scaled dimension, used for culling

  public Anchored() {
    position = new CGPoint(0, 0);
    size = new CGSize(0, 0);
    scale = new CGSize(1.0f, 1.0f);
    // BOTTOM and LEFT are never tested in the transforms; they simply leave the offset at 0, so by
    // default position is the object's lower-left corner.
    anchor = BOTTOM | LEFT;
  }

  public float getWidth() {
    return size.width;
  }

  public float getHeight() {
    return size.height;
  }

  public void setSize(float width, float height) {
    size.width = width;
    size.height = height;
    footprint = Math.max(Math.abs(size.width * scale.width), Math.abs(size.height * scale.height));
  }

  public void setScale(float width, float height) {
    scale.width = width;
    scale.height = height;
    footprint = Math.max(Math.abs(size.width * scale.width), Math.abs(size.height * scale.height));
  }

  /**
   * Builds the matrix as translate to position, rotate about z by angle in degrees, scale, then
   * shift back by the anchor offset, so rotation and scaling pivot around the anchor point.
   */
  public void applyTransform() {
    GL10 gl = RenderThread.getGL();

    float x = 0, y = 0;
    // RIGHT is tested before HCENTER and TOP before VCENTER, so if both are set the edge wins;
    // e.g. a 40x20 box with HCENTER|TOP gives x = 20, y = 20.
    if ((anchor & RIGHT) == RIGHT)
      x = size.width;
    else if ((anchor & HCENTER) == HCENTER) x = size.width / 2.0f;

    if ((anchor & TOP) == TOP)
      y = size.height;
    else if ((anchor & VCENTER) == VCENTER) y = size.height / 2.0f;

    gl.glTranslatef(position.x, position.y, 0);
    gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
    gl.glScalef(scale.width, scale.height, 1.0f);
    // Applied last, so in model space it runs first and moves the anchor point onto the origin
    // before scaling and rotating.
    gl.glTranslatef(-x, -y, 0);
  }

  /**
   * Same steps as applyTransform, with scaleFactor multiplied into both axes; footprint is not
   * changed, so culling still uses the unmultiplied size.
   */
  public void applyTransformWithScale(float scaleFactor) {
    GL10 gl = RenderThread.getGL();

    float x = 0, y = 0;
    if ((anchor & RIGHT) == RIGHT)
      x = size.width;
    else if ((anchor & HCENTER) == HCENTER) x = size.width / 2.0f;

    if ((anchor & TOP) == TOP)
      y = size.height;
    else if ((anchor & VCENTER) == VCENTER) y = size.height / 2.0f;

    gl.glTranslatef(position.x, position.y, 0);
    gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
    gl.glScalef(scale.width * scaleFactor, scale.height * scaleFactor, 1.0f);
    gl.glTranslatef(-x, -y, 0);
  }

  /**
   * The offset shifts only the drawn translation; position itself is left unchanged.
   */
  public void applyTransformWithOffset(CGPoint offset) {
    GL10 gl = RenderThread.getGL();

    float x = 0, y = 0;
    if ((anchor & RIGHT) == RIGHT)
      x = size.width;
    else if ((anchor & HCENTER) == HCENTER) x = size.width / 2.0f;

    if ((anchor & TOP) == TOP)
      y = size.height;
    else if ((anchor & VCENTER) == VCENTER) y = size.height / 2.0f;

    gl.glTranslatef(position.x + offset.x, position.y + offset.y, 0);
    gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
    gl.glScalef(scale.width, scale.height, 1.0f);
    gl.glTranslatef(-x, -y, 0);
  }

  /**
   * Sets the texturing and blending that the sprites of one kind are drawn with.
   */
  public static void configRenderPipeline(GL10 gl) {
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
  }

  /**
   * Restores the colour after sprites that were drawn tinted.
   */
  public static void revertRenderPipeline(GL10 gl) {
    gl.glColor4f(1, 1, 1, 1);
  }

  /**
   * Treats the object as visible while position, relative to the camera, lies within footprint of
   * the screen rectangle on both axes; e.g. footprint 40 on a 480-wide screen accepts x offsets
   * from -40 to 520.
   */
  public boolean isVisible(CGPoint camera) {
    return !(position.x - (camera.x) < -footprint
        || position.x - (camera.x) > RenderThread.mSingleton.mWidth + footprint || position.y
        - (camera.y) < -footprint || position.y - (camera.y) > RenderThread.mSingleton.mHeight
        + footprint);
  }
}
