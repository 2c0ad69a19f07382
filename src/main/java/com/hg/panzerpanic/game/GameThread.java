/*
 * Runs a game on its own thread. It loads the sounds, waits until the render thread has a surface
 * with a size, builds the arcade or versus mode and then steps that mode about every 16 ms with
 * the real elapsed time. The pause flag, the mode, the context and the highscore are static and
 * shared with the UI and render threads, and pausing blocks the loop on the class lock until
 * resume or clear wakes it. create must run before start, since the loop reads mContext. A game
 * that closes itself sends the activity back to the main menu.
 */
package com.hg.panzerpanic.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.gamemodes.GamemodeArcade;
import com.hg.panzerpanic.game.gamemodes.GamemodeVersus;
import com.hg.panzerpanic.util.Sound;
import com.hg.panzerpanic.views.SplashView;
import com.drateno.panzerpanic.R;

import java.util.Random;

/**
 * Steps the game mode with the elapsed time until the game is closed, then shows the main menu.
 */
public class GameThread extends Thread {
    private static final String PREFERENCES = "options";
    private static final String HIGHSCORE = "highscore";
    private static final long FRAME_MILLIS = 16;

    /**
     * create replaces this for each new game, and clear stops only the thread held here.
     */
    public static GameThread mSingleton;
    public static volatile Gamemode mGamemode;
    public static Main mContext;
    public static Random mRandom = new Random();
    public static int mHighscore;

    private static boolean paused;

    /** Set by the main menu's buttons before the surface exists: arcade, or versus when false. */
    public volatile boolean startArcade = true;
    private volatile boolean running = true;

    public static void create(Main context) {
        mContext = context;
        mSingleton = new GameThread();
    }

    public static void loadHighscore(Context context) {
        mHighscore = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(HIGHSCORE, 0);
    }

    public static void saveHighscore(int score) {
        // Scores above 999 are stored as 999, so 1200 becomes 999; commit writes to storage before
        // returning.
        mHighscore = Math.min(score, 999);
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(HIGHSCORE, mHighscore);
        editor.commit();
    }

    public static synchronized void onSystemPause() {
        paused = true;
    }

    public static synchronized void onSystemResume() {
        paused = false;
        // The loop waits on this same class lock, so notifyAll here wakes a paused game.
        GameThread.class.notifyAll();
    }

    /**
     * Ends what is left of a game, if any ran.
     */
    public static synchronized void clear() {
        if (mSingleton != null) {
            // Dropping the flag lets a waiting or sleeping loop finish without opening the menu,
            // because run only shows the menu while running is still true.
            mSingleton.running = false;
        }
        GameThread.class.notifyAll();
        mSingleton = null;
        mGamemode = null;
    }

    @Override
    public void run() {
        Sound.loadSounds();
        try {
            // The mode is built only once onSurfaceChanged has set a nonzero height, because the
            // modes read the screen size.
            while (running && (RenderThread.mSingleton == null || RenderThread.mSingleton.mHeight == 0)) {
                sleep(FRAME_MILLIS);
            }
            Gamemode mode = startArcade ? new GamemodeArcade() : new GamemodeVersus();
            mGamemode = mode;
            long last = System.nanoTime();
            while (running && !mode.mFlagRequestCloseGame) {
                synchronized (GameThread.class) {
                    // A loop and not an if, so a spurious wakeup leaves the thread paused; clear
                    // ends the wait by dropping running.
                    while (paused && running) {
                        GameThread.class.wait();
                    }
                }
                long time = System.nanoTime();
                // Elapsed seconds, capped at 0.1. After a 2-second pause, last is stale, so the
                // step is 0.1 and not 2.
                mode.update(Math.min((time - last) / 1e9f, 0.1f));
                last = time;
                sleep(FRAME_MILLIS);
            }
        } catch (InterruptedException e) {
            return;
        }
        // Only a game that ended by its own request reaches this with running still true, and the
        // view must be changed on the UI thread.
        if (running) {
            running = false;
            Sound.stopSound(Sound.mTankDrive);
            Sound.stopSound(Sound.mTankDriveFast);
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    mContext.viewID = R.layout.menu_main;
                    mContext.setContentView(SplashView.mainMenu);
                }
            });
        }
    }
}
