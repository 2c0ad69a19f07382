/*
 * Image view that grows by 1.5 on screens of at least Main.mInstance.ScaleWidth by ScaleHeight
 * pixels. Otherwise customScale stays 0 and it behaves as a plain ImageView. onMeasure multiplies
 * the layout margins once and the measured size on every pass.
 */
package com.hg.panzerpanic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hg.panzerpanic.Main;

public class ScaleImageView extends ImageView {
    
    private float customScale;
    private boolean marginsCalculated = false;
    
    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //calculate actual screen resolution
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.widthPixels >= Main.mInstance.ScaleWidth && dm.heightPixels >= Main.mInstance.ScaleHeight) {
            customScale = 1.5f;
        }

        
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// marginsCalculated stops repeated measure passes from compounding: a 10 px margin becomes
    	// 15 once, not 15, then 22, then 33. The cast needs the parent to supply
    	// MarginLayoutParams.
    	if (customScale > 1.0f && !marginsCalculated) {
          //we do this in onMeasure and not in the constructor, otherwise the marginParams would be null!
          ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) getLayoutParams();
          p.topMargin = (int) (p.topMargin*customScale);
          p.bottomMargin = (int) (p.bottomMargin*customScale);
          p.leftMargin = (int) (p.leftMargin*customScale);
          p.rightMargin = (int) (p.rightMargin*customScale);
          setLayoutParams(p);
    		marginsCalculated = true;
      }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        //and here we need to calc our custom dimensions :(
        if (customScale > 1.0f) {
            // Scales what ImageView measured, e.g. 100 by 40 becomes 150 by 60, without checking
            // it against the parent's measure spec.
            setMeasuredDimension((int)(customScale*getMeasuredWidth()), (int)(customScale*getMeasuredHeight()));
        }
    }
}
