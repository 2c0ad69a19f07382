/*
 * Owns the single active playing field: the tiled paper background, the endzone lines, the
 * zero-gravity physics world with its boundary loop, and the lists of tanks, projectiles, smoke,
 * blotches, scenery, wreckage and powerup boxes. The constructor registers itself as the static
 * singleton, which the static helpers such as now(), world() and spawnTank() then read. reset()
 * lays out obstacles for the current game mode, update() advances time, the camera, the current
 * army, physics and every object, and draw() renders them all in a fixed layer order under the
 * camera translation. The touch handlers drive a small state machine (idle, scroller, mover,
 * shooter) through the movee and shootee fields, which update() then turns into tank forces and
 * shots.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.boxContactListener;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.gamemodes.GamemodeArcade;
import com.hg.panzerpanic.game.gamemodes.GamemodeVersus;
import com.hg.panzerpanic.game.powerups.Powerup;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.CGSize;
import com.hg.panzerpanic.util.Sound;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.joints.Joint;

/**
 * Only one instance is reachable at a time; constructing a new one replaces whatever the singleton
 * held before.
 */
public class Battlefield {

    /**
     * Set by the constructor and read by every static accessor; clear() sets it back to null,
     * after which now() and world() fail.
     */
    private static Battlefield           mBattlefield;

    public   Texture2D                    texture;
    public   CGSize                       size;
    FloatBuffer                  vertices;
    FloatBuffer                  fbcoordinates;
    FloatBuffer                  coordinates;
    public   Texture2D             endzone;
    FloatBuffer                  linevertices;
    FloatBuffer                  linecoordinates;

    /**
     * Camera positions are the world coordinates of the screen's corner: screen point plus camera
     * gives world point, and draw() translates by minus the camera.
     */
    public CGPoint                camera;
    /**
     * update() eases camera toward this goal each frame; touchesMoved() moves and clamps the goal
     * while scrolling.
     */
    public CGPoint                cameraGoal;

    /**
     * Physics runs in scaled units: pixel positions are multiplied by PHYSICS_SCALE before they
     * enter the world.
     */
    public org.jbox2d.dynamics.World world;

    /**
     * Blotches still wet; update() drops each one once isDry() reports true and stamps fb_age with
     * the current time.
     */
    public Vector<Blotch>       blotches;
    public Vector<Blotch>       dried;
    public Vector<Smoke>        smoke;
    public Vector<Projectile>   projectiles;
    public Vector<Tank>         tanks;
    public Vector<Debris>       scenery;
    public Vector<Debris>       wreckage;
    public Vector<PowerupBox>   boxes;

    /**
     * Set in a frame where the touch handlers changed a shot; while true, update() neither decays
     * the aim nor drives the movee.
     */
    boolean      shotMoved = false;
    /**
     * The tank being steered by the finger; it becomes shootee once a single move exceeds
     * TANK_FIRE_THRESHOLD.
     */
    public Tank  movee     = null;
    public Tank  shootee   = null;
    
    int obo = 0; 
    int fbo = 0; int fbt = 0; 
    /**
     * While true, update() raises fb_fade toward 1; otherwise fb_fade is held at 0.
     */
    boolean fb_fading; 
    float fb_fade = 0.0f; 
    /**
     * Time of the most recent blotch drying, taken from now.
     */
    float fb_age;
    boolean gritty;

    public static final float FB_FADE_SPEED           = 30.0f;
    public static final int DRY_BLOTCH_COMMIT_THRESHOLD       = 8;
    /**
     * Integer arithmetic gives 8*3/2 = 12.
     */
    public static final int DRY_BLOTCH_COMMIT_FORCE_THRESHOLD = DRY_BLOTCH_COMMIT_THRESHOLD*3/2;
    /**
     * Compared against a squared length, so a single move step longer than about 31.6 pixels (the
     * square root of 1000) turns steering into aiming.
     */
    public static final int   TANK_FIRE_THRESHOLD = 1000;
    /**
     * Pixel-to-physics factor: a 1000 pixel wide field becomes 100 physics units wide.
     */
    public static final float PHYSICS_SCALE       = 0.1f;
    public static final float FORCE               = 100.0f;
    public static final float SHOT_SCALE          = 0.3f;
    /**
     * Blend weight for aim updates: 70 percent old aim, 30 percent new input, and the same 0.7
     * factor shrinks an idle aim in update().
     */
    public static final float SHOT_FILTER         = 0.3f;
    public static final int PHYSICS_ITERATIONS    = 10;
    public static final float kDefaultFPS = 60.0f;
    public static final int BLACK_BLOTCH_DENSITY = 0;
    public static final int OBSTACLE_COUNT_ARCADE = 20;
    public static final int OBSTACLE_COUNT_VERSUS = 10;
    public static final float DRY_BLOTCH_COMMIT_DELAY = 0.5f;

    public static final int   DRY_BLOTCH_PRESERVE_COUNT  = 4;

    /**
     * Non-obstacle wreckage older than this, measured against now, is deleted in update().
     */
    public static final float WRECKAGE_LIFETIME = 35.0f; // seconds
    public static final float WRECKAGE_INTERVAL =  2.0f; // seconds

    /**
     * Game clock in seconds, advanced by dt in update() and used for wreckage age and blotch
     * drying time.
     */
    public float        now;

    private Gamemode mGamemode = null;

    /**
     * Touch states: idle, scroller moves the camera, mover steers a tank, shooter aims it.
     */
    public static final int TOUCH_STATE_IDLE     = 0;
    public static final int TOUCH_STATE_SCROLLER = 1;
    public static final int TOUCH_STATE_MOVER    = 2;
    public static final int TOUCH_STATE_SHOOTER  = 3;

    public int touchState = TOUCH_STATE_IDLE;

    public float mTouchX;        // Touch x for moving
    public float mTouchY;        // Touch y for moving
    public float mTouchLastX;    // previous Touch x for reconstructing the path we moved through
    public float mTouchLastY;    // previous Touch y for reconstructing the path we moved through

    /**
     * Milliseconds of the last move event, used to derive lastTouchDelta as a rate.
     */
    public long lastTouchEvent = 0;
    public float lastTouchDelta = 0.f;

    private native void doDraw1();

    /**
     * Tears down the singleton: drops the game mode, destroys every fixture, body and joint of the
     * physics world, then nulls the world and the singleton. Safe to call when no battlefield
     * exists.
     */
    public static void clear() {
        if (mBattlefield != null) {
            mBattlefield.mGamemode = null;

            if (mBattlefield.world != null) {
                org.jbox2d.dynamics.Body body = mBattlefield.world.getBodyList();

                while (body != null) {
                    Fixture fixture = body.getFixtureList();

                    while (fixture != null) {
                        body.destroyFixture(fixture);
                        fixture = fixture.getNext();
                    }

                    mBattlefield.world.destroyBody(body);

                    body = body.getNext();
                }

                Joint joint = mBattlefield.world.getJointList();

                while (joint != null) {
                    mBattlefield.world.destroyJoint(joint);
                    joint = joint.getNext();
                }

                mBattlefield.world = null;
            }
        }

        mBattlefield = null;
    }

    /**
     * Static shortcut to the singleton's game clock; requires a battlefield to exist.
     */
    public static float now() {
        return getBattlefield().now;
    }

    /**
     * Reads the field directly, so it throws if called after clear() or before construction.
     */
    public static org.jbox2d.dynamics.World world() {
        return mBattlefield.world;
    }

    /**
     * Draws the background paper as one textured quad using the buffers built in the constructor;
     * the vertex and texture-coordinate arrays are left enabled for the draws that follow.
     */
    public void drawBlotchCanvas(GL10 gl) {
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(  GL10.GL_TEXTURE_2D, texture.name);
            gl.glTexEnvf(      GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            gl.glTexCoordPointer( 2,GL10.GL_FLOAT, 0, coordinates);
            gl.glVertexPointer(   2,GL10.GL_FLOAT, 0, vertices);
            gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glActiveTexture(GL10.GL_TEXTURE0);
            gl.glClientActiveTexture(GL10.GL_TEXTURE0);

    }

    /**
     * Replaces the static instance that every static accessor returns.
     */
    public static void setSingleton(Battlefield b){
        mBattlefield = b;
    }

    /**
     * Scales the requested dimensions by the display density, sets up the repeating paper and
     * endzone textures with their quads, loads the per-type object textures, centres the camera
     * and builds the physics world bounded by a chain loop around the field.
     */
    public Battlefield(GL10 gl, Gamemode gamemode, CGSize dimensions) {
        
        setSingleton(this);
        mGamemode = gamemode;
        
        fb_fading = true; 
                
        // Multiplies the caller's CGSize in place, so the passed object and size end up being the
        // same scaled instance.
        dimensions.width *= Main.mInstance.densityScaleValue;
        dimensions.height *= Main.mInstance.densityScaleValue;
            
        size = dimensions;
        
        texture = TextureManager.getTexture("papier_a.pvr");
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.name);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        
        // Repeat counts for the tiled paper: a 1024 pixel high field with a 256 pixel texture
        // repeats it 4 times vertically, which GL_REPEAT makes possible.
        float lengths = size.height/texture.pixelsHigh; 
        float widths  = size.width /texture.pixelsWide; 
        
        // The quad is centred on the origin, so world coordinate (0,0) is the middle of the field.
        float[] verts = { -size.width/2, -size.height/2,
                           size.width/2, -size.height/2,
                          -size.width/2,  size.height/2,
                           size.width/2,  size.height/2 };
        vertices = ByteBuffer.allocateDirect(verts.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer(); 
        vertices.put(verts);
        vertices.position(0);
        // The t coordinate runs from lengths at the bottom vertices to 0 at the top, in
        // triangle-strip order matching verts.
        float[] bgcoords = { 0,       lengths,
                             widths,  lengths,
                             0,       0,
                             widths,  0 };
        coordinates = ByteBuffer.allocateDirect(bgcoords.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        coordinates.put(bgcoords);
        coordinates.position(0);
        
        endzone = TextureManager.getTexture("bleistiftlinie_1.pvr");
        gl.glBindTexture(GL10.GL_TEXTURE_2D, endzone.name);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        
        // The endzone line is one texture wide and the full field high, centred on x = 0; draw()
        // shifts it to each side.
        float[] lineverts = { -endzone.pixelsWide/2.0f,  -size.height/2,
                               endzone.pixelsWide/2.0f,  -size.height/2,
                              -endzone.pixelsWide/2.0f,   size.height/2,
                               endzone.pixelsWide/2.0f,   size.height/2 };
        linevertices = ByteBuffer.allocateDirect(lineverts.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer(); 
        linevertices.put(lineverts);
        linevertices.position(0);
        // The line texture is clamped horizontally and tiled vertically, once per pixelsHigh of
        // field height.
        float[] linecoords = { 0,  size.height/endzone.pixelsHigh,
                               1,  size.height/endzone.pixelsHigh,
                               0,  0,
                               1,  0 };
        linecoordinates = ByteBuffer.allocateDirect(linecoords.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        linecoordinates.put(linecoords);
        linecoordinates.position(0);    
        
        Blotch.initTextures(gl);
        blotches = new Vector<Blotch>(50);
        
        Smoke.initTextures(gl);
        smoke = new Vector<Smoke>(10);
        
        Projectile.initTextures(gl);
        projectiles = new Vector<Projectile>(50);
        
        Tank.initTextures(gl);
        tanks = new Vector<Tank>(6);
        
        Powerup.initTextures(gl);
        PowerupBox.initTextures(gl);
        
        Debris.initTextures(gl);
        scenery      = new Vector<Debris>(50);
        wreckage     = new Vector<Debris>(50);
        
        // Half the screen size negated puts the field centre in the middle of the screen; for a
        // 800x480 screen the camera starts at (-400,-240).
        camera      = new CGPoint(-(RenderThread.mSingleton.mWidth>>1),-(RenderThread.mSingleton.mHeight>>1));
        cameraGoal  = new CGPoint(-(RenderThread.mSingleton.mWidth>>1),-(RenderThread.mSingleton.mHeight>>1));
    
        // Setup physics world
        org.jbox2d.collision.AABB worldAABB = new org.jbox2d.collision.AABB();
        worldAABB.lowerBound.set(-size.width/2-0.010000001f,-size.height/2-0.010000001f);
        worldAABB.upperBound.set( (size.width /2)*PHYSICS_SCALE+0.1f, (size.height/2)*PHYSICS_SCALE+0.1f); 
        
        // Zero gravity because the field is viewed from above; bodies only move by applied forces
        // and impulses.
        org.jbox2d.common.Vec2 gravity         = new org.jbox2d.common.Vec2(0.0f, 0.0f);
        boolean                doSleep         = true;
        world = new org.jbox2d.dynamics.World(gravity);
        world.setAllowSleep(doSleep);
        world.setContactListener(new boxContactListener());
        
        // Corners of the boundary in physics units: a 1000x600 field gives a loop through
        // (-50,-30), (-50,30), (50,30), (50,-30).
        float coords[] = new float[8];
        coords[0] = -size.width/2*PHYSICS_SCALE; coords[1] = -size.height/2*PHYSICS_SCALE;
        coords[2] = -size.width/2*PHYSICS_SCALE; coords[3] =  size.height/2*PHYSICS_SCALE;
        coords[4] =  size.width/2*PHYSICS_SCALE; coords[5] =  size.height/2*PHYSICS_SCALE;
        coords[6] =  size.width/2*PHYSICS_SCALE; coords[7] = -size.height/2*PHYSICS_SCALE;
        org.jbox2d.collision.shapes.ChainShape chain;
        
        org.jbox2d.dynamics.BodyDef bd = new org.jbox2d.dynamics.BodyDef();
        org.jbox2d.dynamics.Body bc = world.createBody(bd);
        
        chain = new org.jbox2d.collision.shapes.ChainShape();
        org.jbox2d.common.Vec2[] loop = new org.jbox2d.common.Vec2[4];
        
        for (int i = 0; i < 4; ++i) {
            org.jbox2d.common.Vec2 v = new org.jbox2d.common.Vec2();
            v.set(coords[i*2],coords[i*2+1]);
            loop[i] = v;
        }
        // A closed loop keeps every dynamic body inside the field on all four sides.
        chain.createLoop(loop, 4);
        // The boundary body uses the default BodyDef type and a density of 0.
        bc.createFixture(chain, 0);
        
        boxes = new Vector<PowerupBox>(5);
    }

    /**
     * Prepares a fresh round: recentres the camera goal, empties the blotch lists, deletes
     * scenery, wreckage, tanks and boxes, places new obstacles for the game mode and seeds neutral
     * blotches.
     */
    public void reset() {
        
        float cameraX = -(RenderThread.mSingleton.mWidth>>1);
        float cameraY = -(RenderThread.mSingleton.mHeight>>1);
        
        cameraGoal = new CGPoint(cameraX, cameraY);
        blotches = new Vector<Blotch>(50);
        dried    = new Vector<Blotch>(50);
        {
            // Scenery and wreckage are both deleted and removed here, walking from the last index
            // down.
            int i=scenery.size();
            while(--i>=0) {
                scenery.elementAt(i).delete();
                scenery.removeElementAt(i);
            }

        }
        int i=wreckage.size();
        while(--i>=0) {
            wreckage.elementAt(i).delete();
            wreckage.removeElementAt(i);
        }

        // Tanks and boxes only have delete() called here; this loop does not remove them from the
        // lists itself.
        i=tanks.size();
        while(--i>=0) {
            tanks.elementAt(i).delete();
        }

        i=boxes.size();
        while(--i>=0) {
            boxes.elementAt(i).delete();
        }

        Random r_ = GameThread.mRandom;

        // Arcade mode scatters OBSTACLE_COUNT_ARCADE obstacles independently across all four
        // quadrants.
        if(mGamemode instanceof GamemodeArcade){
            for(i=0;i<OBSTACLE_COUNT_ARCADE;i++){ // make 20 obstacles and place them
                // Offsets are drawn from the unscaled size: with an unscaled width of 800,
                // (15..84)*800/200 gives 60..336 pixels before the sign flip.
                Debris debby1 = Debris.initAsObstacle();

                // between 7.5 and 42 percent of the width
                float offsetX = (15 + r_.nextInt(70)) * (size.width / Main.mInstance.densityScaleValue) / 200;
                offsetX *= r_.nextInt(2) != 0 ? 1 : -1;   // making it either positive or negative
                // between 7.5 and 42 percent of the height
                float offsetY = (15 + r_.nextInt(70)) * (size.height / Main.mInstance.densityScaleValue) / 200;
                offsetY *= r_.nextInt(2) != 0 ? 1 : -1;

                debby1.setPosition(new CGPoint(offsetX, offsetY));

                // Reads the stored position back and multiplies it by the density so the obstacle
                // matches the density-scaled field.
                offsetX = debby1.position.x * Main.mInstance.densityScaleValue;
                offsetY = debby1.position.y * Main.mInstance.densityScaleValue;
                debby1.setPosition(new CGPoint(offsetX, offsetY));
                debby1.angle = r_.nextInt(360);
                scenery.addElement(debby1);
            }
        }
        else if(mGamemode instanceof GamemodeVersus){
            // Versus mode places 5 obstacles and a point-mirrored twin of each, giving both sides
            // the same layout.
            for(i=0;i<5;i++){ // make 5 obstacles and place them (mirrored)
                Debris debby1 = Debris.initAsObstacle();

                // nextInt(size.width - size.width/2) yields 0 up to half the width minus one,
                // always non-negative before mirroring.
                float offsetX = r_.nextInt((int) (size.width - size.width/2));   // between 0 and plus 50 percent of the width
                float offsetY = r_.nextInt((int) (size.height - size.height/2)); // between 0 and plus 50 percent of the height

                debby1.setPosition(new CGPoint(offsetX, offsetY));

                // Shrinking toward the centre: with a width of 960 the x range 0..479 becomes
                // 0..159.
                offsetX = debby1.position.x / 3; // placing the obstacles nearer to the center
                offsetY = debby1.position.y / 2;

                debby1.setPosition(new CGPoint(offsetX, offsetY));

                // making sure that no obstacle is too close to the spawnpoint:

                int maxDistXFromCenter = 60;  // how far from the center could the tank be? (in pixel)
                int maxDistYFromCenter = 90;
                int distX = 200;    // where are the tanks spawned? (x and y)
                int distY = 0;

                // Tests whether the obstacle lies within 60 density pixels horizontally of x = 200
                // and 90 vertically of y = 0, the area checked for the spawn point.
                if(Math.abs(Math.abs(debby1.position.x) - distX * Main.mInstance.densityScaleValue) < maxDistXFromCenter * Main.mInstance.densityScaleValue){
                    if(Math.abs(debby1.position.y) < distY * Main.mInstance.densityScaleValue + maxDistYFromCenter * Main.mInstance.densityScaleValue){
                        offsetY = debby1.position.y;
                        offsetX = debby1.position.x;
                        // An obstacle in that area has its x and y swapped to move it elsewhere.
                        debby1.setPosition(new CGPoint(offsetY, offsetX));
                    }
                }

                debby1.setAngle(r_.nextInt(360));

                // The twin sits at the negated position, so it mirrors through the field centre.
                Debris debby2 = debby1.copy();

                debby2.setPosition(new CGPoint(-debby1.position.x, -debby1.position.y));
                // Turning by 180 degrees keeps the mirrored obstacle facing the opposite way; 300
                // becomes 120.
                debby2.setAngle(((int) debby1.angle + 180) % 360);

                scenery.addElement(debby1);
                scenery.addElement(debby2);
                }
        }

        float lengths = size.height/texture.pixelsHigh; 
        float widths  = size.width /texture.pixelsWide; 
        // The target count is field tiles times BLACK_BLOTCH_DENSITY; at 0 the condition is false
        // from the start and no blotches are added.
        while (blotches.size()<(lengths*widths)*BLACK_BLOTCH_DENSITY) {
            
        Blotch blotch;
        if(r_.nextInt(2)==1) {
            blotch = Blotch.initWithVectorAndArmy(new CGPoint(1,0), mGamemode.neutral);
        } 
        else {
            blotch = Blotch.initWithArmy(mGamemode.neutral);
        }
        blotch.angle = r_.nextInt(360);
        // Math.abs folds the random offsets into non-negative values, so seeded blotches land only
        // in the positive quadrant.
        float x = Math.abs(r_.nextInt((int)(size.width))  -( size.width/2));
        float y = Math.abs(r_.nextInt((int)(size.height)) -(size.height/2));
        blotch.position = new CGPoint(
                x, y);
            blotches.add(blotch);
        }    
    }
    
    /**
     * Advances the whole field by dt seconds in a fixed order: wreckage ageing, fade, clock,
     * camera, drying blotches, shot and steering input, army tick, physics step, then every
     * object's own update.
     */
    public void update(float dt) {
        int i;
        
        // Iterating from the end lets an element be removed without skipping the next one;
        // obstacles are never aged out.
        i=wreckage.size()-1;
        while(i>=0) {
            Debris wreck = wreckage.elementAt(i);
            if(!wreck.isObstacle)
            if(now-wreck.originTime>WRECKAGE_LIFETIME) {
                wreck.delete();
                wreckage.remove(wreck);
            }
            i--;
        }
        
        // fb_fade grows by dt/30 each frame, reaching its cap of 1 after 30 seconds of accumulated
        // dt.
        if(fb_fading) {
            fb_fade+=(dt/FB_FADE_SPEED); 
            if(fb_fade>1.0f) fb_fade = 1.0f;
        } 
        else     fb_fade = 0.0f;
        
        now+=dt;
        // Frame-rate independent smoothing: the filter is 0.85^(dt*60), so at 60 fps the camera
        // closes 15 percent of the gap each frame, and at 30 fps 0.7225 leaves about 72 percent.
        float CAMERA_FILTER = (float)Math.pow(0.85f, dt/(1/kDefaultFPS));
        camera.x = camera.x*(CAMERA_FILTER) + cameraGoal.x*(1.0f-CAMERA_FILTER);
        camera.y = camera.y*(CAMERA_FILTER) + cameraGoal.y*(1.0f-CAMERA_FILTER);
        // Snapping once within half a pixel stops the exponential approach from drifting forever.
        if(Math.abs(camera.x-cameraGoal.x)<0.5f) camera.x = cameraGoal.x;
        if(Math.abs(camera.y-cameraGoal.y)<0.5f) camera.y = cameraGoal.y;
        
        // Find out if a blotch has dried
        
        i=blotches.size()-1;
        // Walks backward so removeElementAt does not shift unvisited indices.
        while(i>=0) {
            Blotch blotch = blotches.elementAt(i);
            if(blotch.isDry()) {
                fb_age = now;
                blotches.removeElementAt(i);
            }
            i--;
        }
                  
        // Fire shot
        if (shootee!=null && !shootee.shouldFire && !shotMoved) {
            // While an aimed tank waits without new input, its aim decays by 0.7 per frame.
            shootee.aim = new org.jbox2d.common.Vec2(shootee.aim.x*(1.0f-SHOT_FILTER), shootee.aim.y*(1.0f-SHOT_FILTER));
            // A tank that can no longer fire drops back to being steered, with the touch state
            // switched to mover.
            if(!shootee.canFire()) {
                shootee.shouldFire = false;
                movee    = shootee;
                shootee  = null;
                touchState = TOUCH_STATE_MOVER;
            }
        }
        // Clearing here means the steering block below always sees false in this frame.
        shotMoved = false;
        
        // Move Tank 
        if(movee!=null && !shotMoved) {

            // Converts the touch point from screen to world pixels, then to physics units.
            CGPoint global = new CGPoint(mTouchX+camera.x,mTouchY+camera.y);
            
            org.jbox2d.common.Vec2 globalvec = new org.jbox2d.common.Vec2(global.x*PHYSICS_SCALE,global.y*PHYSICS_SCALE);
            // Touching the tank itself stops the engine sounds and applies no force this frame.
            if(movee.pick(globalvec)) {
                Sound.stopSound(Sound.mTankDrive);
                Sound.stopSound(Sound.mTankDriveFast);
            }
            else {
                if(movee.turbo<=0) {
                    Sound.stopSound(Sound.mTankDriveFast);
                    Sound.playSound(Sound.mTankDrive);
                }
                else {
                    Sound.stopSound(Sound.mTankDrive);
                    Sound.playSound(Sound.mTankDriveFast);
                }
                
                // The force points from the tank toward the finger, so a farther touch pulls
                // harder; the same vector becomes the aim direction.
                org.jbox2d.common.Vec2 incident = new org.jbox2d.common.Vec2((global.x-movee.position.x)*PHYSICS_SCALE,(global.y-movee.position.y)*PHYSICS_SCALE);
                movee.aim = incident;
                
                incident.mulLocal(movee.getSpeed(FORCE));
                // Applied at a body-local point offset from the centre, so the push also turns the
                // tank toward the touch.
                movee.body.applyForce(incident.mulLocal(Main.mInstance.densityScaleValue),movee.body.getWorldPoint(new org.jbox2d.common.Vec2(0,2.5f)));
                
                // The army update with a second argument of 1 runs only while a tank is actually
                // being driven.
                mGamemode.currentArmy.update(dt,1);
            }
        }
        else {
            Sound.stopSound(Sound.mTankDrive);
            Sound.stopSound(Sound.mTankDriveFast);
        }
        // Tick Army
        if(mGamemode.currentArmy!=null) {
            // The army is ticked before the physics step, so forces it applies act in this frame's
            // step.
            mGamemode.currentArmy.update(dt, 0);
            mGamemode.currentArmy.update(dt);
        }
                  
        // Step Physics
        world.step(dt, PHYSICS_ITERATIONS, PHYSICS_ITERATIONS);
        
        // Update Objects

        i=tanks.size()-1; // until we remove any, this is expected to be the current size
        // Backward indexing keeps the loop valid if a tank removes itself during its update.
        while(i>=0) {
        	tanks.elementAt(i).update(dt);
            i--;
        }
        for(Debris debris : scenery )
            debris.update(dt);
        for(Debris debris : wreckage)
            debris.update(dt);
        
        i=smoke.size()-1;
        while(i>=0) {
            smoke.elementAt(i).update(dt);
            i--;
        }
                  
        i=projectiles.size()-1;
        while(i>=0) {
            projectiles.elementAt(i).update(dt);
            i--;
        }
                  
        // Pre-decrement starts at the last box and stops after index 0.
        i=boxes.size();
        while(--i>=0) {
            boxes.elementAt(i).update(dt);
        }
                  
        // Cleared again after all updates so the next frame starts without a pending shot change.
        shotMoved = false;
    }

    /**
     * Renders one frame.
     */
    public void draw(GL10 gl) {
                
        // Draws back to front under one camera translation: paper, wet blotches, endzone lines,
        // vignettes, paper cutouts, boxes, tank bodies, turrets, smoke and projectiles.
        gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glColor4f(1,1,1,1);
            
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        // Shifting by minus the camera makes world coordinates map onto the screen.
        gl.glTranslatef(-camera.x, -camera.y, 0);

        /* Background */
        {
            drawBlotchCanvas(gl);
        }
        //end Background 
        
        Blotch.configRenderPipeline(gl);
        // Only wet blotches are drawn here; dried ones are removed from this list by update().
        for(Blotch blotch : blotches )
            blotch.draw(gl);
            Blotch.revertRenderPipeline(gl);
            
        /* Endzone lines */
        {
            //Push new matrix on stack
            gl.glPushMatrix();
            
            gl.glEnable(GL10.GL_BLEND);
            // DST_COLOR with ZERO multiplies the line texture into the paper beneath, so white
            // leaves it unchanged and dark pixels darken it.
            gl.glBlendFunc( GL10.GL_DST_COLOR, GL10.GL_ZERO );
            gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
            
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, linevertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, linecoordinates);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, endzone.name);
            
            // Two lines, each 100 density pixels inside an edge: for a 1000 wide field at density
            // 1, at x = -400 and then, after a further shift of 800, at x = 400.
            gl.glTranslatef(-size.width/2+(100*Main.mInstance.densityScaleValue), 0, 0); 
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glTranslatef( size.width-(200*Main.mInstance.densityScaleValue), 0, 0);  
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            
            gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
                        
            gl.glPopMatrix();
        }
        
        /* Scenery und Wrecks */
        {
            // All vignettes are drawn before any object body so no vignette overlaps a
            // neighbouring object.
            for(Debris debris : scenery ) 
                if(debris.isVisible(camera))
                    debris.drawVignette(gl);
            for(Debris debris : wreckage) 
                if(debris.isVisible(camera))
                    debris.drawVignette(gl);
            for(PowerupBox box : boxes )
                box.drawVignette(gl);
            for(Tank tank : tanks) 
                if(tank.isVisible(camera))
                    tank.drawVignette(gl);
            for(Debris debris : scenery ) 
                if(debris.isVisible(camera))
                    debris.drawPaper(gl);
            for(Debris debris : wreckage) 
                if(debris.isVisible(camera))
                    debris.drawPaper(gl);
            for(PowerupBox box : boxes )
                box.draw(gl);
            // Bodies and turrets are separate passes, so every turret is drawn above every tank
            // body.
            Tank.configRenderPipeline(gl);
            for(Tank tank : tanks) 
                if(tank.isVisible(camera))
                    tank.drawBody(gl);
                    Tank.revertRenderPipeline(gl);
            Tank.configRenderPipeline(gl);
            for(Tank tank : tanks) 
                if(tank.isVisible(camera))
                    tank.drawTurret(gl);
                    Tank.revertRenderPipeline(gl);
        }
        //begin Smoke
        {

        	// Smoke is walked from last to first, so older entries are drawn over newer ones.
        	int i=smoke.size()-1; // until we remove any, this is expected to be the current size
            while(i>=0) {
                Smoke s = smoke.elementAt(i);
                if(s.isVisible(camera)) 
                    s.draw(gl);
                i--;
            }
        }

        //begin Projectiles
        {      	                
            // Projectiles are drawn last so they appear above tanks and smoke.
            Projectile.configRenderPipeline(gl);
            for(Projectile projectile : projectiles) 
                if(projectile.isVisible(camera))
                    projectile.drawBullet(gl);
                    Projectile.revertRenderPipeline(gl);
        }
        
        // end matrix transformation
        gl.glPopMatrix(); // pop last matrix transformation   
    }

    /**
     * Pushes every dynamic, non-bullet body within the given radius away from the given point.
     */
    public void explosion (CGPoint position, float impulse, float radius) {
        
        // The blast centre is converted to physics units to compare with body positions.
        org.jbox2d.common.Vec2 ground_zero = new org.jbox2d.common.Vec2(
                position.x*PHYSICS_SCALE,
                position.y*PHYSICS_SCALE
                );

        org.jbox2d.dynamics.Body body = world.getBodyList();
        
        while (body != null) {
            // Static bodies such as the boundary and bullet bodies are skipped.
            if(!body.isBullet() && body.getType() != org.jbox2d.dynamics.BodyType.STATIC) {
                
                org.jbox2d.common.Vec2 obstacle = body.getPosition();
                org.jbox2d.common.Vec2 incident = obstacle.sub(ground_zero);
                float                length   = incident.length();
                incident.normalize();
                // Bodies exactly at the centre or outside radius are left alone; radius is
                // compared in physics units.
                if(length>0 && length < radius) {
                    // Clamping the distance at 1 caps the impulse at its full value: impulse 10 at
                    // distance 0.5 still gives 10, at distance 4 it gives 2.5.
                    if(length < 1) length = 1;
                    incident.mulLocal(impulse/length);
                    
                    Random r_ = GameThread.mRandom;
                    
                    // The impulse is applied at a random point up to one physics unit from the
                    // body centre, so bodies also spin.
                    body.applyLinearImpulse(incident.mulLocal(Main.mInstance.densityScaleValue),new org.jbox2d.common.Vec2(
                            obstacle.x+((r_.nextInt(20)-10)*PHYSICS_SCALE),
                            obstacle.y+((r_.nextInt(20)-10)*PHYSICS_SCALE)
                            ));
                }
            }
            body  = body.getNext();
        }     
    }

    /**
     * Unlinks the tank from the movee/shootee fields and removes it from the battlefield's tank list.
     * @param tank The tank to remove.
     */
    public void removeTank(Tank tank) {
        // Clears any touch link to the tank and drops the matching touch state to idle, so later
        // input does not act on a removed tank.
        if(movee==tank) {
            movee = null;
            if(touchState==TOUCH_STATE_MOVER) touchState=TOUCH_STATE_IDLE;
        }

        if(shootee==tank) {
            shootee = null;
            if(touchState==TOUCH_STATE_SHOOTER) touchState=TOUCH_STATE_IDLE;
        }

        tanks.removeElement(tank);
    }
    
    public void removeBox(PowerupBox box) {
        
        // Removes the box from the list only; the box's own cleanup is not done here.
        boxes.removeElement(box);
    }

    /**
     * Records the touch and hit-tests the current army's tanks in world physics units; the first
     * hit becomes the steered tank.
     */
    public void touchesBegan(float touchX, float touchY) {
        mTouchLastX = touchX;
        mTouchX     = touchX;
        mTouchLastY = touchY;
        mTouchY     = touchY;

        touchX += camera.x;
        touchY += camera.y;

        
        org.jbox2d.common.Vec2 vec = new org.jbox2d.common.Vec2(
                touchX*PHYSICS_SCALE,
                touchY*PHYSICS_SCALE);
        
        boolean picked = false;
        boolean shouldFire = false;
        for(Tank tank : tanks){
            // Tanks of other armies cannot be picked.
            if(tank.army!=mGamemode.currentArmy) continue;
            if(tank.shouldFire) shouldFire = true;
            if(tank.pick(vec)) {
            	
                Main.mInstance.buttonFeedback(Main.mInstance.mGLSurfaceView);
                movee                = tank;
                touchState           = TOUCH_STATE_MOVER;
                tank.selected      = true;
                picked = true;
                break;
            }
        }
        // Scrolling starts only if no tank was picked and no current-army tank is waiting to fire;
        // otherwise the previous touch state is kept.
        if(!picked && !shouldFire)
            touchState = TOUCH_STATE_SCROLLER;
    }

    /**
     * Ends the current touch; releases the shot if a tank was being aimed.
     */
    public void touchesEnded(float touchX, float touchY) {
        // Releases a steered tank and, in the shooter state, turns the finger position into the
        // shot aim before returning to idle.
        lastTouchDelta = 0.f;

        if(movee!=null) {
            movee.selected = false;
            movee = null;
        }
        if(touchState == TOUCH_STATE_SHOOTER) {

            // Offset from the tank's screen position to the release point, in screen pixels.
            CGPoint delta = new CGPoint(
                    touchX-(shootee.position.x-camera.x),
                    touchY-(shootee.position.y-camera.y));

            shotMoved = true;
            if(shootee.canFire()) {
                // The aim is 30 percent of that offset: releasing 200 pixels right of the tank
                // gives an aim x of 60.
                shootee.aim = new org.jbox2d.common.Vec2(delta.x*SHOT_SCALE,delta.y*SHOT_SCALE);
                shootee.shouldFire = true;
            }
            else {
                shootee.shouldFire = false;
                shootee.selected = false;
            }
            shootee = null;
        }
        touchState = TOUCH_STATE_IDLE;
    }

    /**
     * Tracks the finger and routes the motion to scrolling, to the switch from steering to aiming,
     * or to aim refinement, depending on the touch state.
     */
    public void touchesMoved(float diffX,float diffY, float x, float y) {
        mTouchLastX = mTouchX;
        mTouchLastY = mTouchY;
        mTouchX     = x;
        mTouchY     = y;
        // A rate in events per millisecond: events 20 milliseconds apart give 0.05.
        lastTouchDelta = 1.f / (System.currentTimeMillis() - lastTouchEvent);
        lastTouchEvent = System.currentTimeMillis();
        if(touchState == TOUCH_STATE_SCROLLER) {
            // Dragging moves the camera goal opposite the finger, so the field follows the finger.
            cameraGoal.x -= mTouchX-mTouchLastX;
            cameraGoal.y -= mTouchY-mTouchLastY;
            // Clamps the goal so the screen stays within the field: for a 1000 wide field and 800
            // wide screen, x stays in -500..-300.
            cameraGoal.x = Math.round(Math.max(-size.width/2,Math.min(cameraGoal.x,size.width/2-RenderThread.mSingleton.mWidth)));
            cameraGoal.y = Math.round(Math.max(-size.height/2,Math.min(cameraGoal.y,size.height/2-RenderThread.mSingleton.mHeight)));
        }
        else if (touchState == TOUCH_STATE_MOVER) {

            org.jbox2d.common.Vec2 delta = new org.jbox2d.common.Vec2(mTouchX-mTouchLastX,mTouchY-mTouchLastY);

            // A fast flick while steering turns the tank into the shootee with that flick as its
            // initial aim.
            if(delta.lengthSquared()>TANK_FIRE_THRESHOLD) {
                shootee    = movee;
                movee      = null;
                
                shootee.aim   = delta;
                shotMoved = true;
                touchState = TOUCH_STATE_SHOOTER;
            }
        }
        else if (touchState == TOUCH_STATE_SHOOTER) {

            org.jbox2d.common.Vec2 delta = new org.jbox2d.common.Vec2(mTouchX-mTouchLastX,mTouchY-mTouchLastY);
            // Only motion with a positive dot product against the current aim refines it, so
            // moving back toward the tank does not flip the shot.
            if((delta.x*shootee.aim.x+delta.y*shootee.aim.y)>0) {
                shootee.aim   = new org.jbox2d.common.Vec2(shootee.aim.x*(1.0f-SHOT_FILTER)+diffX*SHOT_FILTER,
                                                           shootee.aim.y*(1.0f-SHOT_FILTER)+diffY*SHOT_FILTER);
                shotMoved = true;
            }
            else
                shotMoved = false;
        }
    }
        
    /**
     * Returns the current singleton, or null after clear().
     */
    public static Battlefield getBattlefield() {
        return mBattlefield;
    }
    
    /**
     * Replaces the army's tanks with floor(sqrt(wave)) new ones spread near the field edges, each
     * with a randomly chosen AI strategy, refilling the army's ink after each spawn.
     */
    public static void spawnWave(int wave, Army army) {
     
        //Remove all left over tanks, since they aren't needed anymore
        army.deleteTanks();
        
        // calculate number of tanks to spawn
        int tank_count = (int)Math.sqrt(wave);
                
        // Generate new units
        for(int i=0;i<tank_count;i++) {
        	
            // Find a suitable position to spawn this tank
            CGPoint location = 
                new CGPoint(
                    (GameThread.mRandom.nextInt()%(int)mBattlefield.size.width)*0.45f,
                    ((int)mBattlefield.size.height)*0.45f);
            // x comes from a signed random modulo the width, times 0.45; if it exceeds 0.45 of the
            // height it is pushed to 0.45 of the width. With 1000x600, 360 exceeds 270, so the
            // tank goes to x = 450, y = 270.
            if(location.x>location.y)
                location.x = mBattlefield.size.width*0.45f;
            else 
                location.y = mBattlefield.size.height*0.45f;
            
            // Random signs spread the spawn points over all four sides.
            location.x *= (GameThread.mRandom.nextInt(2)>0?1.0f:-1.0f);
            location.y *= (GameThread.mRandom.nextInt(2)>0?1.0f:-1.0f);
            // The camera position decides the vertical side: above -60 forces spawns to the
            // negative y half, below -260 to the positive half.
            if(getBattlefield().camera.y> -60)  location.y = -Math.abs(location.y);
            if(getBattlefield().camera.y<-260)  location.y = Math.abs(location.y);
            
            // Create the tank itself
            Tank tank = spawnTank(location, army, wave);

            // Configure the tank's AI strategy
            switch(GameThread.mRandom.nextInt(3)) {
                // Strategy odds: case 0 gives 1 one third of the time and 2 otherwise, case 1
                // gives 2, case 2 gives 1 in arcade before wave 10 and 3 otherwise.
                case 0:
                    if(GameThread.mRandom.nextInt(3)==0)
                        tank.aiStrategy = 1;
                    else
                        tank.aiStrategy = 2;
                   break;
                case 1:
                    tank.aiStrategy = 2;
                   break;
                case 2:
                    if(GameThread.mGamemode instanceof GamemodeArcade && wave<10)
                        tank.aiStrategy = 1;
                    else
                        tank.aiStrategy = 3;
                   break;
            }
            
            // IDs follow spawn order within the wave, starting at 0.
            tank.setID(i);
            
            // Fill the ink of this army
            army.fillInk();
        }
    }

    /**
     * Same as the three-argument overload, but overrides the random heading and recomputes the aim
     * so it points along the given angle.
     */
    public static Tank spawnTank(CGPoint position, float angle, Army army, int wave) {
        
        Tank tank = spawnTank(position, army, wave);
        
        tank.setAngle(angle);
        tank.aim = new org.jbox2d.common.Vec2(
              (float)Math.cos(tank.angle/180*Math.PI),
              (float)Math.sin(tank.angle/180*Math.PI));
        
        return tank;
    }
    
    /**
     * Creates a tank for the army on the singleton battlefield, adds it to both the army's and the
     * battlefield's tank lists, and scales its AI strength with the wave.
     */
    public static Tank spawnTank(CGPoint position, Army army, int wave) {
        
        Tank tank = Tank.initWithArmyAndBattlefield(army, getBattlefield());
        tank.setPosition(position);
        // nextInt() % 360 can be negative, so the angle ranges over -359..359; the aim is the
        // matching unit vector.
        tank.setAngle(GameThread.mRandom.nextInt()%360);
        tank.aim = new org.jbox2d.common.Vec2(
                (float)Math.cos(tank.angle/180*Math.PI),
                (float)Math.sin(tank.angle/180*Math.PI));
        // Engine level grows 25 per wave and gun level 2 per wave before scaling: at wave 4 and
        // density 1 the engine level becomes (base + 100) * 0.5.
        tank.aiEngineLevel = (tank.aiEngineLevel+wave*25.0f)*Main.mInstance.densityScaleValue*0.5f;
        tank.aiGunLevel    = (tank.aiGunLevel+wave*2.0f)*Main.mInstance.densityScaleValue*0.8f;
        
        army.tanks.add(tank);
        getBattlefield().tanks.add(tank);
        return tank;
    }
    

}
