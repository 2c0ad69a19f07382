package com.hg.panzerpanic.gfx;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.hg.panzerpanic.game.gamemodes.Gamemode;

/**
 * The game's surface: hands each touch to the running game mode.
 */
public class GLSurface extends GLSurfaceView {
    private float lastX;
    private float lastY;

    public GLSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The game's textures are loaded once, so they are kept while the app is left.
        setPreserveEGLContextOnPause(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Gamemode mode = Gamemode.getGamemode();
        float x = event.getX();
        float y = event.getY();
        if (mode != null) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mode.touchesBegan(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mode.touchesMoved(x - lastX, y - lastY, x, y);
                break;
            case MotionEvent.ACTION_UP:
                mode.touchesEnded(x, y);
                break;
            }
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
