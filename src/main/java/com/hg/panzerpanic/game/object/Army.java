package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.gamemodes.Gamemode;

import java.util.Vector;

/**
 * A side's tanks and the ink that driving and shooting use.
 */
public class Army {
    public static final float MAX_INK = 100.0f;
    public static final float DRIVE_INK = 8.0f;   // per second of driving
    public static final float SHOT_INK = 15.0f;   // per shot
    public static final float INK_REGAIN = 6.0f;  // per second, where the mode lets ink come back

    public static final float[][] COLORS = { { 0.25f, 0.25f, 0.25f }, { 0.2f, 0.35f, 0.9f }, { 0.9f, 0.2f, 0.2f } };

    public final int id;
    public Vector<Tank> tanks = new Vector<Tank>(6);
    public float ink;
    public final float[] color;
    private final boolean regainsInk;

    /**
     * @param id 0 neutral, 1 blue, 2 red
     * @param regainsInk true where ink comes back by itself; otherwise an empty army ends its turn
     */
    public Army(int id, boolean regainsInk) {
        this.id = id;
        color = COLORS[id];
        this.regainsInk = regainsInk;
    }

    public void fillInk() {
        ink = MAX_INK;
    }

    public void useInk(float amount) {
        ink = Math.max(0.0f, ink - amount);
    }

    public void deleteTanks() {
        int i = tanks.size();
        while (--i >= 0) {
            tanks.elementAt(i).delete();
        }
    }

    /**
     * @param driving 1 while one of the army's tanks is being driven, 0 for the per-frame tick
     */
    public void update(float dt, int driving) {
        useInk(DRIVE_INK * dt * driving);
    }

    /**
     * Fires the shots that are due, then ends the turn or regains ink as the mode says.
     */
    public void update(float dt) {
        int i = tanks.size();
        while (--i >= 0) {
            Tank tank = tanks.elementAt(i);
            if (tank.shouldFire && tank.canFire()) {
                tank.fire();
            }
        }
        if (regainsInk) {
            ink = Math.min(MAX_INK, ink + INK_REGAIN * dt);
        } else if (ink <= 0.0f) {
            Gamemode.getGamemode().endTurn();
        }
    }
}
