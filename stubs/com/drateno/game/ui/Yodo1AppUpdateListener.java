// Stand-in for the publisher SDK's update-check callback.
package com.drateno.game.ui;

public interface Yodo1AppUpdateListener {
    void onAppUpdateResult(int result);
}
