/*
 * Shows a layout found by name at runtime and finishes itself when its close image is tapped.
 */
package com.hg.panzerpanic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

	public class Yodo1GMGtempActivity extends Activity {

	    private final String yodo1gmg_temp = "yodo1gmg_temp";
	    private final String drateno_moregamestemp_close = "drateno_moregamestemp_close";
	    
	    ImageView ivClose;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // The layout is looked up by name through Main.mInstance, so Main must exist; a
	        // missing layout gives id 0.
	        setContentView(AddHandle.getLayoutId(Main.mInstance, yodo1gmg_temp));
	        
	        // initUI must run before initEvent, which uses the ivClose set there.
	        initUI();
	        initEvent();
	    }

	    private void initUI() {
	    	// The layout must contain a view named drateno_moregamestemp_close, because initEvent
	    	// uses it without a null check.
	    	ivClose = (ImageView)findViewById(AddHandle.getResId(Main.mInstance, drateno_moregamestemp_close));
		}
	    
	    private void initEvent() {
	    	ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Yodo1GMGtempActivity.this.finish();
				}
			});
	    }
	}
