package com.hg.panzerpanic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.drateno.panzerpanic.R;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.util.Sound;
import com.hg.panzerpanic.views.SplashView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the device's part for tests and the start: a fresh process, the launch, the video's end,
 * the GL surface, and waiting for the app's own threads.
 */
public class Device {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;

    /** Static state as a new process has it; on a device each launch is a new process. */
    public static void freshProcess() throws Exception {
        GameThread.clear();
        GameThread.onSystemResume();
        RenderThread.clear();
        Battlefield.clear();
        Main.mInstance = null;
        Main.keyGuard = null;
        SplashView.mainMenu = null;
        SplashView.helpMenu = null;
        GameThread.mHighscore = 0;
        for (Field f : Sound.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        Locale.setDefault(Locale.US);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Launches Main as Android does and lets the update check answer. */
    public static Main launch() throws Exception {
        freshProcess();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds, while the app's threads run. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** The splash video screen that Main started. */
    public static AvideoActivity video(Main main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AvideoActivity.class, intent).setup().get();
    }

    public static RelativeLayout videoLayout(AvideoActivity video) {
        return (RelativeLayout) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The video runs to its end. */
    public static void endVideo(AvideoActivity video) {
        VideoView view = (VideoView) videoLayout(video).getChildAt(0);
        shadowOf(view).getOnCompletionListener().onCompletion(new MediaPlayer());
        idle();
    }

    /** From the launch to the first screen that waits for the user. */
    public static Main toFirstScreen() throws Exception {
        Main main = launch();
        endVideo(video(main));
        until("the splash screen to end", () -> main.findViewById(R.id.languagelist) != null
                || main.findViewById(R.id.sound_on) != null);
        return main;
    }

    /** From the launch through the language list and the sound question to the main menu. */
    public static Main toMainMenu(boolean sound) throws Exception {
        Main main = toFirstScreen();
        ListView list = main.findViewById(R.id.languagelist);
        if (list != null) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            idle();
        }
        main.findViewById(sound ? R.id.sound_on : R.id.sound_off).performClick();
        idle();
        assertTrue(main.findViewById(R.id.menu_main) != null);
        return main;
    }

    /** Texture names that the GL stand-in drew with GL_TEXTURE_2D on. */
    public static final Set<Integer> texturedDraws = ConcurrentHashMap.newKeySet();

    /** A GL stand-in: fresh texture names, 0 for everything else; notes textured draws. */
    public static GL10 gl() {
        AtomicInteger names = new AtomicInteger();
        int[] state = new int[2]; // GL_TEXTURE_2D on (1) or off, bound texture
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glEnable", "glDisable" -> {
                            if ((Integer) args[0] == GL10.GL_TEXTURE_2D) state[0] = method.getName().equals("glEnable") ? 1 : 0;
                        }
                        case "glBindTexture" -> state[1] = (Integer) args[1];
                        case "glDrawArrays" -> {
                            if (state[0] == 1) texturedDraws.add(state[1]);
                        }
                    }
                    if (method.getName().equals("glGenTextures")) {
                        int[] out = (int[]) args[1];
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            out[(Integer) args[2] + i] = names.incrementAndGet();
                        }
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? 0 : type == boolean.class ? false : null;
                });
    }

    /** The surface comes up: the game thread makes its mode, the first frame builds the field. */
    public static Gamemode surface(GL10 gl) throws InterruptedException {
        RenderThread renderer = RenderThread.mSingleton;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
        until("the game mode", () -> GameThread.mGamemode != null);
        renderer.onDrawFrame(gl);
        return GameThread.mGamemode;
    }

    /** From the main menu's player button to a running game on its surface. */
    public static Gamemode startGame(Main main, int button) throws InterruptedException {
        main.findViewById(button).performClick();
        idle();
        return surface(gl());
    }

    /** Holds the game thread, as the app's pause does, and steps the game frame by frame. */
    public static void play(Gamemode mode, float seconds) throws InterruptedException {
        GameThread.onSystemPause();
        until("the game thread to hold", () -> GameThread.mSingleton.getState() == Thread.State.WAITING);
        for (int frame = 0; frame < seconds * 60; frame++) {
            mode.update(1 / 60f);
        }
    }

    /** A finger on the game's surface, at screen pixels. */
    public static void touch(Main main, int action, float x, float y) {
        main.mGLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags from a point to another in small moves, then lifts the finger there. */
    public static void drag(Main main, float x, float y, float toX, float toY, boolean lift) {
        touch(main, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(main, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10);
        }
        if (lift) {
            touch(main, MotionEvent.ACTION_UP, toX, toY);
        }
    }

    /** A quick flick from a tank that turns into a shot released at the given screen point. */
    public static void flick(Main main, Tank tank, float toX, float toY) {
        Battlefield field = Battlefield.getBattlefield();
        float x = tank.position.x - field.camera.x;
        float y = tank.position.y - field.camera.y;
        touch(main, MotionEvent.ACTION_DOWN, x, y);
        touch(main, MotionEvent.ACTION_MOVE, x + (toX - x) / 4, y + (toY - y) / 4);
        touch(main, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Saves what the activity shows as a PNG. */
    public static File screenshot(Activity activity, String name) throws Exception {
        idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
