/*
 * Marks the paper where something hit. The mark is a crater from one of 20 textures or a splat
 * from one of 5, tinted with an army's colour. initTextures must run before the factories, which
 * pick from its arrays. Each blotch stores when it was made, so isDry can tell when 20 seconds
 * have passed.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.object.classes.Anchored;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;

import javax.microedition.khronos.opengles.GL10;

/**
 * A crater or ink splat on the paper, in its army's colour, until it has dried.
 */
public class Blotch extends Anchored {
    public static final float DRY_TIME = 20.0f; // seconds
    public static final int CRATERS = 20;
    public static final int SPLATS = 5;

    private static Texture2D[] craters;
    private static Texture2D[] splats;

    public Army army;
    private Texture2D texture;
    private float born;

    public static void initTextures(GL10 gl) {
        craters = TextureManager.getTextures("krater_%d", CRATERS);
        splats = TextureManager.getTextures("riesenkrater_%d", SPLATS);
    }

    public static Blotch initWithArmy(Army army) {
        return make(craters[GameThread.mRandom.nextInt(CRATERS)], army);
    }

    /** A splat stretched along the vector. */
    public static Blotch initWithVectorAndArmy(CGPoint vector, Army army) {
        Blotch blotch = make(splats[GameThread.mRandom.nextInt(SPLATS)], army);
        // Rotates the splat toward the vector: (0, 1) gives 90 degrees, and the 1.5 stretch on x
        // then lies along it.
        blotch.angle = (float) Math.toDegrees(Math.atan2(vector.y, vector.x));
        blotch.setScale(1.5f, 1.0f);
        return blotch;
    }

    private static Blotch make(Texture2D texture, Army army) {
        Blotch blotch = new Blotch();
        blotch.army = army;
        blotch.texture = texture;
        blotch.born = Battlefield.now();
        blotch.setSize(texture.pixelsWide, texture.pixelsHigh);
        blotch.anchor = VCENTER | HCENTER;
        return blotch;
    }

    public boolean isDry() {
        // A blotch made at 5.0 seconds is dry once the clock passes 25.0.
        return Battlefield.now() - born > DRY_TIME;
    }

    public void draw(GL10 gl) {
        // Alpha 0.8 lets the paper show through, and the neutral army tints the mark grey.
        gl.glColor4f(army.color[0], army.color[1], army.color[2], 0.8f);
        gl.glPushMatrix();
        applyTransform();
        texture.draw(gl);
        gl.glPopMatrix();
    }
}
