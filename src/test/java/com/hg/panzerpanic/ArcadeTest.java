/*
 * Runs the one-player arcade mode end to end in Robolectric through the Device helper: starting
 * from the main menu, touching, dragging and flicking on the surface, and stepping time with
 * Device.play or arcade.update. The tests check the opening state, driving and camera scrolling,
 * shots and tank destruction, computer tanks, power-up boxes, waves and game over with the saved
 * highscore, and pausing and closing. Several tests move tanks to fixed positions first, so hits
 * and distances do not depend on where they started.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drateno.panzerpanic.R;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.gamemodes.GamemodeArcade;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.PowerupBox;
import com.hg.panzerpanic.game.object.Projectile;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.game.powerups.Powerup;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArcadeTest {

    /**
     * Sound is chosen per test; the driving test turns it on to check the engine sound.
     */
    private static GamemodeArcade start(boolean sound) throws Exception {
        Main main = Device.toMainMenu(sound);
        GamemodeArcade arcade = (GamemodeArcade) Device.startGame(main, R.id.main_btn_one_player);
        Device.play(arcade, 0);
        return arcade;
    }

    @Test
    public void onePlayerStartsTheArcadeWithTheFirstWave() throws Exception {
        Main main = Device.toMainMenu(false);
        GamemodeArcade arcade = (GamemodeArcade) Device.startGame(main, R.id.main_btn_one_player);
        // A viewID of -1 marks that no menu layout is showing while the game runs.
        assertEquals(-1, main.viewID);
        assertNotNull(main.findViewById(R.id.surfaceview));
        ViewGroup content = main.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(1) instanceof domobView);
        Battlefield field = arcade.battlefield;
        assertSame(field, Battlefield.getBattlefield());
        assertEquals(Battlefield.OBSTACLE_COUNT_ARCADE, field.scenery.size());
        assertEquals(GamemodeArcade.PLAYER_TANKS, arcade.player.tanks.size());
        assertEquals(1, arcade.wave);
        assertEquals(1, arcade.enemy.tanks.size());
        assertTrue(arcade.enemy.tanks.get(0).aiStrategy > 0);
        // The game thread steps the battlefield by itself.
        float start = field.now;
        Device.until("the game to run", () -> field.now > start + 0.2f);
    }

    @Test
    public void draggingATankDrivesItAndDraggingPaperScrolls() throws Exception {
        GamemodeArcade arcade = start(true);
        Main main = Main.mInstance;
        Battlefield field = arcade.battlefield;
        Tank tank = arcade.player.tanks.get(1);
        float x = tank.position.x - field.camera.x;
        float y = tank.position.y - field.camera.y;
        float startY = tank.position.y;

        // A drag that starts on the tank makes it the battlefield's movee and drives it toward the
        // finger.
        Device.drag(main, x, y, x, y + 150, false);
        assertSame(tank, field.movee);
        Device.play(arcade, 0.5f);
        // Half a second of driving must move the tank more than 20 pixels and spend ink.
        assertTrue(tank.position.y > startY + 20);
        assertTrue(arcade.player.ink < Army.MAX_INK);
        assertTrue(Sound.mTankDrive.isPlaying());
        // Lifting the finger stops the drive sound within a tenth of a second.
        Device.touch(main, MotionEvent.ACTION_UP, x, y + 150);
        Device.play(arcade, 0.1f);
        assertFalse(Sound.mTankDrive.isPlaying());

        // Empty paper scrolls the camera, but not past the field's edge.
        float goalX = field.cameraGoal.x;
        // Dragging empty paper 100 pixels left moves the camera goal 100 pixels right.
        Device.drag(main, 700, 400, 600, 400, true);
        assertEquals(goalX + 100, field.cameraGoal.x, 0.5f);
        // A drag far past the field stops the goal at the clamp value instead of following the
        // finger.
        Device.drag(main, 700, 400, -5000, 400, true);
        assertEquals(field.size.width / 2 - Device.WIDTH, field.cameraGoal.x, 0.5f);
        // Two seconds let the camera settle onto its goal.
        Device.play(arcade, 2);
        assertEquals(field.cameraGoal.x, field.camera.x, 0.001f);

        // The search key moves the camera to the army's next tank.
        main.onKeyDown(KeyEvent.KEYCODE_SEARCH, null);
        Device.play(arcade, 0.02f);
        Tank first = arcade.player.tanks.get(0);
        // The camera goal centres the first tank: its x minus half the screen width.
        assertEquals(first.position.x - Device.WIDTH / 2, field.cameraGoal.x, 0.5f);
    }

    @Test
    public void aFlickFiresAProjectileThatDamagesAndDestroysTanks() throws Exception {
        GamemodeArcade arcade = start(false);
        Main main = Main.mInstance;
        Battlefield field = arcade.battlefield;
        Tank shooter = arcade.player.tanks.get(1);
        Tank target = arcade.enemy.tanks.get(0);
        // The target is placed where the flick's shot will reach it, independent of where it
        // started.
        target.setPosition(new CGPoint(0, 150));
        Device.play(arcade, 0.02f);
        float screenX = shooter.position.x - field.camera.x;
        float screenY = shooter.position.y - field.camera.y;

        Device.flick(main, shooter, screenX, screenY + 200);
        assertTrue(shooter.shouldFire);
        Device.play(arcade, 0.02f);
        assertEquals(1, field.projectiles.size());
        assertSame(shooter, field.projectiles.get(0).owner);
        // One shot costs SHOT_INK; the tolerance of 1 allows for other small ink use.
        assertEquals(Army.MAX_INK - Army.SHOT_INK, arcade.player.ink, 1);
        // Within 0.5 s the shot has hit: the target lost one DAMAGE and one crater was left.
        Device.play(arcade, 0.5f);
        assertTrue(field.projectiles.isEmpty());
        assertEquals(Tank.MAX_HEALTH - Projectile.DAMAGE, target.health, 0.001f);
        assertEquals(1, field.blotches.size());

        // The next hit leaves no health: the tank explodes, leaves a wreck and pushes its neighbours.
        target.health = 10;
        Tank neighbour = arcade.player.tanks.get(2);
        // The neighbour stands 60 pixels from the target, so the explosion's push must move it
        // past 65.
        neighbour.setPosition(new CGPoint(60, 150));
        // 1.1 s waits out the 1 s RELOAD_TIME before the second flick.
        Device.play(arcade, 1.1f);
        Device.flick(main, shooter, screenX, screenY + 200);
        Device.play(arcade, 0.4f);
        assertFalse(arcade.enemy.tanks.contains(target));
        assertFalse(field.tanks.contains(target));
        assertEquals(1, field.wreckage.size());
        assertTrue(neighbour.position.x > 65);
        // At least the first shot's crater, the second shot's crater and the tank's own crater.
        assertTrue(field.blotches.size() >= 3);

        // Aiming on in the aim's direction blends into the aim, which holds through the next frame.
        float x = shooter.position.x - field.camera.x;
        float y = shooter.position.y - field.camera.y;
        Device.touch(main, MotionEvent.ACTION_DOWN, x, y);
        Device.touch(main, MotionEvent.ACTION_MOVE, x, y + 50);
        Device.touch(main, MotionEvent.ACTION_MOVE, x, y + 60);
        float aimY = shooter.aim.y;
        // One more update must not move the aim the touch just set.
        arcade.update(1 / 60f);
        assertEquals(aimY, shooter.aim.y, 0.001f);
    }

    @Test
    public void computerTanksDriveAtThePlayerAndShoot() throws Exception {
        GamemodeArcade arcade = start(false);
        Battlefield field = arcade.battlefield;
        Tank enemy = arcade.enemy.tanks.get(0);
        // Strategy 2 closes in to 225 pixels; starting at y 420 the enemy has to drive toward the
        // player's tanks.
        enemy.aiStrategy = 2;
        enemy.setPosition(new CGPoint(0, 420));
        Device.play(arcade, 0.02f);
        boolean fired = false;
        // Up to 240 frames, 4 s at 60 frames per second; the computer's first fire timer runs out
        // after 2 s.
        for (int frame = 0; frame < 4 * 60 && !fired; frame++) {
            arcade.update(1 / 60f);
            for (Projectile projectile : field.projectiles) {
                fired |= projectile.owner == enemy;
            }
        }
        assertTrue(fired);
        assertTrue(enemy.position.y < 400);
    }

    @Test
    public void aLandedBoxGivesItsPowerupToTheTankThatTouchesIt() throws Exception {
        GamemodeArcade arcade = start(false);
        Battlefield field = arcade.battlefield;
        // With its computer control off the enemy cannot destroy the test's tank during 20 s of
        // play.
        arcade.enemy.tanks.get(0).aiStrategy = 0;
        Device.play(arcade, 20);
        assertFalse("boxes drop now and then", field.boxes.isEmpty());

        Tank tank = arcade.player.tanks.get(1);
        for (int type = 0; type < Powerup.KINDS; type++) {
            // Removing every existing box leaves the dropped one as the only box that can be
            // collected.
            for (int i = field.boxes.size() - 1; i >= 0; i--) {
                field.boxes.get(i).delete();
            }
            // Half health, low ink and a known tank count make each kind's effect show, and each
            // assertion below holds only for its own kind.
            tank.health = 50;
            arcade.player.ink = 10;
            int tanks = arcade.player.tanks.size();
            PowerupBox box = PowerupBox.drop(new CGPoint(tank.position.x, tank.position.y));
            box.powerup = new Powerup(type);
            // After 0.5 s the box has not yet landed and is still present; 0.6 s more lets the
            // tank collect it.
            Device.play(arcade, 0.5f);
            assertTrue("collected only once landed", field.boxes.contains(box));
            Device.play(arcade, 0.6f);
            assertFalse(field.boxes.contains(box));
            assertEquals(type == Powerup.REPAIR, tank.health == Tank.MAX_HEALTH);
            assertEquals(type == Powerup.TANK, arcade.player.tanks.size() == tanks + 1);
            assertEquals(type == Powerup.INK, arcade.player.ink > 90);
            assertEquals(type == Powerup.TURBO, tank.turbo > 0);
        }
        // After the turbo round the tank has turbo and ink, so getSpeed(100) returns 200.
        assertEquals(Tank.MAX_HEALTH * 2, tank.getSpeed(Tank.MAX_HEALTH), 0.001f);
    }

    @Test
    public void wavesGrowUntilThePlayerIsBeatenThenTheScoreIsSavedAndATapRestarts() throws Exception {
        GamemodeArcade arcade = start(false);
        Main main = Main.mInstance;
        arcade.wave = 3;
        // Iterates over a copy because each destroyed tank removes itself from its army's list.
        for (Tank tank : arcade.enemy.tanks.toArray(new Tank[0])) {
            tank.hit(Tank.MAX_HEALTH);
        }
        Device.play(arcade, 0.02f);
        // Clearing wave 3 starts wave 4 with two enemy tanks.
        assertEquals(4, arcade.wave);
        assertEquals(2, arcade.enemy.tanks.size());

        for (Tank tank : arcade.player.tanks.toArray(new Tank[0])) {
            tank.hit(Tank.MAX_HEALTH);
        }
        Device.play(arcade, 0.02f);
        assertTrue(arcade.gameOver);
        // With wave 4 reached, the saved score is 3, both in memory and in the options
        // preferences.
        assertEquals(3, GameThread.mHighscore);
        assertEquals(3, main.getSharedPreferences("options", Context.MODE_PRIVATE).getInt("highscore", 0));
        float now = arcade.battlefield.now;
        Device.play(arcade, 1);
        // A tolerance of zero: battlefield time must not move at all after game over.
        assertEquals("nothing moves once the game is over", now, arcade.battlefield.now, 0);

        // A tap restarts at wave 1 with a fresh set of player tanks.
        Device.touch(main, MotionEvent.ACTION_DOWN, 400, 240);
        Device.touch(main, MotionEvent.ACTION_UP, 400, 240);
        assertFalse(arcade.gameOver);
        assertEquals(1, arcade.wave);
        assertEquals(GamemodeArcade.PLAYER_TANKS, arcade.player.tanks.size());

        // A lower score keeps the highscore, which the main menu shows at the next visit.
        GameThread.onSystemResume();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Device.until("the main menu", () -> main.findViewById(R.id.menu_main) != null);
        // The main menu shows the highscore as the image for 3.
        assertEquals(R.drawable.hs_3, shadowOf(((ImageView) main.findViewById(R.id.hs_one)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingPausesUntilATapAndBackClosesTheGame() throws Exception {
        Main main = Device.toMainMenu(false);
        GamemodeArcade arcade = (GamemodeArcade) Device.startGame(main, R.id.main_btn_one_player);
        // Pausing the activity pauses the game, and resuming alone does not unpause it, as the 300
        // ms with frozen time shows.
        main.onPause();
        assertTrue(arcade.mFlagPaused);
        main.onResume();
        float now = arcade.battlefield.now;
        Thread.sleep(300);
        assertEquals(now, arcade.battlefield.now, 0);

        // Any tap ends the pause and lets time run again.
        Device.touch(main, MotionEvent.ACTION_DOWN, 10, 10);
        Device.touch(main, MotionEvent.ACTION_UP, 10, 10);
        assertFalse(arcade.mFlagPaused);
        Device.until("the game to go on", () -> arcade.battlefield.now > now);

        // Back asks the game to close; once the main menu is back, both the game mode and the
        // battlefield are cleared.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(arcade.mFlagRequestCloseGame);
        Device.until("the main menu", () -> main.findViewById(R.id.menu_main) != null);
        assertEquals(R.layout.menu_main, main.viewID);
        assertNull(GameThread.mGamemode);
        assertNull(Battlefield.getBattlefield());
    }
}
