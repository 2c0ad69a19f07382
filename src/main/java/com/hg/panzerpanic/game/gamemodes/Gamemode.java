package com.hg.panzerpanic.game.gamemodes;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGSize;

import javax.microedition.khronos.opengles.GL10;

/**
 * One game: its armies, its battlefield and its HUD. The game thread updates it, the render thread
 * draws it and the surface hands it touches, each holding its lock.
 */
public abstract class Gamemode {
    public volatile boolean mFlagNextTank = false;
    public volatile boolean mFlagRequestCloseGame = false;
    public volatile boolean mFlagPaused = false;

    /** The army whose tanks the touches drive. */
    public Army currentArmy;
    /** The army of unowned blotches. */
    public Army neutral = new Army(0, false);

    public Battlefield battlefield;
    private int nextTank = 0;
    /** A touch that resumed or restarted the game is not played on. */
    private boolean touchUsed = false;

    public static Gamemode getGamemode() {
        return GameThread.mGamemode;
    }

    /** The field's size before density scaling. */
    protected abstract CGSize fieldSize();

    /** Resets the field and places the armies on it. */
    protected abstract void start();

    /** The mode's own rules, after the battlefield's step. */
    protected abstract void step(float dt);

    protected abstract boolean isOver();

    protected abstract void drawHud(GL10 gl);

    /** The current army ran out of ink. */
    public void endTurn() {
    }

    public synchronized void update(float dt) {
        if (battlefield == null || mFlagPaused || isOver()) {
            return;
        }
        if (mFlagNextTank) {
            mFlagNextTank = false;
            if (!currentArmy.tanks.isEmpty()) {
                Tank tank = currentArmy.tanks.elementAt(nextTank++ % currentArmy.tanks.size());
                battlefield.cameraGoal.x = tank.position.x - RenderThread.mSingleton.mWidth / 2;
                battlefield.cameraGoal.y = tank.position.y - RenderThread.mSingleton.mHeight / 2;
            }
        }
        battlefield.update(dt);
        step(dt);
    }

    public synchronized void draw(GL10 gl) {
        if (battlefield == null) {
            // The battlefield loads its textures, so it is built here, on the render thread.
            battlefield = new Battlefield(gl, this, fieldSize());
            start();
        }
        battlefield.draw(gl);
        gl.glColor4f(1, 1, 1, 1);
        for (Tank tank : currentArmy.tanks) {
            if (!tank.indicatorVisible(battlefield.camera)) {
                drawIndicator(gl, tank);
            }
        }
        gl.glColor4f(1, 1, 1, 1);
        drawHud(gl);
        if (mFlagPaused) {
            drawCentered(gl, TextureManager.getTexture("pause_v2_l"), RenderThread.mSingleton.mHeight / 2);
        }
    }

    /** Points an arrow from the screen's edge at a tank that is off screen. */
    private void drawIndicator(GL10 gl, Tank tank) {
        Texture2D arrow = TextureManager.getTexture("pfeil_l");
        float w = RenderThread.mSingleton.mWidth;
        float h = RenderThread.mSingleton.mHeight;
        float x = tank.position.x - battlefield.camera.x;
        float y = tank.position.y - battlefield.camera.y;
        gl.glPushMatrix();
        gl.glTranslatef(Math.max(arrow.pixelsWide, Math.min(x, w - arrow.pixelsWide)),
                Math.max(arrow.pixelsWide, Math.min(y, h - arrow.pixelsWide)), 0);
        gl.glRotatef((float) Math.toDegrees(Math.atan2(y - h / 2, x - w / 2)), 0, 0, 1);
        gl.glTranslatef(-arrow.pixelsWide, -arrow.pixelsHigh / 2f, 0);
        arrow.draw(gl);
        gl.glPopMatrix();
    }

    public synchronized void touchesBegan(float x, float y) {
        touchUsed = mFlagPaused || isOver();
        if (mFlagPaused) {
            mFlagPaused = false;
        } else if (isOver()) {
            start();
        } else if (battlefield != null) {
            battlefield.touchesBegan(x, y);
        }
    }

    public synchronized void touchesMoved(float dx, float dy, float x, float y) {
        if (!touchUsed && battlefield != null) {
            battlefield.touchesMoved(dx, dy, x, y);
        }
    }

    public synchronized void touchesEnded(float x, float y) {
        if (!touchUsed && battlefield != null) {
            battlefield.touchesEnded(x, y);
        }
        touchUsed = false;
    }

    /** Draws a texture centred across the screen with its top at y. */
    protected float drawCentered(GL10 gl, Texture2D texture, float y) {
        texture.drawAt(gl, (RenderThread.mSingleton.mWidth - texture.pixelsWide) / 2, y);
        return y + texture.pixelsHigh;
    }

    /** Draws a number in big digits from x, y; returns the x after it. */
    protected float drawNumber(GL10 gl, int number, float x, float y) {
        for (char digit : String.valueOf(number).toCharArray()) {
            Texture2D texture = TextureManager.getTexture("zahlen_gross_" + digit);
            texture.drawAt(gl, x, y);
            x += texture.pixelsWide;
        }
        return x;
    }
}
