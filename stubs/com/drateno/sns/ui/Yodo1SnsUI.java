// Stand-in for the publisher SDK's share service: hands the text (and image) on to Android's own
// share sheet.
package com.drateno.sns.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Reports success to the listener as soon as the chooser opens, whatever the user picks; the x and
 * y arguments go unused.
 */
public class Yodo1SnsUI {
    private static final int RESULT_SHARED = 1;

    private static final Yodo1SnsUI instance = new Yodo1SnsUI();

    public static Yodo1SnsUI getInstance() {
        return instance;
    }

    public void shareText(Activity activity, String text, int x, int y, Yodo1ShareListener listener) {
        share(activity, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), listener);
    }

    public void shareImage(Activity activity, String text, Bitmap image, int x, int y, Yodo1ShareListener listener) {
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, text, text);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, text);
        if (uri != null) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        }
        share(activity, send, listener);
    }

    private void share(Activity activity, Intent send, Yodo1ShareListener listener) {
        activity.startActivity(Intent.createChooser(send, null));
        listener.onYodo1ShareResult(RESULT_SHARED);
    }
}
