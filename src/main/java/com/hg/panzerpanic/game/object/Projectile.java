/*
 * Runs a tank's shot from launch to explosion. initWithTank builds a small circle body at the
 * muzzle, aims it along the tank's aim, sets its range from the aim's length and adds it to the
 * battlefield's projectiles. Each update counts that range down by the distance flown and explodes
 * the shot on the first of a hit tank, other hit object or spent range. explode removes the shot
 * from the list and the physics world, then leaves a crater, smoke and an explosion push where it
 * stopped.
 */
package com.hg.panzerpanic.game.object;

import android.media.MediaPlayer;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.game.object.classes.Anchored;
import com.hg.panzerpanic.game.object.classes.Physical;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.Sound;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyType;

import javax.microedition.khronos.opengles.GL10;

/**
 * A shot flying along its tank's aim as far as the aim reaches; it explodes on a tank, on debris or
 * where its flight ends.
 */
public class Projectile extends Physical {
    public static final float SPEED = 600.0f;   // pixels per second
    public static final float DAMAGE = 35.0f;
    public static final float IMPULSE = 10.0f;
    public static final float RADIUS = 5.0f;    // physics units

    /**
     * Shared by every shot and loaded by initTextures, which must run before initWithTank because
     * the body and size are taken from bullet's pixel size.
     */
    private static Texture2D bullet;
    private static Texture2D shadow;

    public Tank owner;
    /** What the shot hit in the last physics step: a Tank or Debris. */
    public Object target;
    /**
     * Remaining range in pixels; it starts at the aim's length divided by SHOT_SCALE and shrinks
     * by the scaled SPEED each update.
     */
    private float flight;

    public static void initTextures(GL10 gl) {
        bullet = TextureManager.getTexture("geschoss_1");
        shadow = TextureManager.getTexture("geschoss_1s");
    }

    public static Projectile initWithTank(Tank tank) {
        Battlefield battlefield = Battlefield.getBattlefield();
        Projectile projectile = new Projectile();
        projectile.owner = tank;
        projectile.setSize(bullet.pixelsWide, bullet.pixelsHigh);
        projectile.anchor = Anchored.VCENTER | Anchored.HCENTER;
        CircleShape circle = new CircleShape();
        // The pixel width is halved with integer division before scaling: a 9 pixel wide texture
        // gives a 4 pixel radius.
        circle.m_radius = bullet.pixelsWide / 2 * Battlefield.PHYSICS_SCALE;
        projectile.createBody(BodyType.DYNAMIC, circle, true, 0);
        // JBox2D's bullet flag turns on continuous collision, so a fast shot is not stepped
        // through a thin body between two frames.
        projectile.body.setBullet(true);

        // The floor keeps a zero aim from dividing by zero: aim (0,0) gives direction (0,0), no
        // velocity and a range near zero, so the shot explodes on its first update at the tank's
        // centre.
        float length = Math.max(tank.aim.length(), 0.001f);
        float dirX = tank.aim.x / length;
        float dirY = tank.aim.y / length;
        // Tank.think sets the aim to distance times SHOT_SCALE, so this range equals that
        // distance: a target 300 pixels away gives a flight of 300.
        projectile.flight = length / Battlefield.SHOT_SCALE;
        projectile.angle = (float) Math.toDegrees(Math.atan2(dirY, dirX));
        // Half the hull width along the aim puts the shot at the hull's edge rather than inside
        // its own tank.
        float muzzle = tank.getWidth() / 2;
        projectile.setPosition(new CGPoint(tank.position.x + dirX * muzzle, tank.position.y + dirY * muzzle));
        // Pixels per second, scaled by screen density and then into physics units; update
        // subtracts the same density-scaled rate, so the range counter and the body's motion stay
        // matched.
        float speed = SPEED * Main.mInstance.densityScaleValue * Battlefield.PHYSICS_SCALE;
        projectile.body.setLinearVelocity(new Vec2(dirX * speed, dirY * speed));
        battlefield.projectiles.add(projectile);
        return projectile;
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        // At density 1 and a flight of 300, the range runs out after 0.5 s if nothing is hit
        // first.
        flight -= SPEED * Main.mInstance.densityScaleValue * dt;
        // A hit takes precedence over a spent range, and a tank over other targets; only one
        // branch runs, so a shot explodes once per update with one sound.
        if (target instanceof Tank) {
            ((Tank) target).hit(DAMAGE);
            explode(Sound.mProjectileHitTank);
        } else if (target != null) {
            explode(Sound.mProjectileHitDebris);
        } else if (flight <= 0) {
            explode(Sound.mProjectileHitGround);
        }
    }

    private void explode(MediaPlayer sound) {
        Battlefield battlefield = Battlefield.getBattlefield();
        Sound.playSound(sound);
        // After this the shot is out of the list and its body is destroyed, so it must not be
        // updated or drawn again; owner must not be null, because the crater takes its army.
        battlefield.projectiles.removeElement(this);
        Battlefield.world().destroyBody(body);
        // A copy, so the crater and smoke do not share the shot's own point object.
        CGPoint at = new CGPoint(position.x, position.y);
        Blotch crater = Blotch.initWithArmy(owner.army);
        crater.position = at;
        battlefield.blotches.add(crater);
        battlefield.smoke.add(new Smoke(at));
        battlefield.explosion(at, IMPULSE, RADIUS);
    }

    public void drawBullet(GL10 gl) {
        gl.glPushMatrix();
        // The shadow is drawn first, 3 pixels down and right, so the bullet drawn next covers part
        // of it.
        applyTransformWithOffset(new CGPoint(3, 3));
        shadow.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        applyTransform();
        bullet.draw(gl);
        gl.glPopMatrix();
    }
}
