/*
 * Holds one of four power-up kinds and applies it to a tank, playing that kind's sound: full
 * health, an extra tank of the same army beside it, a full ink supply for the army, or TURBO_TIME
 * of doubled speed. initTextures loads one icon per kind, indexed by the type constants.
 */
package com.hg.panzerpanic.game.powerups;

import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.Sound;

import javax.microedition.khronos.opengles.GL10;

/**
 * What a box holds: repair, an extra tank, ink or turbo.
 */
public class Powerup {
    public static final int REPAIR = 0;
    public static final int TANK = 1;
    public static final int INK = 2;
    public static final int TURBO = 3;
    public static final int KINDS = 4;

    /**
     * Ordered to match the type constants 0 to 3, because icon() indexes by type.
     */
    private static final String[] ICONS = { "icon_powerup_repair_l", "icon_powerup_tank_l", "icon_powerup_ink_l", "icon_powerup_turbo_l" };
    private static Texture2D[] icons = new Texture2D[KINDS];

    public final int type;

    public Powerup(int type) {
        this.type = type;
    }

    public static void initTextures(GL10 gl) {
        for (int i = 0; i < KINDS; i++) {
            icons[i] = TextureManager.getTexture(ICONS[i]);
        }
    }

    public Texture2D icon() {
        // A type outside 0 to 3 throws here, while applyTo matches no case and does nothing.
        return icons[type];
    }

    public void applyTo(Tank tank) {
        switch (type) {
        case REPAIR:
            tank.health = Tank.MAX_HEALTH;
            Sound.playSound(Sound.mPowerupRepair);
            break;
        case TANK:
            // The new tank appears one and a half tank widths to the right, facing the same way.
            Tank extra = Battlefield.spawnTank(new CGPoint(tank.position.x + tank.getWidth() * 1.5f, tank.position.y),
                    tank.angle, tank.army, 0);
            // Copying the computer settings makes a computer army's extra tank computer-driven as
            // well; a player's tank copies strategy 0 and stays player-driven.
            extra.aiStrategy = tank.aiStrategy;
            extra.aiEngineLevel = tank.aiEngineLevel;
            extra.aiGunLevel = tank.aiGunLevel;
            Sound.playSound(Sound.mPowerupTank);
            break;
        case INK:
            tank.army.fillInk();
            Sound.playSound(Sound.mPowerupInk);
            break;
        case TURBO:
            tank.turbo = Tank.TURBO_TIME;
            Sound.playSound(Sound.mPowerupTurbo);
            break;
        }
    }
}
