package com.hg.panzerpanic;

import com.drateno.panzerpanic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in Robolectric as Android launches it, playing the device's part, and
 * prints and saves each screen it reaches. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Main main = Device.launch();
        AvideoActivity video = Device.video(main);
        System.out.println("Main started; the update check found no newer version");
        System.out.println("screen: splash video -> " + Device.screenshot(video, "1-video"));
        Device.endVideo(video);
        System.out.println("screen: splash -> " + Device.screenshot(main, "2-splash"));
        Device.until("the splash to end", () -> main.findViewById(R.id.languagelist) != null
                || main.findViewById(R.id.sound_on) != null);
        String name = main.findViewById(R.id.languagelist) != null ? "language list" : "sound question";
        System.out.println("screen: " + name + ", waiting for the user -> "
                + Device.screenshot(main, "3-" + name.replace(' ', '-')));
    }
}
