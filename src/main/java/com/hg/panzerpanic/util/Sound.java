/*
 * Holds the game's sounds as static MediaPlayer fields, plus one singleton that carries the
 * sound-on flag and a paused flag. initSound must run before playSound or pauseSounds, since both
 * read the singleton through getSound. The loaders create each player lazily and only when its
 * field is still null, so calling them again keeps existing players. playSound starts a player
 * from its beginning only if it is idle and sound is enabled, while stopSound and pauseSounds halt
 * players by pausing and rewinding them.
 */
package com.hg.panzerpanic.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.hg.panzerpanic.game.GameThread;
import com.drateno.panzerpanic.R;

public class Sound {
  /**
   * getSound returns null until initSound has been called.
   */
  private static Sound singleton;

  public static MediaPlayer mJingle1;
  public static MediaPlayer mJingle2;
  public static MediaPlayer mJingle3;
  public static MediaPlayer mJingle4;
  public static MediaPlayer mJingle5;
  public static MediaPlayer mJingle6;
  public static MediaPlayer mMainTheme;
  public static MediaPlayer mPowerupRepair;
  public static MediaPlayer mPowerupTank;
  public static MediaPlayer mPowerupInk;
  public static MediaPlayer mPowerupTurbo;
  public static MediaPlayer mCollectPowerup;
  public static MediaPlayer mTankFire1;
  public static MediaPlayer mTankFire2;
  public static MediaPlayer mTankExplodes1;
  public static MediaPlayer mTankExplodes2;
  public static MediaPlayer mTankDrive;
  public static MediaPlayer mTankDriveFast;
  public static MediaPlayer mProjectileHitTank;
  public static MediaPlayer mProjectileHitDebris;
  public static MediaPlayer mProjectileHitGround;
  public static MediaPlayer mPowerupBoxLanded;

  /**
   * Read only by playSound; stopping sounds does not depend on it.
   */
  public boolean soundEnabled = true;

  /**
   * Set to true by pauseSounds when the main theme was playing; nothing here sets it back to
   * false.
   */
  public boolean soundsPaused = false;

  public static void initSound() {
    if (singleton == null) {
      singleton = new Sound();
    }
  }

  public static Sound getSound() {
    return singleton;
  }

  /**
   * Uses the caller's context and loads only the looping main theme; loadSounds also creates the
   * theme if it is still null, so the two can run in either order.
   */
  public static void loadMenuSounds(Context context) {
    if (mMainTheme == null) {
      mMainTheme = MediaPlayer.create(context, R.raw.panzerpanic_maintheme);
      mMainTheme.setLooping(true);
    }
  }

  /**
   * Depends on GameThread.mContext already being set; each player is created only if its field is
   * null.
   */
  public static void loadSounds() {
    if (mCollectPowerup == null) {
      mCollectPowerup = MediaPlayer.create(GameThread.mContext, R.raw.kiste_eingesammelt);
    }
    if (mPowerupRepair == null) {
      mPowerupRepair = MediaPlayer.create(GameThread.mContext, R.raw.kiste_enthaelt_reparaturkit);
    }
    if (mPowerupTank == null) {
      mPowerupTank = MediaPlayer.create(GameThread.mContext, R.raw.kiste_enthaelt_extrapanzer);
    }
    if (mPowerupInk == null) {
      mPowerupInk = MediaPlayer.create(GameThread.mContext, R.raw.kiste_enthaelt_tinte);
    }
    if (mPowerupTurbo == null) {
      mPowerupTurbo = MediaPlayer.create(GameThread.mContext, R.raw.kiste_enthaelt_turboboost);
    }
    if (mTankFire1 == null) {
      mTankFire1 = MediaPlayer.create(GameThread.mContext, R.raw.panzer_feuert_1);
    }
    if (mTankFire2 == null) {
      mTankFire2 = MediaPlayer.create(GameThread.mContext, R.raw.panzer_feuert_2);
    }
    if (mTankExplodes1 == null) {
      mTankExplodes1 = MediaPlayer.create(GameThread.mContext, R.raw.panzer_explodes_1);
    }
    if (mTankExplodes2 == null) {
      mTankExplodes2 = MediaPlayer.create(GameThread.mContext, R.raw.panzer_explodes_2);
    }
    if (mTankDrive == null) {
      mTankDrive = MediaPlayer.create(GameThread.mContext, R.raw.panzer_faehrt);
      // The two drive sounds loop, so they keep playing until stopSound pauses them.
      mTankDrive.setLooping(true);
    }
    if (mTankDriveFast == null) {
      mTankDriveFast = MediaPlayer.create(GameThread.mContext, R.raw.panzer_faehrt_schnell);
      mTankDriveFast.setLooping(true);
    }
    if (mProjectileHitTank == null) {
      mProjectileHitTank =
          MediaPlayer.create(GameThread.mContext, R.raw.geschoss_trifft_panzer_big);
    }
    if (mProjectileHitDebris == null) {
      mProjectileHitDebris =
          MediaPlayer.create(GameThread.mContext, R.raw.geschoss_trifft_hindernis_big);
    }
    if (mProjectileHitGround == null) {
      mProjectileHitGround =
          MediaPlayer.create(GameThread.mContext, R.raw.geschoss_trifft_boden_big);
    }
    if (mPowerupBoxLanded == null) {
      mPowerupBoxLanded = MediaPlayer.create(GameThread.mContext, R.raw.kiste_gelandet);
    }
    if (mMainTheme == null) {
      mMainTheme = MediaPlayer.create(GameThread.mContext, R.raw.panzerpanic_maintheme);
      mMainTheme.setLooping(true);
    }

    if (mJingle1 == null) {
      mJingle1 = MediaPlayer.create(GameThread.mContext, R.raw.jingle1);
    }
    if (mJingle2 == null) {
      mJingle2 = MediaPlayer.create(GameThread.mContext, R.raw.jingle2);
    }
    if (mJingle3 == null) {
      mJingle3 = MediaPlayer.create(GameThread.mContext, R.raw.jingle3);
    }
    if (mJingle4 == null) {
      mJingle4 = MediaPlayer.create(GameThread.mContext, R.raw.jingle4);
    }
    if (mJingle5 == null) {
      mJingle5 = MediaPlayer.create(GameThread.mContext, R.raw.jingle5);
    }
    if (mJingle6 == null) {
      mJingle6 = MediaPlayer.create(GameThread.mContext, R.raw.jingle6);
    }
  }

  /**
   * A player that is already playing is left alone rather than restarted, so repeated calls during
   * one sound do not cut it off.
   */
  public static void playSound(MediaPlayer mp) {
    if (!mp.isPlaying() && getSound().soundEnabled) {
      mp.seekTo(0);
      mp.start();
    }
  }

  /**
   * Pausing and seeking to 0, rather than stopping, leaves the player ready to start again; null
   * fields are skipped, so this works before every sound is loaded.
   */
  public static void stopSound(MediaPlayer mp) {
    if (mp != null && mp.isPlaying()) {
      mp.pause();
      mp.seekTo(0);
    }
  }

  /**
   * The theme is checked before stopSound runs, because after stopping isPlaying would be false
   * and the flag could not be recorded.
   */
  public static void pauseSounds() {
    if (mMainTheme != null && mMainTheme.isPlaying()) {
      getSound().soundsPaused = true;
    }
    stopSound(mCollectPowerup);
    stopSound(mPowerupRepair);
    stopSound(mPowerupTank);
    stopSound(mPowerupInk);
    stopSound(mPowerupTurbo);
    stopSound(mTankFire1);
    stopSound(mTankFire2);
    stopSound(mTankExplodes1);
    stopSound(mTankExplodes2);
    stopSound(mTankDrive);
    stopSound(mTankDriveFast);
    stopSound(mProjectileHitTank);
    stopSound(mProjectileHitDebris);
    stopSound(mProjectileHitGround);
    stopSound(mPowerupBoxLanded);
    stopSound(mMainTheme);

    stopSound(mJingle1);
    stopSound(mJingle2);
    stopSound(mJingle3);
    stopSound(mJingle4);
    stopSound(mJingle5);
    stopSound(mJingle6);

  }
}
