package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.drateno.panzerpanic.R;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.gamemodes.GamemodeVersus;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Debris;
import com.hg.panzerpanic.game.object.Tank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersusTest {

    /**
     * play with 0 seconds steps no frame: it only pauses the game thread and waits until it is
     * WAITING.
     */
    private static GamemodeVersus start() throws Exception {
        GamemodeVersus versus = (GamemodeVersus) Device.startGame(Device.toMainMenu(false), R.id.main_btn_two_player);
        Device.play(versus, 0);
        return versus;
    }

    @Test
    public void twoPlayersStartMirroredWithBlueToMove() throws Exception {
        GamemodeVersus versus = start();
        Battlefield field = versus.battlefield;
        assertEquals(Battlefield.OBSTACLE_COUNT_VERSUS, field.scenery.size());
        // Obstacles come in pairs, the second mirrored through the origin: a point (x, y) has its
        // twin at (-x, -y).
        for (int i = 0; i < field.scenery.size(); i += 2) {
            Debris obstacle = field.scenery.get(i);
            Debris mirror = field.scenery.get(i + 1);
            assertEquals(-obstacle.position.x, mirror.position.x, 0.01f);
            assertEquals(-obstacle.position.y, mirror.position.y, 0.01f);
        }
        assertEquals(GamemodeVersus.TANKS, versus.blue.tanks.size());
        assertEquals(GamemodeVersus.TANKS, versus.red.tanks.size());
        for (int i = 0; i < GamemodeVersus.TANKS; i++) {
            Tank blue = versus.blue.tanks.get(i);
            Tank red = versus.red.tanks.get(i);
            // The game thread may already have stepped the physics a few frames.
            assertEquals(-blue.position.x, red.position.x, 3);
            assertEquals(-blue.position.y, red.position.y, 3);
            // Mirrored through the origin, paired tanks face opposite ways, so their angles differ
            // by 180 within 3 degrees.
            assertEquals(180, Math.abs(red.angle - blue.angle), 3);
        }
        assertSame(versus.blue, versus.currentArmy);
        assertEquals(1, versus.round);
        // With no blotch on the field, the pencil end lines are still drawn textured.
        assertTrue(field.blotches.isEmpty());
        // The set is cleared so that only this frame's textured draws count; the end zone's
        // texture name must be among them.
        Device.texturedDraws.clear();
        RenderThread.mSingleton.onDrawFrame(RenderThread.getGL());
        assertTrue(Device.texturedDraws.contains(field.endzone.name));
    }

    @Test
    public void onlyTheCurrentArmyMovesAndItsEmptyInkPassesTheTurn() throws Exception {
        GamemodeVersus versus = start();
        Main main = Main.mInstance;
        Battlefield field = versus.battlefield;
        Tank red = versus.red.tanks.get(1);
        // Screen points are world points minus the camera. On blue's turn a touch on a red tank
        // picks no tank and the touch scrolls the view instead.
        Device.touch(main, MotionEvent.ACTION_DOWN, red.position.x - field.camera.x, red.position.y - field.camera.y);
        assertNull(field.movee);
        assertEquals(Battlefield.TOUCH_STATE_SCROLLER, field.touchState);
        Device.touch(main, MotionEvent.ACTION_UP, 0, 0);

        Tank blue = versus.blue.tanks.get(1);
        float x = blue.position.x - field.camera.x;
        float y = blue.position.y - field.camera.y;
        // The finger is not lifted, so the blue tank stays the one being moved while the frames
        // run.
        Device.drag(main, x, y, x, y + 300, false);
        assertSame(blue, field.movee);
        Device.play(versus, 0.5f);
        // Half a second of driving uses half of DRIVE_INK, so DRIVE_INK is the ink spent per
        // second of driving.
        assertEquals(Army.MAX_INK - Army.DRIVE_INK / 2, versus.blue.ink, 0.5f);
        assertSame(versus.blue, versus.currentArmy);
        // With only 2 ink left, the ink runs out within the next half second; the turn passes to
        // red with full ink and no tank selected.
        versus.blue.ink = 2;
        Device.play(versus, 0.5f);
        assertSame(versus.red, versus.currentArmy);
        assertEquals(Army.MAX_INK, versus.red.ink, 0.5f);
        assertNull(field.movee);
        float stopped = versus.blue.ink;
        Device.play(versus, 1);
        // Ink is only drawn down or refilled for the army whose turn it is; blue's stays as it was
        // for a whole second.
        assertEquals("the waiting army regains no ink", stopped, versus.blue.ink, 0);
    }

    @Test
    public void anArmyWithoutTanksLosesTheRoundAndANewRoundStarts() throws Exception {
        GamemodeVersus versus = start();
        Battlefield field = versus.battlefield;
        // Loops over a copy of the list, so the loop does not depend on whether hit takes the tank
        // out of it.
        for (Tank tank : versus.red.tanks.toArray(new Tank[0])) {
            tank.hit(Tank.MAX_HEALTH);
        }
        // 0.02 seconds is 1.2 frames, so the loop runs frames 0 and 1: two steps, enough to notice
        // the empty army.
        Device.play(versus, 0.02f);
        assertEquals(1, versus.blueWins);
        assertEquals(0, versus.redWins);
        Debris obstacle = field.scenery.get(0);
        // Waiting just past ROUND_PAUSE starts round 2: both armies are full again, wreckage is
        // cleared, the scenery is rebuilt with new objects, and blue moves first.
        Device.play(versus, GamemodeVersus.ROUND_PAUSE + 0.1f);
        assertEquals(2, versus.round);
        assertEquals(GamemodeVersus.TANKS, versus.blue.tanks.size());
        assertEquals(GamemodeVersus.TANKS, versus.red.tanks.size());
        assertTrue(field.wreckage.isEmpty());
        assertNotSame(obstacle, field.scenery.get(0));
        assertSame(versus.blue, versus.currentArmy);

        for (Tank tank : versus.blue.tanks.toArray(new Tank[0])) {
            tank.hit(Tank.MAX_HEALTH);
        }
        Device.play(versus, 0.02f);
        assertEquals(1, versus.redWins);
    }

    @Test
    public void backEndsTheMatch() throws Exception {
        GamemodeVersus versus = start();
        Main main = Main.mInstance;
        // The game thread that start() held is let go again, so the back key is handled as in a
        // running game and the test waits for the menu.
        GameThread.onSystemResume();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Device.until("the main menu", () -> main.findViewById(R.id.menu_main) != null);
        assertNull(GameThread.mGamemode);
        assertFalse(versus.mFlagPaused);
    }
}
