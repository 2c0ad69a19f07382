/*
 * Drops a box holding a random powerup onto the field. For its first second the box falls, drawn
 * larger and with a far-off shadow, then it lands with a sound. After landing, the tank noted by
 * the contact listener collects it on the next update. That update applies the powerup and removes
 * the box from the battlefield's list and from the physics world.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.object.classes.Anchored;
import com.hg.panzerpanic.game.object.classes.Physical;
import com.hg.panzerpanic.game.powerups.Powerup;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.Sound;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.dynamics.BodyType;

import javax.microedition.khronos.opengles.GL10;

/**
 * A box that drops onto the field; once landed, the first tank to touch it collects its powerup.
 */
public class PowerupBox extends Physical {
    public static final float FALL_TIME = 1.0f; // seconds

    private static Texture2D box;
    private static Texture2D shadow;

    public Powerup powerup;
    /** The tank touching the box, noted by the contact listener. */
    public Tank collector;
    public float fall = FALL_TIME;

    public static void initTextures(GL10 gl) {
        box = TextureManager.getTexture("box_1");
        shadow = TextureManager.getTexture("box_s");
    }

    public static PowerupBox drop(CGPoint position) {
        PowerupBox drop = new PowerupBox();
        drop.powerup = new Powerup(GameThread.mRandom.nextInt(Powerup.KINDS));
        drop.setSize(box.pixelsWide, box.pixelsHigh);
        drop.anchor = Anchored.VCENTER | Anchored.HCENTER;
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(box.pixelsWide / 2 * Battlefield.PHYSICS_SCALE, box.pixelsHigh / 2 * Battlefield.PHYSICS_SCALE);
        // A static body, so tanks cannot push the box.
        drop.createBody(BodyType.STATIC, shape, true, 0);
        drop.setPosition(position);
        // The box is registered in the battlefield's list here, so delete must remove it again.
        Battlefield.getBattlefield().boxes.add(drop);
        return drop;
    }

    @Override
    public void update(float dt) {
        if (fall > 0) {
            fall -= dt;
            // The landing sound plays once, on the step that crosses zero.
            if (fall <= 0) {
                Sound.playSound(Sound.mPowerupBoxLanded);
            }
        } else if (collector != null) {
            Sound.playSound(Sound.mCollectPowerup);
            powerup.applyTo(collector);
            delete();
        }
    }

    public void delete() {
        Battlefield.getBattlefield().removeBox(this);
        Battlefield.world().destroyBody(body);
    }

    public void drawVignette(GL10 gl) {
        gl.glPushMatrix();
        // The shadow offset is 44 pixels when the box is dropped and shrinks to 4 on landing.
        applyTransformWithOffset(new CGPoint(4 + fall * 40, 4 + fall * 40));
        shadow.draw(gl);
        gl.glPopMatrix();
    }

    public void draw(GL10 gl) {
        // A falling box shows larger, as if nearer.
        gl.glPushMatrix();
        // The scale is 2 at the drop and 1 once landed; fall goes below zero after landing, hence
        // the max.
        applyTransformWithScale(1 + Math.max(0, fall));
        box.draw(gl);
        Texture2D icon = powerup.icon();
        icon.drawAt(gl, (box.pixelsWide - icon.pixelsWide) / 2f, (box.pixelsHigh - icon.pixelsHigh) / 2f);
        gl.glPopMatrix();
    }
}
