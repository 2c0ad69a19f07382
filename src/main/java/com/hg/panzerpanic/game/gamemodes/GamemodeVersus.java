/*
 * Runs the two-player game: three blue and three red tanks face each other, and the touches drive
 * the current army with ink that does not come back. endTurn swaps the armies and refills the new
 * army's ink. When one army has no tanks the other wins the round. The result shows for three
 * seconds, then start sets up the next round, and the mode never ends by itself.
 */
package com.hg.panzerpanic.game.gamemodes;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.CGSize;
import com.hg.panzerpanic.util.Sound;

import javax.microedition.khronos.opengles.GL10;

/**
 * Two players on one device, blue and red, taking turns for as long as their ink lasts. An army
 * without tanks loses the round; rounds go on and are counted.
 */
public class GamemodeVersus extends Gamemode {
    public static final int TANKS = 3;
    public static final float ROUND_PAUSE = 3.0f; // seconds the result shows before the next round

    public Army blue;
    public Army red;
    public int round = 0;
    public int blueWins = 0;
    public int redWins = 0;
    /**
     * Negative while a round is being played; otherwise the seconds left to show its result.
     */
    private float roundOver = -1;

    @Override
    protected CGSize fieldSize() {
        return new CGSize(1200, 800);
    }

    @Override
    protected void start() {
        battlefield.reset();
        blue = new Army(1, false);
        red = new Army(2, false);
        float density = Main.mInstance.densityScaleValue;
        for (int i = 0; i < TANKS; i++) {
            // At density 1 the rows sit at y -60, 0 and 60. Red gets them mirrored and faces blue
            // at 180 degrees.
            float y = (i - 1) * 60 * density;
            Battlefield.spawnTank(new CGPoint(-200 * density, y), 0, blue, 0);
            Battlefield.spawnTank(new CGPoint(200 * density, -y), 180, red, 0);
        }
        currentArmy = blue;
        blue.fillInk();
        // Counts every start, so the first round shows as 1.
        round++;
        roundOver = -1;
    }

    @Override
    public void endTurn() {
        // Ends the touch in progress on the battlefield before the other army takes over.
        battlefield.touchesEnded(0, 0);
        currentArmy = currentArmy == blue ? red : blue;
        currentArmy.fillInk();
    }

    @Override
    protected void step(float dt) {
        if (roundOver < 0 && (blue.tanks.isEmpty() || red.tanks.isEmpty())) {
            // If both armies die in the same step, blue's empty check comes first and red gets the
            // round.
            if (blue.tanks.isEmpty()) {
                redWins++;
            } else {
                blueWins++;
            }
            Sound.playSound(Sound.mJingle3);
            roundOver = ROUND_PAUSE;
        } else if (roundOver >= 0) {
            // At 60 frames a second the 3 seconds last about 180 steps, then start resets the
            // field and both armies.
            roundOver -= dt;
            if (roundOver < 0) {
                start();
            }
        }
    }

    @Override
    protected boolean isOver() {
        // The game is never over, so touches are always played and rounds repeat until the game is
        // closed.
        return false;
    }

    @Override
    protected void drawHud(GL10 gl) {
        Texture2D roundText = TextureManager.getTexture("runde");
        roundText.drawAt(gl, 5, 10);
        float x = drawNumber(gl, round, 10 + roundText.pixelsWide, 10);
        gl.glColor4f(0.3f, 0.3f, 1, 1);
        x = drawNumber(gl, blueWins, x + 30, 10);
        gl.glColor4f(1, 0.3f, 0.3f, 1);
        drawNumber(gl, redWins, x + 20, 10);
        gl.glColor4f(1, 1, 1, 1);
        String turn = currentArmy == blue ? "blau_l" : "rot_l";
        // The winner is the army with tanks left; rot_l shows when blue has none.
        if (roundOver >= 0) {
            float y = drawCentered(gl, TextureManager.getTexture(blue.tanks.isEmpty() ? "rot_l" : "blau_l"),
                    RenderThread.mSingleton.mHeight / 3);
            drawCentered(gl, TextureManager.getTexture("gewinnt_l"), y + 10);
        } else {
            float y = drawCentered(gl, TextureManager.getTexture(turn), 10);
            gl.glPushMatrix();
            gl.glTranslatef((RenderThread.mSingleton.mWidth - 128) / 2, y + 5, 0);
            // The ink bar is scaled to the current army's share of the maximum ink and tinted in
            // its colour.
            gl.glScalef(currentArmy.ink / Army.MAX_INK, 1, 1);
            gl.glColor4f(currentArmy.color[0], currentArmy.color[1], currentArmy.color[2], 0.8f);
            TextureManager.getTexture("tintenpatrone_1").draw(gl);
            gl.glPopMatrix();
            gl.glColor4f(1, 1, 1, 1);
        }
    }
}
