// Stand-in for the publisher's SDK entry point (update, more-games and share service), which no
// registry serves: it only keeps what AddHandle hands it.
package com.drateno.sdk;

import android.app.Activity;

import com.drateno.sdk.myenum.Yodo1Orientation;

public class Yodo1SDK {
    private static Yodo1SDK instance;

    private Yodo1Orientation orientation;

    public static void init(Activity activity, String appKey, String appSecret) {
        instance = new Yodo1SDK();
    }

    public static Yodo1SDK getInstance() {
        return instance;
    }

    public void setOrientation(Yodo1Orientation orientation) {
        this.orientation = orientation;
    }
}
