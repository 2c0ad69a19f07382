package com.hg.panzerpanic;

import android.content.Context;
import android.widget.VideoView;

/**
 * The splash video's view: it fills the whole screen instead of keeping the video's aspect ratio.
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
