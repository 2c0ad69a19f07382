/*
 * An ImageButton that grows by 1.5 on displays at least as large as Main's ScaleWidth by
 * ScaleHeight. On such displays, the first measure pass multiplies the button's margins once.
 * Every pass then scales the measured width and height from the normal measurement.
 */
package com.hg.panzerpanic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.hg.panzerpanic.Main;

public class ScaleImageButton extends ImageButton{
	/**
	 * Stays at its default 0 on smaller displays, so the customScale > 1.0f checks turn all
	 * scaling off.
	 */
	private float customScale;
	private boolean marginsCalculated = false;
	
	public ScaleImageButton(Context context, AttributeSet attr){
		super(context, attr);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		if(dm.widthPixels >= Main.mInstance.ScaleWidth
				&& dm.heightPixels >= Main.mInstance.ScaleHeight){
			customScale = 1.5f;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		if(customScale > 1.0f){ //scaling needed
			// onMeasure runs many times; without this flag the margins would be multiplied again
			// on each pass. The layout params must be MarginLayoutParams.
			if(marginsCalculated == false){
				final ViewGroup.MarginLayoutParams params =
					(ViewGroup.MarginLayoutParams) getLayoutParams();
				
				params.topMargin = (int)(params.topMargin*customScale);
				params.bottomMargin = (int)(params.bottomMargin*customScale);
				params.leftMargin = (int)(params.leftMargin*customScale);
				params.rightMargin = (int)(params.rightMargin*customScale);
				
				setLayoutParams(params);

				marginsCalculated = true;
			}
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(customScale > 1.0f){
			// Scales the result of the normal measurement, e.g. 100x40 becomes 150x60, just as a
			// 10 margin became 15.
			setMeasuredDimension((int)(customScale*getMeasuredWidth()), (int)(customScale*getMeasuredHeight()));
		}
	}
}
