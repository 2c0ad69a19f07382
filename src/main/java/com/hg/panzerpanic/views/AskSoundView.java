/*
 * Shows a layout that asks whether sound should be on. On attach it gives every clickable direct
 * child this view as click listener and sets Main's mAskSound flag. A tap on one of the two sound
 * buttons sets Sound's enabled flag, then switches the activity to the main menu on the UI thread.
 */
package com.hg.panzerpanic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.util.Sound;
import com.drateno.panzerpanic.R;

public class AskSoundView extends RelativeLayout implements View.OnClickListener{

	public AskSoundView(Context context){
		super(context);
	}
	
	public AskSoundView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public void onAttachedToWindow(){
		super.onAttachedToWindow();

		// Only direct children are scanned; clickable views nested deeper get no listener.
		int count = this.getChildCount();
		while(--count >= 0){
			View v = getChildAt(count);
			if(v.isClickable()){
				v.setOnClickListener(this);
			}
		}
		
		Main.mInstance.mAskSound = true;
	}
	
	@Override
	public void onClick(View v){
		int id = v.getId();
		
		Main.mInstance.buttonFeedback(v);
		
		switch(id){
		// Both buttons differ only in the flag they store; the view switch is posted through
		// runOnUiThread.
		case R.id.sound_on:
			Sound.getSound().soundEnabled = true;
			Main.mInstance.runOnUiThread(new Runnable(){
				public void run(){
					Main.mInstance.viewID = R.layout.menu_main;
					Main.mInstance.setContentView(SplashView.mainMenu);
				}		
			});
			break;
		case R.id.sound_off:
			Sound.getSound().soundEnabled = false;
			Main.mInstance.runOnUiThread(new Runnable(){
				public void run(){
					Main.mInstance.viewID = R.layout.menu_main;
					Main.mInstance.setContentView(SplashView.mainMenu);
				}		
			});
			break;
		default:
			break;
		}
	}
}
