/*
 * Follows the start of the app from the launch: the video screen that Main starts, the skip text
 * and touch that leave it, the splash, the first-run language list and the sound question. Every
 * launch goes through Device, which resets static state and the default locale as a new process
 * would, while shared preferences persist between launches inside one test; the language test
 * depends on that to see its choice applied on the next launch. videoThreads counts live threads
 * running code of the video screen's nested classes, so a test can wait for them to end.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateno.panzerpanic.R;
import com.hg.panzerpanic.util.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void launchShowsTheVideoThenTheSplashThenTheLanguageList() throws Exception {
        Main main = Device.launch();
        AvideoActivity video = Device.video(main);
        // Child 0 of the video layout is the VideoView and child 1 is the skip text, laid over it.
        TextView skip = (TextView) Device.videoLayout(video).getChildAt(1);
        assertEquals("Skip >>", skip.getText().toString());

        Device.endVideo(video);
        assertTrue(video.isFinishing());
        assertEquals(R.layout.splash, main.viewID);
        assertNotNull(main.findViewById(R.id.hg_splash));

        Device.until("the language list", () -> main.findViewById(R.id.languagelist) != null);
        // On the first run the language list hides its back button, since there is no menu to
        // return to yet.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.back).getVisibility());
    }

    @Test
    public void skipTextAndTouchLeaveTheVideoOnlyOnce() throws Exception {
        Main main = Device.launch();
        AvideoActivity video = Device.video(main);
        Device.videoLayout(video).getChildAt(1).performClick();
        assertTrue(video.isFinishing());
        View splash = main.findViewById(R.id.menu_splash);
        assertNotNull(splash);

        // After the screen has been left, a touch is no longer handled and a second skip click
        // does not rebuild the splash: the same view object stays in place.
        assertFalse(video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        Device.videoLayout(video).getChildAt(1).performClick();
        assertSame(splash, main.findViewById(R.id.menu_splash));

        // A touch on a fresh video screen leaves it just like the skip text; Main.mInstance now
        // holds the Main of this latest launch.
        AvideoActivity touched = Device.video(Device.launch());
        touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(touched.isFinishing());
        assertEquals(R.layout.splash, Main.mInstance.viewID);

        // A video screen that the system destroys without finishing it ends its hiding thread too.
        long threads = videoThreads();
        // The count was taken before this launch, so the wait passes only once the new screen's
        // threads are gone again, within the 15 seconds that Device.until allows.
        Robolectric.buildActivity(AvideoActivity.class, shadowOf(Device.launch()).getNextStartedActivity())
                .setup().pause().stop().destroy();
        Device.until("the video's thread to end", () -> videoThreads() == threads);
    }

    /** Live threads that run the video screen's own code. */
    private static long videoThreads() {
        // Scans every live thread's stack for a frame whose class name starts with the activity's
        // name followed by "$", which matches classes nested inside it.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(AvideoActivity.class.getName() + "$"))).count();
    }

    @Test
    public void choosingALanguageStoresItAndAsksForSoundThenAppliesItAtTheNextLaunch() throws Exception {
        Main main = Device.toFirstScreen();
        ListView list = main.findViewById(R.id.languagelist);
        // Eight languages are listed; position 2 is German.
        assertEquals(8, list.getAdapter().getCount());
        View german = list.getAdapter().getView(2, null, list);
        assertEquals("Deutsch", ((TextView) german.findViewById(R.id.lng_list_txt)).getText().toString());

        // The click sets the default locale, stores the position 2 under "language" in the
        // "options" preferences and moves on to the sound question.
        list.performItemClick(german, 2, 2);
        Device.idle();
        assertEquals(Locale.GERMAN, Locale.getDefault());
        assertEquals(2, main.getSharedPreferences("options", Context.MODE_PRIVATE).getInt("language", -1));
        assertNotNull(main.findViewById(R.id.sound_on));

        // The next launch applies the stored language and goes from the splash to the sound question.
        Main next = Device.launch();
        // Device.launch resets the locale to US, so the German skip text can only come from Main
        // applying the stored position 2 again.
        assertEquals(2, next.mLanguageID);
        AvideoActivity video = Device.video(next);
        assertEquals("Überspringen >>", ((TextView) Device.videoLayout(video).getChildAt(1)).getText().toString());
        Device.endVideo(video);
        Device.until("the sound question", () -> next.findViewById(R.id.sound_on) != null);
        // With a language stored, the splash leads straight to the sound question and the list is
        // skipped.
        assertNull(next.findViewById(R.id.languagelist));
    }

    @Test
    public void soundQuestionSetsTheFlagAndShowsTheMainMenu() throws Exception {
        Main main = Device.toMainMenu(true);
        assertTrue(Sound.getSound().soundEnabled);
        assertEquals(R.layout.menu_main, main.viewID);

        // A second launch inside the same test answers no, and the flag follows the latest answer.
        Device.toMainMenu(false);
        assertFalse(Sound.getSound().soundEnabled);
    }

    @Test
    public void languageFromTheMenuShowsBackAndReturnsToTheMenu() throws Exception {
        Main main = Device.toMainMenu(false);
        // Opened from the menu, the language list shows back, which returns to the menu without
        // choosing.
        main.findViewById(R.id.main_btn_language).performClick();
        Device.idle();
        View back = main.findViewById(R.id.back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(R.layout.menu_main, main.viewID);
        assertNotNull(main.findViewById(R.id.menu_main));

        main.findViewById(R.id.main_btn_language).performClick();
        ListView list = main.findViewById(R.id.languagelist);
        // Position 3 is French; a choice made from the menu returns to the menu rather than to the
        // sound question, and strings resolve in French from then on.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Device.idle();
        assertEquals(Locale.FRENCH, Locale.getDefault());
        assertNotNull(main.findViewById(R.id.menu_main));
        assertEquals("Passer >>", main.getString(R.string.T_SKIP_SPLASH));
    }
}
