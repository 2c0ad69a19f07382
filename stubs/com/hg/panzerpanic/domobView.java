// Stand-in for the ad service's banner view: a plain labelled strip where the banner would show.
package com.hg.panzerpanic;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class domobView extends TextView {
    public domobView(Context context, String publisherId) {
        super(context);
        setText("Ad banner");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setPadding(24, 8, 24, 8);
    }
}
