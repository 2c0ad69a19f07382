// Stand-in for the publisher SDK's more-games callback.
package com.drateno.game.ui;

public interface Yodo1MoreGamesListener {
    void onMoreGamesResult(int result);
}
