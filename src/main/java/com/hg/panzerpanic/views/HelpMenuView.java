/*
 * Runs a four-page help tour in a fixed cycle: camera, move, shoot, boxes. On attach, the camera
 * page is made visible, the other three are hidden, and every page plus the next button gets this
 * view as click listener. Tapping a page hides it and shows the following one, and the boxes page
 * also returns to the main menu. The next button finds whichever page is visible and passes the
 * tap on to it.
 */
package com.hg.panzerpanic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hg.panzerpanic.Main;
import com.drateno.panzerpanic.R;

public class HelpMenuView extends RelativeLayout implements View.OnClickListener{

	public HelpMenuView(Context context){
		super(context);
	}
	
	public HelpMenuView(Context context, AttributeSet attr){
		super(context, attr);
	}
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();

		// Visibility is reset on every attach, so reopening help always starts at the camera page.
		int index = this.getChildCount();
		while(--index >= 0){
			View v = getChildAt(index);
			
			switch(v.getId()){
			case R.id.help_cam:
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(this);
				break;
			case R.id.help_move:
				v.setVisibility(View.INVISIBLE);
				v.setOnClickListener(this);
				break;
			case R.id.help_shoot:
				v.setVisibility(View.INVISIBLE);
				v.setOnClickListener(this);
				break;
			case R.id.help_boxes:
				v.setVisibility(View.INVISIBLE);
				v.setOnClickListener(this);
				break;
			case R.id.help_next:
				// advances to the next help page, like tapping the page itself
				v.setOnClickListener(this);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		Main.mInstance.buttonFeedback(v);
		
		switch(id){
		// Pages are found through the root view, so the ids must be present in the attached
		// window.
		case R.id.help_cam:
			v.setVisibility(View.INVISIBLE);
			v.getRootView().findViewById(R.id.help_move).setVisibility(View.VISIBLE);
			break;
		case R.id.help_move:
			v.setVisibility(View.INVISIBLE);
			v.getRootView().findViewById(R.id.help_shoot).setVisibility(View.VISIBLE);
			break;
		case R.id.help_shoot:
			v.setVisibility(View.INVISIBLE);
			v.getRootView().findViewById(R.id.help_boxes).setVisibility(View.VISIBLE);
			break;
		case R.id.help_boxes:
			v.setVisibility(View.INVISIBLE);
			// The camera page is made visible again before the menu switch, matching the state
			// onAttachedToWindow sets up.
			v.getRootView().findViewById(R.id.help_cam).setVisibility(View.VISIBLE);
			Main.mInstance.viewID = R.layout.menu_main;
			Main.mInstance.setContentView(SplashView.mainMenu);
			break;
		case R.id.help_next:
			// check current visibility and set correct next action
			View child = v.getRootView().findViewById(R.id.help_cam);
			if(child.getVisibility() == View.VISIBLE){
				this.onClick(child);
				break;
			}
			child = v.getRootView().findViewById(R.id.help_move);
			if(child.getVisibility() == View.VISIBLE){
				this.onClick(child);
				break;
			}
			child = v.getRootView().findViewById(R.id.help_shoot);
			if(child.getVisibility() == View.VISIBLE){
				this.onClick(child);
				break;
			}
			child = v.getRootView().findViewById(R.id.help_boxes);
			if(child.getVisibility() == View.VISIBLE){
				this.onClick(child);
				break;
			}
			break;
		default:
			break;
		}
	}
	
}
