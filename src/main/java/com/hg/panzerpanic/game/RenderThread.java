/*
 * Acts as the GL surface's renderer. It picks a 16-bit colour config and sets an orthographic
 * projection in screen pixels. Each frame it clears to white and asks the current game mode to
 * draw itself. Its size fields tell the game thread when the surface is ready, and getGL hands out
 * the context from the latest callback.
 */
package com.hg.panzerpanic.game;

import android.opengl.GLSurfaceView;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.gfx.util.TextureManager;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the running game mode in screen pixels, y down like touches.
 */
public class RenderThread implements GLSurfaceView.Renderer, GLSurfaceView.EGLConfigChooser {
    public static RenderThread mSingleton;
    private static GL10 mGL;

    public int mWidth;
    public int mHeight;

    public RenderThread(Main main) {
        mSingleton = this;
    }

    public static GL10 getGL() {
        return mGL;
    }

    public static void clear() {
        mSingleton = null;
        mGL = null;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Asks for 5, 6 and 5 bits of red, green and blue, and takes the first config that
        // matches.
        int[] attributes = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_NONE };
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(display, attributes, configs, 1, new int[1]);
        return configs[0];
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mGL = gl;
        // A new surface has none of the old textures.
        TextureManager.clear();
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        // Alpha blending, so the transparent parts of textures show what lies under them.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(1, 1, 1, 1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mGL = gl;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top is 0 and bottom is height, so a touch at pixel (x, y) lands on the same drawing
        // coordinate.
        gl.glOrthof(0, width, height, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // A nonzero height is the signal the game thread waits for.
        mHeight = height;
        mWidth = width;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mGL = gl;
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glLoadIdentity();
        // Read once into a local, because clear can set the shared field to null between a check
        // and the call.
        Gamemode mode = GameThread.mGamemode;
        if (mode != null) {
            mode.draw(gl);
        }
    }
}
