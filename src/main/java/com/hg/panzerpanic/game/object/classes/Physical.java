/*
 * Adds a physics body to an anchored object and keeps the two in step. createBody makes the body
 * in the battlefield's world and must run before setPosition, setAngle or update, which all use
 * it. Setters push pixel-space position and degree angle into the body, scaled by
 * Battlefield.PHYSICS_SCALE and converted to radians, and update copies the body's state back the
 * other way.
 */
package com.hg.panzerpanic.game.object.classes;

import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.util.CGPoint;

import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

import com.hg.panzerpanic.game.object.Battlefield;

public class Physical extends Anchored {
  /**
   * Null until createBody is called.
   */
  public Body body;

  /**
   * Gives the object a body in the battlefield's world, whose user data is the object.
   */
  protected void createBody(BodyType type, Shape shape, boolean sensor, float damping) {
    BodyDef def = new BodyDef();
    def.type = type;
    // One damping value slows both movement and spinning.
    def.linearDamping = damping;
    def.angularDamping = damping;
    def.userData = this;
    body = Battlefield.world().createBody(def);
    FixtureDef fixture = new FixtureDef();
    fixture.shape = shape;
    fixture.density = 1.0f;
    fixture.friction = 0.3f;
    fixture.isSensor = sensor;
    body.createFixture(fixture);
  }

  /**
   * Keeps the passed point itself as position, so later writes in update also change the caller's
   * point.
   */
  public void setPosition(CGPoint pos) {
    position = pos;
    body.setTransform(new Vec2(position.x * Battlefield.PHYSICS_SCALE, position.y
        * Battlefield.PHYSICS_SCALE), (float) (angle * Math.PI / 180.0f));

  }

  public void setAngle(float ang) {
    angle = ang;
    body.setTransform(new Vec2(position.x * Battlefield.PHYSICS_SCALE, position.y
        * Battlefield.PHYSICS_SCALE), (float) (angle * Math.PI / 180.0f));

  }

  /**
   * Reverses the conversions used by the setters: divides by PHYSICS_SCALE and turns radians into
   * degrees.
   */
  public void update(float dt) {
    position.x = body.getPosition().x / Battlefield.PHYSICS_SCALE;
    position.y = body.getPosition().y / Battlefield.PHYSICS_SCALE;
    angle = (float) (body.getAngle() * 180.0f / Math.PI);
  }

  /**
   * Same test as isVisible but with half the footprint as margin, so it returns true over a
   * narrower band around the screen.
   */
  public boolean indicatorVisible(CGPoint camera) {
    if (position.x - (camera.x) < -footprint / 2.0f
        || position.x - (camera.x) > RenderThread.mSingleton.mWidth + footprint / 2.0f
        || position.y - (camera.y) < -footprint / 2.0f
        || position.y - (camera.y) > RenderThread.mSingleton.mHeight + footprint / 2.0f) return false;
    return true;
  }
}
