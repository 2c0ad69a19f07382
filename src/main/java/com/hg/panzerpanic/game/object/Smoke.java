/*
 * Shows a smoke puff at a point with a random one of the puff textures and a random rotation.
 * update grows it with its age and takes it out of the battlefield's smoke list once LIFETIME has
 * passed, while draw fades it toward transparent over the same time.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.object.classes.Anchored;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;

import javax.microedition.khronos.opengles.GL10;

/**
 * A short puff that grows, fades and leaves the battlefield's list.
 */
public class Smoke extends Anchored {
    public static final float LIFETIME = 1.0f; // seconds
    public static final int PUFFS = 5;

    private static Texture2D[] puffs;

    private final Texture2D texture;
    private float age = 0.0f;

    public static void initTextures(GL10 gl) {
        puffs = TextureManager.getTextures("rauch_b%d", PUFFS);
    }

    public Smoke(CGPoint at) {
        // initTextures must run first; nextInt(PUFFS) picks an index from 0 to 4.
        texture = puffs[GameThread.mRandom.nextInt(PUFFS)];
        position = new CGPoint(at.x, at.y);
        angle = GameThread.mRandom.nextInt(360);
        setSize(texture.pixelsWide, texture.pixelsHigh);
        anchor = VCENTER | HCENTER;
    }

    public void update(float dt) {
        age += dt;
        // Half a second in, the puff is drawn at 1.5 times its size, reaching about 2 times just
        // before removal.
        setScale(1 + age, 1 + age);
        if (age > LIFETIME) {
            Battlefield.getBattlefield().smoke.removeElement(this);
        }
    }

    public void draw(GL10 gl) {
        // Alpha falls linearly with age: at 0.25 s it is 0.75; the clamp stops it going negative.
        gl.glColor4f(1, 1, 1, Math.max(0, 1 - age / LIFETIME));
        gl.glPushMatrix();
        applyTransform();
        texture.draw(gl);
        gl.glPopMatrix();
        // Restores opaque white so the fade does not tint whatever is drawn next.
        gl.glColor4f(1, 1, 1, 1);
    }
}
