/*
 * Drives the main menu from a fresh launch: each test goes through the Device helpers to the menu,
 * presses one button, and checks the layout, dialog, sound state or started intent that results.
 * Views are compared by the resource they were drawn from rather than by pixels, and back() sends
 * a back key straight to Main.onKeyDown, as the system would on a key press. Static state is reset
 * by every launch, but shared preferences are not, which lets a test store a value before the app
 * starts.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.panzerpanic.R;
import com.hg.panzerpanic.util.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Uses the ImageView's own drawable when there is one and otherwise the view's background,
     * then asks Robolectric's shadow which resource id that drawable was created from, so images
     * and backgrounds compare alike.
     */
    private static int drawable(View view) {
        return shadowOf(view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    private static void back(Main main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void mainMenuShowsTheHighscoreAndTheSoundButtonTogglesTheTheme() throws Exception {
        Device.freshProcess();
        // Written after the reset and before the launch; Device.launch resets static state again
        // but leaves shared preferences, so the menu shows the stored score.
        RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE).edit().putInt("highscore", 372).commit();
        Main main = Device.toMainMenu(true);
        // The score 372 is shown as one digit image per place: hundreds 3, tens 7, ones 2.
        assertEquals(R.drawable.hs_3, drawable(main.findViewById(R.id.hs_hundred)));
        assertEquals(R.drawable.hs_7, drawable(main.findViewById(R.id.hs_ten)));
        assertEquals(R.drawable.hs_2, drawable(main.findViewById(R.id.hs_one)));
        assertTrue(Sound.mMainTheme.isPlaying());

        View sound = main.findViewById(R.id.main_btn_sound);
        assertEquals(R.drawable.btn_sound_on, drawable(sound));
        // Each click flips the sound flag, swaps the button image and stops or restarts the main
        // theme, so two clicks bring back the starting state.
        sound.performClick();
        assertFalse(Sound.getSound().soundEnabled);
        assertEquals(R.drawable.btn_sound_off, drawable(sound));
        assertFalse(Sound.mMainTheme.isPlaying());
        sound.performClick();
        assertTrue(Sound.getSound().soundEnabled);
        assertEquals(R.drawable.btn_sound_on, drawable(sound));
        assertTrue(Sound.mMainTheme.isPlaying());
    }

    @Test
    public void helpPagesGoInOrderAndReturnToTheMenu() throws Exception {
        Main main = Device.toMainMenu(false);
        main.findViewById(R.id.main_btn_help).performClick();
        assertEquals(R.layout.menu_help, main.viewID);
        int[] pages = { R.id.help_cam, R.id.help_move, R.id.help_shoot, R.id.help_boxes };
        for (int i = 0; i < pages.length; i++) {
            // Exactly one page is visible at a time; every other page is INVISIBLE rather than
            // GONE.
            for (int page : pages) {
                assertEquals(page == pages[i] ? View.VISIBLE : View.INVISIBLE, main.findViewById(page).getVisibility());
            }
            // Pages alternate between a tap on the page and a tap on "next".
            main.findViewById(i % 2 == 0 ? pages[i] : R.id.help_next).performClick();
        }
        // The fourth click, on "next" while the last page shows, leaves help for the main menu.
        assertEquals(R.layout.menu_main, main.viewID);
        assertNotNull(main.findViewById(R.id.menu_main));

        // Back from a page past the first also returns to the menu, and reopening help shows the
        // first page again rather than the one that was left.
        main.findViewById(R.id.main_btn_help).performClick();
        main.findViewById(R.id.help_cam).performClick();
        back(main);
        assertNotNull(main.findViewById(R.id.menu_main));
        main.findViewById(R.id.main_btn_help).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.help_cam).getVisibility());
    }

    @Test
    public void purchaseScreenReturnsOnBack() throws Exception {
        Main main = Device.toMainMenu(false);
        main.findViewById(R.id.main_btn_buy).performClick();
        assertEquals(R.layout.menu_purchase, main.viewID);
        assertTrue(main.findViewById(R.id.menu_main) == null);
        back(main);
        assertNotNull(main.findViewById(R.id.menu_main));
    }

    @Test
    public void aboutDialogShowsVendorNameAndVersionAndOnlyOkClosesIt() throws Exception {
        Main main = Device.toMainMenu(false);
        main.findViewById(R.id.main_btn_copyright).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Drateno\nPanzer Panic\nVersion 1.0",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Not cancelable, so back or a tap outside does not close it; the positive button is
        // pressed and the looper idled before checking that it is gone.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreGamesOpensTheScreenWhoseCloseImageFinishesIt() throws Exception {
        Main main = Device.toMainMenu(false);
        main.findViewById(R.id.main_btn_moregame).performClick();
        Device.idle();
        // Robolectric only records started activities, so the test builds the more-games screen
        // itself from the same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.hg.panzerpanic.Yodo1GMGtempActivity", intent.getComponent().getClassName());
        Yodo1GMGtempActivity more = Robolectric.buildActivity(Yodo1GMGtempActivity.class, intent).setup().get();
        more.ivClose.performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void shareHandsOneOfTheShareTextsToTheShareSheet() throws Exception {
        Main main = Device.toMainMenu(false);
        main.findViewById(R.id.main_btn_share).performClick();
        Device.idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is one of four strings, so any of them passes; the failure message is the text
        // that was sent.
        assertTrue(text, Arrays.asList(main.getString(R.string.T_SHARE_1), main.getString(R.string.T_SHARE_2),
                main.getString(R.string.T_SHARE_3), main.getString(R.string.T_SHARE_4)).contains(text));
    }

    @Test
    public void backOnTheMenuOrTheSplashFinishesMain() throws Exception {
        Main main = Device.toMainMenu(false);
        back(main);
        assertTrue(main.isFinishing());

        // A second launch stops right after the video ends, while the splash is still up, to show
        // that back finishes Main there as well.
        Main splash = Device.launch();
        Device.endVideo(Device.video(splash));
        back(splash);
        assertTrue(splash.isFinishing());
    }
}
