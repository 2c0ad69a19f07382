/*
 * Plays a bundled raw video full screen in landscape as a splash before the game menu. Finishing
 * the video, tapping the skip label or touching the screen each finish this activity and call
 * startGame, which switches Main to its splash layout. The skip label and the screen touch share
 * two flags, so only the first of them does this. A background thread keeps the media controller
 * hidden, and onPause and onResume keep the playback position across an interruption.
 */
package com.hg.panzerpanic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;
import com.drateno.panzerpanic.R;

public class AvideoActivity extends Activity{
	private MediaController mediaco;
	private VideoView videoView;
	private Uri videoUri;
	private boolean isTextView;
	private boolean isVideoView;
	
	 /**
	  * Builds <package>:raw/<name> and returns its id, or 0 if absent; onCreate passes
	  * Main.mInstance, so Main must already exist.
	  */
	 public final int getRawId(Context context, String sName) {
	    	return context.getResources().getIdentifier(context.getPackageName() + ":raw/" + sName, null, null);
	 }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
	     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	    		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
	     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	     
	 	videoView=new MyVideoView(this);
	 	videoUri= Uri.parse("android.resource://" + getPackageName() + "/" + getRawId(Main.mInstance, RAW_SPLASHLOGO));
	 	// false leaves out the fast-forward and rewind buttons.
	 	mediaco=new MediaController(this,false);
	 	videoView.setMediaController(mediaco);
	 	videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				/*****动画播放完毕以后进入主界面****/
				AvideoActivity.this.finish();
				startGame();
			}
		});
	 	/********设置跳过控件*******/
	 	RelativeLayout rl=new RelativeLayout(this);
	 	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	 	params.addRule(RelativeLayout.CENTER_IN_PARENT);
	 	rl.setLayoutParams(params);
	 	RelativeLayout.LayoutParams skipParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	 	skipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	 	skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	 	TextView skipSplash=new TextView(this);
	 	skipSplash.setLayoutParams(skipParams);
	 	skipSplash.setText(R.string.T_SKIP_SPLASH);
	 	skipSplash.setTextSize(18);
	 	skipSplash.setTextColor(Color.BLACK);
	 	skipSplash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both flags must be false, so this runs only if neither the skip label nor a
				// screen touch has already started the game.
				if(!isVideoView&&!isTextView){
					isTextView=true;
					AvideoActivity.this.finish();
					startGame();
				}
			}
		});
	 	/********************/
	 	rl.addView(videoView);
	 	rl.addView(skipSplash);
	 	setContentView(rl);
	 	videoView.setVideoURI(videoUri);
	 	videoView.requestFocus();
	 	videoView.start();
	 	prepareLoad();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Mirrors the skip label check but sets the other flag; after the first touch, every later
		// touch returns false.
		if(!isTextView&&!isVideoView){
			isVideoView=true;
			finish();
			startGame();
			return super.onTouchEvent(event);
		}
		return false;
	}


	private void startGame() {
		 Main.mInstance.setVolumeControlStream(AudioManager.STREAM_MUSIC);
         // Setting viewID to the splash layout lets Main.onKeyDown treat a back press there as
         // leaving the app.
         Main.mInstance.viewID = R.layout.splash;
         Main.mInstance.setContentView(R.layout.splash);
	}
	
	public String RAW_SPLASHLOGO = "splashlogo";

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key's release is not passed to Activity.onKeyUp, where it would trigger
		// onBackPressed and close this activity, so back cannot skip the video.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	private Thread videoThread;

	// keeps the media controller hidden while the video plays, until the activity finishes or is
	// destroyed
	private void prepareLoad(){
		videoThread=new Thread(){
			public void run(){
				while (!isFinishing() && !isInterrupted()) {
					if(mediaco.isShown()){
						mediaco.hide();
					}
				}
			}
		};
		videoThread.start();
	}
	
	
	/**
	 * -1 means no saved position. onPause stores the current position, and onResume seeks back to
	 * it, restarts playback and resets to -1. The first onResume after onCreate sees -1 and leaves
	 * the already started video alone.
	 */
	private int mPositionWhenPaused=-1;
	public void onPause(){
		mPositionWhenPaused=videoView.getCurrentPosition();
		videoView.stopPlayback();
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void onResume(){
		if(mPositionWhenPaused>=0){
			videoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused=-1;
			videoView.start();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onDestroy(){
		videoThread.interrupt();
		super.onDestroy();
	}
}
