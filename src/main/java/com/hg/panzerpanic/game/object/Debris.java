/*
 * Makes the field's fixed obstacles and the wrecks that tanks leave, each with a paper texture, a
 * matching shadow and a box-shaped physics body. Obstacles get static bodies and skip the base
 * update. Wrecks get dynamic, damped bodies placed at their tank's position and heading.
 * initTextures must run before any factory. copy builds a fresh body with the same kind, time,
 * angle and position.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.object.classes.Anchored;
import com.hg.panzerpanic.game.object.classes.Physical;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.dynamics.BodyType;

import javax.microedition.khronos.opengles.GL10;

/**
 * An obstacle of the field, which never moves, or the wreck a tank leaves, which explosions push.
 */
public class Debris extends Physical {
    public static final int OBSTACLE_KINDS = 8;
    public static final int WRECK_KINDS = 6;
    public static final float WRECK_DAMPING = 5.0f;

    private static Texture2D[] obstacles;
    private static Texture2D[] obstacleShadows;
    private static Texture2D[] wrecks;
    private static Texture2D[] wreckShadows;

    public boolean isObstacle;
    public float originTime;
    private int kind;
    private Texture2D paper;
    private Texture2D vignette;

    public static void initTextures(GL10 gl) {
        obstacles = TextureManager.getTextures("hindernis_%d", OBSTACLE_KINDS);
        obstacleShadows = TextureManager.getTextures("hindernis_%ds", OBSTACLE_KINDS);
        wrecks = TextureManager.getTextures("wrack_%dp", WRECK_KINDS);
        wreckShadows = TextureManager.getTextures("wrack_%ds", WRECK_KINDS);
    }

    public static Debris initAsObstacle() {
        return make(true, GameThread.mRandom.nextInt(OBSTACLE_KINDS));
    }

    public static Debris initAsWreck(Tank tank) {
        Debris wreck = make(false, GameThread.mRandom.nextInt(WRECK_KINDS));
        wreck.originTime = Battlefield.now();
        wreck.angle = tank.angle;
        // A new point is handed over, not the tank's own position object.
        wreck.setPosition(new CGPoint(tank.position.x, tank.position.y));
        return wreck;
    }

    private static Debris make(boolean obstacle, int kind) {
        Debris debris = new Debris();
        debris.isObstacle = obstacle;
        debris.kind = kind;
        // The kind indexes both arrays, so the shadow always matches the paper.
        debris.paper = (obstacle ? obstacles : wrecks)[kind];
        debris.vignette = (obstacle ? obstacleShadows : wreckShadows)[kind];
        debris.setSize(debris.paper.pixelsWide, debris.paper.pixelsHigh);
        debris.anchor = Anchored.VCENTER | Anchored.HCENTER;
        PolygonShape box = new PolygonShape();
        // Half-extents in physics units: half the pixel size times the field's physics scale.
        box.setAsBox(debris.paper.pixelsWide / 2 * Battlefield.PHYSICS_SCALE,
                debris.paper.pixelsHigh / 2 * Battlefield.PHYSICS_SCALE);
        // Wrecks get a damping of 5, so a push from an explosion slows down.
        debris.createBody(obstacle ? BodyType.STATIC : BodyType.DYNAMIC, box, false, WRECK_DAMPING);
        return debris;
    }

    public Debris copy() {
        Debris copy = make(isObstacle, kind);
        // The copy keeps the wreck's age, while make gives it a body of its own.
        copy.originTime = originTime;
        copy.angle = angle;
        copy.setPosition(new CGPoint(position.x, position.y));
        return copy;
    }

    public void delete() {
        // Frees only the physics body; unlike PowerupBox.delete, it leaves any lists alone.
        Battlefield.world().destroyBody(body);
    }

    @Override
    public void update(float dt) {
        // Obstacles never move, so they keep the angle they were drawn with.
        if (!isObstacle) {
            super.update(dt);
        }
    }

    public void drawVignette(GL10 gl) {
        gl.glPushMatrix();
        // The shadow is drawn 4 pixels right of and below the object.
        applyTransformWithOffset(new CGPoint(4, 4));
        vignette.draw(gl);
        gl.glPopMatrix();
    }

    public void drawPaper(GL10 gl) {
        gl.glPushMatrix();
        applyTransform();
        paper.draw(gl);
        gl.glPopMatrix();
    }
}
