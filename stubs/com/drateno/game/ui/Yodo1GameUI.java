// Stand-in for the publisher SDK's update check and more-games screen. There is no update server
// here, so every check answers "no newer version"; more games opens the app's own screen.
package com.drateno.game.ui;

import android.app.Activity;
import android.content.Intent;

public class Yodo1GameUI {
    /** The answer of an update check that found no newer version. */
    private static final int RESULT_NO_NEWER_VERSION = 1;
    private static final int RESULT_SHOWN = 1;

    private static final Yodo1GameUI instance = new Yodo1GameUI();

    public static Yodo1GameUI getInstance() {
        return instance;
    }

    public void checkAppUpdate(Activity activity, String channel, boolean showDialog, boolean silent,
            Yodo1AppUpdateListener listener) {
        listener.onAppUpdateResult(RESULT_NO_NEWER_VERSION);
    }

    public void showMoreGames(Activity activity, boolean fullScreen, Yodo1MoreGamesListener listener) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.hg.panzerpanic.Yodo1GMGtempActivity");
        activity.startActivity(intent);
        listener.onMoreGamesResult(RESULT_SHOWN);
    }
}
