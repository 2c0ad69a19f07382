/*
 * Models a tank as a dynamic physics box with an aim, reload and turbo timers, health and optional
 * computer control. Each update counts the timers down, lets a computer tank pick a target, drive
 * and set aim and shouldFire, then turns the turret toward the aim at a limited rate. fire spends
 * ink and launches a Projectile along the aim; hit lowers health, and at zero explode leaves
 * smoke, a crater and a wreck, deletes the tank and pushes nearby bodies. Shadow, hull and turret
 * are drawn in separate passes so callers can layer them over all tanks.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.object.classes.Anchored;
import com.hg.panzerpanic.game.object.classes.Physical;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.Sound;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyType;

import javax.microedition.khronos.opengles.GL10;

/**
 * A tank of an army. It turns its turret to aim and its army fires it when shouldFire and it can
 * fire. A computer tank (aiStrategy above 0) drives and aims at the other armies' tanks by itself.
 */
public class Tank extends Physical {
    public static final float MAX_HEALTH = 100.0f;
    public static final float RELOAD_TIME = 1.0f;        // seconds between shots
    public static final float TURBO_TIME = 10.0f;        // seconds of doubled speed
    public static final float TURRET_SPEED = 360.0f;     // degrees per second
    public static final float DAMPING = 4.0f;
    public static final float EXPLOSION_IMPULSE = 400.0f;
    public static final float EXPLOSION_RADIUS = 12.0f;  // physics units
    public static final float AI_RANGE = 450.0f;         // pixels within which a computer tank shoots
    public static final float AI_FIRE_DELAY = 4.0f;      // seconds between shots at gun level 0
    public static final float AI_SPREAD = 0.5f;          // aiming error in radians at gun level 0
    public static final float AI_FORCE = 4.0f;

    private static Texture2D[] hulls;
    private static Texture2D[] turrets;
    private static Texture2D shadow;

    public Army army;
    private Battlefield battlefield;
    /**
     * Direction sets where the turret turns and the shot flies; length divided by SHOT_SCALE sets
     * how far the shot travels.
     */
    public Vec2 aim = new Vec2(1, 0);
    public boolean shouldFire = false;
    public boolean selected = false;
    public float turbo = 0.0f;
    public float health = MAX_HEALTH;
    /**
     * Set by fire and counted down without a floor; canFire only needs it at zero or below.
     */
    private float reload = 0.0f;
    /**
     * Degrees, turned toward the aim independently of the hull's angle.
     */
    private float turretAngle;
    private int id;

    /** 0: driven by a player; 1 keeps its distance, 2 closes in, 3 hunts the weakest tank. */
    public int aiStrategy = 0;
    public float aiEngineLevel = 100.0f;
    public float aiGunLevel = 5.0f;
    private float aiFireTimer = AI_FIRE_DELAY / 2;

    public static void initTextures(GL10 gl) {
        hulls = TextureManager.getTextures("rumpf_%dp", 2);
        turrets = TextureManager.getTextures("turm_%dp", 2);
        shadow = TextureManager.getTexture("schatten");
    }

    public static Tank initWithArmyAndBattlefield(Army army, Battlefield battlefield) {
        Tank tank = new Tank();
        tank.army = army;
        tank.battlefield = battlefield;
        // Army id 2 gets the second hull texture and any other army the first; drawBody and
        // drawTurret use the same choice.
        Texture2D hull = hulls[army.id == 2 ? 1 : 0];
        tank.setSize(hull.pixelsWide, hull.pixelsHigh);
        tank.anchor = Anchored.VCENTER | Anchored.HCENTER;
        PolygonShape box = new PolygonShape();
        box.setAsBox(hull.pixelsWide / 2 * Battlefield.PHYSICS_SCALE, hull.pixelsHigh / 2 * Battlefield.PHYSICS_SCALE);
        tank.createBody(BodyType.DYNAMIC, box, false, DAMPING);
        // A resting tank stays awake, so a box that lands on it still touches it.
        tank.body.setSleepingAllowed(false);
        return tank;
    }

    public void setID(int id) {
        this.id = id;
    }

    /** Whether a point in physics units lies on the tank. */
    public boolean pick(Vec2 point) {
        // A circle test against half the footprint in physics units, whatever the box's shape or
        // rotation.
        return body.getPosition().sub(point).length() < footprint / 2 * Battlefield.PHYSICS_SCALE;
    }

    public boolean canFire() {
        // Both conditions must hold: the reload has run out and the army has at least one shot's
        // ink.
        return reload <= 0 && army.ink >= Army.SHOT_INK;
    }

    /** The driving force for a given base force: none without ink, doubled by turbo. */
    public float getSpeed(float force) {
        if (army.ink <= 0) {
            return 0;
        }
        return turbo > 0 ? force * 2 : force;
    }

    public void fire() {
        // fire does not check canFire itself; it resets the reload and spends ink regardless.
        reload = RELOAD_TIME;
        army.useInk(Army.SHOT_INK);
        shouldFire = false;
        selected = false;
        // The projectile reads aim and position at this moment, so later aim changes do not steer
        // it.
        Projectile.initWithTank(this);
        Sound.playSound(GameThread.mRandom.nextBoolean() ? Sound.mTankFire1 : Sound.mTankFire2);
    }

    public void hit(float damage) {
        // Keeps a tank already at zero health from exploding a second time, such as when two shots
        // land in the same step.
        if (health <= 0) {
            return;
        }
        // With DAMAGE 35 a full tank goes 100, 65, 30, then -5 and explodes on the third hit.
        health -= damage;
        if (health <= 0) {
            explode();
        }
    }

    private void explode() {
        Sound.playSound(GameThread.mRandom.nextBoolean() ? Sound.mTankExplodes1 : Sound.mTankExplodes2);
        CGPoint at = new CGPoint(position.x, position.y);
        battlefield.smoke.add(new Smoke(at));
        Blotch crater = Blotch.initWithVectorAndArmy(new CGPoint(aim.x, aim.y), army);
        crater.position = new CGPoint(at.x, at.y);
        battlefield.blotches.add(crater);
        // The wreck is made from the tank before delete destroys its body; the explosion push runs
        // after the tank is already out of the world.
        battlefield.wreckage.add(Debris.initAsWreck(this));
        delete();
        battlefield.explosion(at, EXPLOSION_IMPULSE, EXPLOSION_RADIUS);
    }

    /** Removes the tank from its army, the battlefield and the world. */
    public void delete() {
        army.tanks.removeElement(this);
        battlefield.removeTank(this);
        Battlefield.world().destroyBody(body);
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        reload -= dt;
        // Clamped at zero so getSpeed's turbo check ends exactly when the time runs out.
        turbo = Math.max(0, turbo - dt);
        if (aiStrategy > 0) {
            // think runs before the turret turn, so an aim it sets starts turning the turret in
            // the same update.
            think(dt);
        }
        float goal = (float) Math.toDegrees(Math.atan2(aim.y, aim.x));
        // Wraps the difference into -180 to 180 so the turret takes the short way; the +540 keeps
        // Java's remainder positive. Goal 170 with turret -170 gives ((340 % 360) + 540) % 360 -
        // 180 = -20.
        float turn = ((goal - turretAngle) % 360 + 540) % 360 - 180;
        float step = TURRET_SPEED * dt;
        // At 60 frames per second the turret turns at most 6 degrees per update.
        turretAngle += Math.max(-step, Math.min(step, turn));
    }

    private void think(float dt) {
        Tank target = null;
        float best = Float.MAX_VALUE;
        // Strategy 3 picks the enemy tank with least health; the others pick the nearest. On a tie
        // the first found is kept, and with no enemy left the tank does nothing.
        for (Tank other : battlefield.tanks) {
            if (other.army == army) {
                continue;
            }
            float value = aiStrategy == 3 ? other.health : distanceTo(other);
            if (value < best) {
                best = value;
                target = other;
            }
        }
        if (target == null) {
            return;
        }
        float dx = target.position.x - position.x;
        float dy = target.position.y - position.y;
        float distance = distanceTo(target);
        // Strategy 1 stops driving within 405 pixels, the others within 225.
        float keep = aiStrategy == 1 ? AI_RANGE * 0.9f : AI_RANGE * 0.5f;
        if (distance > keep) {
            // distance exceeds keep here, so it is above zero and the division is defined;
            // getSpeed gives no force without ink and twice the force with turbo.
            Vec2 force = new Vec2(dx / distance, dy / distance);
            force.mulLocal(getSpeed(aiEngineLevel * AI_FORCE) * Main.mInstance.densityScaleValue);
            // The force acts at a body point off the centre, so the push can also turn the hull.
            body.applyForce(force, body.getWorldPoint(new Vec2(0, 2.5f)));
        }
        aiFireTimer -= dt;
        // A new shot is only requested once the previous request has been taken by fire, which
        // clears shouldFire.
        if (aiFireTimer <= 0 && distance < AI_RANGE && !shouldFire) {
            // Better guns fire more often: gun level 5 gives 4 × 10 / 15 ≈ 2.67 s, level 0 the
            // full 4 s.
            aiFireTimer = AI_FIRE_DELAY * 10 / (10 + aiGunLevel);
            double direction = Math.atan2(dy, dx)
                    + (GameThread.mRandom.nextFloat() * 2 - 1) * AI_SPREAD * 5 / (5 + aiGunLevel);
            // The aim's length is the target distance times SHOT_SCALE, so the shot's range ends
            // near the target if it misses.
            aim = new Vec2((float) Math.cos(direction) * distance * Battlefield.SHOT_SCALE,
                    (float) Math.sin(direction) * distance * Battlefield.SHOT_SCALE);
            shouldFire = true;
        }
    }

    private float distanceTo(Tank other) {
        return (float) Math.hypot(other.position.x - position.x, other.position.y - position.y);
    }

    public void drawVignette(GL10 gl) {
        gl.glPushMatrix();
        gl.glTranslatef(position.x, position.y, 0);
        gl.glRotatef(angle, 0, 0, 1);
        // Centres the shadow on the tank, then shifts it 4 pixels so it shows beside the rotated
        // hull.
        gl.glTranslatef(-shadow.pixelsWide / 2f + 4, -shadow.pixelsHigh / 2f + 4, 0);
        shadow.draw(gl);
        gl.glPopMatrix();
    }

    public void drawBody(GL10 gl) {
        // Damage darkens the hull; the driven tank shows lighter.
        float shade = selected ? 1.0f : 0.5f + 0.5f * health / MAX_HEALTH;
        gl.glColor4f(shade, shade, selected ? 0.6f : shade, 1);
        gl.glPushMatrix();
        applyTransform();
        hulls[army.id == 2 ? 1 : 0].draw(gl);
        gl.glPopMatrix();
    }

    public void drawTurret(GL10 gl) {
        Texture2D turret = turrets[army.id == 2 ? 1 : 0];
        // Resets the colour so the hull's tint from drawBody does not carry over to the turret.
        gl.glColor4f(1, 1, 1, 1);
        gl.glPushMatrix();
        gl.glTranslatef(position.x, position.y, 0);
        gl.glRotatef(turretAngle, 0, 0, 1);
        gl.glTranslatef(-turret.pixelsHigh / 2f, -turret.pixelsHigh / 2f, 0);
        turret.draw(gl);
        gl.glPopMatrix();
    }
}
