/*
 * Runs the one-player game: three player tanks against computer waves spawned by wave number. Both
 * armies regain ink over time. Each step lets the enemy fire, then checks for defeat, then for the
 * next wave, then for the box timer. When the player has no tanks left the game is over and the
 * highscore is saved if it was beaten. The next touch restarts the game through start.
 */
package com.hg.panzerpanic.game.gamemodes;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.PowerupBox;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.CGSize;
import com.hg.panzerpanic.util.Sound;

import javax.microedition.khronos.opengles.GL10;

/**
 * One player: the player's army against ever larger computer waves. Waves survived are the score.
 */
public class GamemodeArcade extends Gamemode {
    public static final int PLAYER_TANKS = 3;
    public static final float BOX_INTERVAL_MIN = 10.0f; // seconds
    public static final float BOX_INTERVAL_RANGE = 10.0f;

    public Army player;
    public Army enemy;
    public int wave;
    public boolean gameOver;
    private float boxTimer;

    @Override
    protected CGSize fieldSize() {
        return new CGSize(1600, 1200);
    }

    @Override
    protected void start() {
        battlefield.reset();
        player = new Army(1, true);
        enemy = new Army(2, true);
        currentArmy = player;
        float density = Main.mInstance.densityScaleValue;
        for (int i = 0; i < PLAYER_TANKS; i++) {
            // At density 1, x is -80, 0 and 80 pixels, and all three tanks face 270 degrees.
            Battlefield.spawnTank(new CGPoint((i - 1) * 80 * density, 0), 270, player, 0);
        }
        player.fillInk();
        wave = 1;
        gameOver = false;
        // The first box falls after exactly 10 seconds, and later ones after 10 to 20.
        boxTimer = BOX_INTERVAL_MIN;
        Battlefield.spawnWave(wave, enemy);
    }

    @Override
    protected void step(float dt) {
        enemy.update(dt);
        if (player.tanks.isEmpty()) {
            gameOver = true;
            Sound.playSound(Sound.mJingle2);
            // Waves survived is wave minus one, so losing during wave 4 scores 3. Once isOver is
            // true, step no longer runs, so the jingle and the save happen once.
            if (wave - 1 > GameThread.mHighscore) {
                GameThread.saveHighscore(wave - 1);
            }
            return;
        }
        // Clearing a wave brings the next one at once.
        if (enemy.tanks.isEmpty()) {
            wave++;
            Sound.playSound(Sound.mJingle1);
            Battlefield.spawnWave(wave, enemy);
        }
        boxTimer -= dt;
        if (boxTimer <= 0) {
            boxTimer = BOX_INTERVAL_MIN + GameThread.mRandom.nextFloat() * BOX_INTERVAL_RANGE;
            // The box lands up to 40% of the field's width and height either side of the origin.
            PowerupBox.drop(new CGPoint(
                    (GameThread.mRandom.nextFloat() - 0.5f) * battlefield.size.width * 0.8f,
                    (GameThread.mRandom.nextFloat() - 0.5f) * battlefield.size.height * 0.8f));
        }
    }

    @Override
    protected boolean isOver() {
        return gameOver;
    }

    @Override
    protected void drawHud(GL10 gl) {
        Texture2D stage = TextureManager.getTexture("stage");
        stage.drawAt(gl, 5, 10);
        float x = drawNumber(gl, wave, 10 + stage.pixelsWide, 10);
        gl.glColor4f(0.2f, 0.2f, 1, 0.8f);
        gl.glPushMatrix();
        gl.glTranslatef(x + 20, 20, 0);
        // The bar's width follows the ink: 50 of 100 draws it at half width.
        gl.glScalef(player.ink / Army.MAX_INK, 1, 1);
        TextureManager.getTexture("tintenpatrone_1").draw(gl);
        gl.glPopMatrix();
        gl.glColor4f(1, 1, 1, 1);
        if (gameOver) {
            float y = drawCentered(gl, TextureManager.getTexture("battle_is_over"), RenderThread.mSingleton.mHeight / 4);
            y = drawCentered(gl, TextureManager.getTexture("waves_survived"), y + 10);
            // The "nochmal" texture goes below the score; a touch now restarts the game through
            // the base class.
            drawNumber(gl, wave - 1, RenderThread.mSingleton.mWidth / 2 - 20, y + 10);
            drawCentered(gl, TextureManager.getTexture("nochmal"), y + 80);
        }
    }
}
