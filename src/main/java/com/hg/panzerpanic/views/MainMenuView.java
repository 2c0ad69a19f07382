/*
 * Drives the main menu layout. On attach it starts the theme if sound allows, gives clickable
 * views two levels deep this view as listener, sets the sound button's image from the current
 * flag, and shows the high score as three digit images. It then clears the render thread, game
 * thread and battlefield state. A tap starts a one- or two-player game, opens help, purchase or
 * language screens, toggles sound, sends share or more-games messages to Main's handler, or shows
 * a vendor and version dialog.
 */
package com.hg.panzerpanic.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.panzerpanic.AddHandle;
import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.util.Sound;
import com.umeng.analytics.MobclickAgent;
import com.drateno.panzerpanic.R;

public class MainMenuView extends RelativeLayout implements View.OnClickListener{
	
	public MainMenuView(Context context){
		super(context);
	}
	
	public MainMenuView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public void onAttachedToWindow(){
		super.onAttachedToWindow();

		// playSound also needs soundEnabled, so with sound turned off the theme stays silent.
		if(!Sound.mMainTheme.isPlaying()){
			Sound.playSound(Sound.mMainTheme);
		}
		
		//iterate all child views of this main view
		int parentCount = this.getChildCount();
		// Walks direct children and, for ViewGroups, their children; views nested any deeper are
		// not wired up.
		while(--parentCount >= 0){
			View parent = getChildAt(parentCount);
			if(parent instanceof ViewGroup){
				//iterate all children of every child layout
				int childCount = ((ViewGroup)parent).getChildCount();
				while(--childCount >= 0){
					View child = ((ViewGroup)parent).getChildAt(childCount);
					if(child.isClickable()){
						child.setOnClickListener(this);
					}
					if(child.getId()==R.id.main_btn_sound){
						if(Sound.getSound().soundEnabled){
							((ImageButton)child).setBackgroundResource(R.drawable.btn_sound_on);
						}else{
							((ImageButton)child).setBackgroundResource(R.drawable.btn_sound_off);
						}
					}
				}
			}
			if(parent.isClickable()){
				parent.setOnClickListener(this);
			}
		}
		
		//update highscore display, which is an image
		int one = GameThread.mHighscore%10;
		int ten = ((GameThread.mHighscore%100)-one)/10;
		int hundred = (GameThread.mHighscore-(ten*10)-one)/100;
		ImageView imgView = (ImageView)findViewById(R.id.hs_one);
		// Relies on hs_0..hs_9 having consecutive resource ids.
		imgView.setImageResource(R.drawable.hs_0+one);
		imgView = (ImageView)findViewById(R.id.hs_ten);
		imgView.setImageResource(R.drawable.hs_0+ten);
		imgView = (ImageView)findViewById(R.id.hs_hundred);
		imgView.setImageResource(R.drawable.hs_0+hundred);
		
		// Runs on every attach, so returning to the menu resets the game state.
		RenderThread.clear();
		GameThread.clear();
		Battlefield.clear();
	}
	
	public void onClick(View v){
		int id = v.getId();
		
		Main.mInstance.buttonFeedback(v);
		
		switch(id){
		// startArcade is set after startGame returns, true for one player and false for two.
		case R.id.main_btn_one_player:
			Main.mInstance.startGame();
			GameThread.mSingleton.startArcade = true;
			v.setPressed(false);
			break;
		case R.id.main_btn_two_player:
			Main.mInstance.startGame();
			GameThread.mSingleton.startArcade = false;
			v.setPressed(false);
			break;
		case R.id.main_btn_help:
			Main.mInstance.viewID = R.layout.menu_help;
			Main.mInstance.setContentView(SplashView.helpMenu);
			v.setPressed(false);
			break;
		case R.id.main_btn_buy:
			Main.mInstance.viewID = R.layout.menu_purchase;
			Main.mInstance.setContentView(R.layout.menu_purchase);
			break;
		case R.id.main_btn_sound:
			// The flag changes before the theme call, because playSound only starts a player while
			// soundEnabled is true.
			if(Sound.getSound().soundEnabled){
				Sound.getSound().soundEnabled = false;
				((ImageButton)v).setBackgroundResource(R.drawable.btn_sound_off);
				Sound.stopSound(Sound.mMainTheme);
			} else{
				Sound.getSound().soundEnabled = true;
				((ImageButton)v).setBackgroundResource(R.drawable.btn_sound_on);
				Sound.playSound(Sound.mMainTheme);
			}
			break;
		case R.id.main_btn_language:
			Main.mInstance.viewID = R.layout.menu_language_selection;
			Main.mInstance.setContentView(R.layout.menu_language_selection);
			break;
		case R.id.main_btn_moregame:
			// Logs an analytics event, then leaves the rest to Main's handler through a message.
			MobclickAgent.onEvent(Main.mInstance, "GMG_CLICKED");
			Main.mInstance.addHandle.mHandler.sendEmptyMessage(AddHandle.Message_MoreGame);
			v.setPressed(false);
			break;
		case R.id.main_btn_share:
			Main.mInstance.addHandle.mHandler.sendEmptyMessage(AddHandle.Message_Share);
			v.setPressed(false);
			break;
		case R.id.main_btn_copyright:
			Resources res = Main.mInstance.getResources();
			AlertDialog.Builder builder = new AlertDialog.Builder(Main.mInstance);
			try{
				// If either lookup throws, the stack trace is printed and the dialog still opens,
				// without a message.
				String version = Main.mInstance.getPackageManager().getPackageInfo(Main.mInstance.getPackageName(),0).versionName;
				builder.setMessage(res.getString(R.string.T_VENDOR)+"\n"+res.getString(R.string.T_APPNAME)+"\n"+res.getString(R.string.T_VERSION)+version);
			} catch(Resources.NotFoundException e){
				e.printStackTrace();
			} catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();
				}
			});
			builder.show();
			break;
		}
	}
	
}
