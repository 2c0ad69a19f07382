/*
 * Hosts the game in one activity. onCreate publishes the instance as the static mInstance used by
 * the rest of the app, computes screen scaling, restores the saved language and asks AddHandle to
 * start the update check. startGame then builds the GL surface, its renderer and the game thread.
 * Navigation between menu layouts is tracked by viewID, which the back key in onKeyDown reads to
 * choose between closing the game, returning to the main menu or finishing. Language changes go
 * through setLanguage, which updates resources, rebuilds cached menu views and saves the choice to
 * the options preferences.
 */
package com.hg.panzerpanic;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.gfx.GLSurface;
import com.hg.panzerpanic.util.LanguageListAdapter;
import com.hg.panzerpanic.util.Sound;
import com.hg.panzerpanic.views.SplashView;
import com.umeng.analytics.MobclickAgent;
import com.drateno.panzerpanic.R;

import java.util.Locale;

/**
 * Main of Panzer Panic
 */
public class Main extends Activity {
    /**
     * load library
     */
    static {
        System.loadLibrary("PanzerPanic");
    }
    
    // singleton
    public static Main mInstance = null;
    
    public static void setSingleton(Main instance){
        // mInstance is set before anything else in onCreate, because loadOptions, setLanguage and
        // AddHandle's message handling all read Main.mInstance.
        mInstance = instance;
        Sound.initSound();
    }
    
    // OpenGL surface view that game is rendered on
    public GLSurface mGLSurfaceView;
    
    /**
     * Density factor relative to the 160 dpi baseline, set in onCreate.
     */
    public float densityScaleValue;
    
    public AddHandle addHandle;
    
    /**
     * Screen size in pixels that forces densityScaleValue to 1.5 in onCreate.
     */
    public int ScaleWidth = 1024;
    public int ScaleHeight = 600;
    
    public int screenWidth;
    public int screenHeight;
    
    /**
     * Layout id of the screen now shown, or -1 while the game surface is shown; onKeyDown decides
     * what back does from it.
     */
    public int viewID;
    
    /**
     * Static, so the keyguard lock is created once and reused by later instances of this activity.
     */
    public static volatile KeyguardManager.KeyguardLock keyGuard;
    
    /**
     * Index passed to setLanguage; it stays -1 until a language is chosen or loaded.
     */
    public int mLanguageID = -1;
    
    public boolean mAskSound = false;
    
    /**
     * A plain field, separate from Activity.isFinishing(), set in onKeyDown when back leaves the
     * app; onPause reads it to decide the keyguard state.
     */
    public boolean isFinishing = false;
    /**
     * called when activity is created
     * sets up screen scaling, loads options, starts the update check
     * and creates the keyguard lock
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setSingleton(this);
        addHandle = new AddHandle();
        // For example, a DENSITY_SCALE of 240 gives 240 / 160 = 1.5.
        densityScaleValue = getResources().getInteger(R.integer.DENSITY_SCALE)/160.0F;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if(dm.widthPixels == mInstance.ScaleWidth && dm.heightPixels == mInstance.ScaleHeight){
        	densityScaleValue = 1.5F;
        }
        // loadOptions runs after setSingleton because setLanguage goes through mInstance.
        loadOptions();
        addHandle.mHandler.sendEmptyMessage(AddHandle.Message_Yodo1Update);
        if(keyGuard == null){
            keyGuard = ((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("com.hg.panzerpanic");
        }
    }
    
    public void startGame(){
    	GameThread.create(this);
    	setContentView(R.layout.ad);
    	mGLSurfaceView = (GLSurface)findViewById(R.id.GLSurface);
        RenderThread renderer = new RenderThread(this);
        // GLSurfaceView requires setEGLConfigChooser before setRenderer; the same RenderThread
        // object fills both roles.
        mGLSurfaceView.setEGLConfigChooser(renderer);
        mGLSurfaceView.setRenderer(renderer);
        mGLSurfaceView.setId(R.id.surfaceview);
        mGLSurfaceView.setKeepScreenOn(true);
        // -1 marks the in-game view, so back sets the close request instead of changing menus.
        viewID = -1;
        // Any exception from starting the game thread is dropped, so the banner request below is
        // still sent.
        try {
	        GameThread.mSingleton.start();
        } catch (Exception e) {}
        System.out.println("aaaaaaaaaaaaaaaaaaaaa1");
        // The banner is added later on the main thread, on top of the ad layout set above.
        addHandle.mHandler.sendEmptyMessage(AddHandle.Message_Domob);
    }
    
    /**
     * called when resuming the activity
     * resumes all threads and disables keyguard lock
     * resumes music that has previously been paused by method pauseSounds if necessary
     */
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
        if(keyGuard != null){
            keyGuard.disableKeyguard();
        }
        // Music restarts only if sound is on and was paused, and soundsPaused is cleared so that a
        // second resume does not call playSound again.
        if(Sound.getSound().soundEnabled && Sound.getSound().soundsPaused){
            Sound.playSound(Sound.mMainTheme);
            Sound.getSound().soundsPaused = false;
        }
        // mGLSurfaceView is null until startGame runs, so before that a resume touches only the
        // keyguard and the music.
        if(mGLSurfaceView != null){
            GameThread.onSystemResume();
            
            mGLSurfaceView.onResume();
            try {
                synchronized(this){
                    // Wakes any thread waiting on this activity object's monitor once the game
                    // thread and surface are resumed.
                    notifyAll();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * called when pausing the activity
     * pauses all threads and enables keyguard lock
     * pauses music
     */
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
        if(keyGuard != null) {
            // When back is leaving the app, the keyguard stays disabled; otherwise it is
            // re-enabled while the activity is away.
            if(!isFinishing)
                keyGuard.reenableKeyguard();
            else
                keyGuard.disableKeyguard();
        }
        Sound.pauseSounds();
        if(mGLSurfaceView != null){
            mGLSurfaceView.onPause();
            GameThread.onSystemPause();
            if(GameThread.mGamemode != null){
            	// Sets the game mode's pause flag in addition to pausing the game thread.
            	GameThread.mGamemode.mFlagPaused = true;
            }
        }
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean result = true;
        // Returns true for search and back, consuming them even when nothing changes; any other
        // key returns false so it gets default handling.
        switch(keyCode){
            case KeyEvent.KEYCODE_SEARCH:
                if(mGLSurfaceView != null){
                    if(Gamemode.getGamemode() != null)
                        Gamemode.getGamemode().mFlagNextTank = true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
            	// Example: on the help screen viewID is menu_help, so back shows the cached main
            	// menu and sets viewID to menu_main; a second back then finishes.
            	switch(viewID){
            	case -1:
            		if(Gamemode.getGamemode() != null)
                        Gamemode.getGamemode().mFlagRequestCloseGame = true;
            		break;
            	case R.layout.menu_help:
            	case R.layout.menu_purchase:
            		viewID = R.layout.menu_main;
            		setContentView(SplashView.mainMenu);
            		break;
            	case R.layout.menu_main:
            	case R.layout.splash:
            		isFinishing = true;
            		finish();
            		break;
            	case R.layout.menu_language_selection:
            		// The language screen goes back to the main menu only when mAskSound is set;
            		// otherwise back does nothing there.
            		if(mAskSound){
            			viewID = R.layout.menu_main;
                		setContentView(SplashView.mainMenu);
            		}
            		break;
            	default:
            		break;
            	}
                break;
            default:
            	result = false;
            	break;
        }
        return result;
    }
    
    /**
     * called when the activity is destroyed
     * can be called by system to free memory
     * terminates process completely
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    public void buttonFeedback(View v){
    	// Vibrates only when the PERFORM_HAPTIC_FEEDBACK resource is 1; the flags make it ignore
    	// the view's and the system's haptic settings.
    	if(mInstance.getResources().getInteger(R.integer.PERFORM_HAPTIC_FEEDBACK)==1){
    		v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, 
    	            HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING|HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    	}
    }
    
    @Override
    public void onContentChanged() {
    	// Runs after every setContentView, but only layouts that contain the language list get
    	// wired up.
    	ListView v = (ListView)findViewById(R.id.languagelist);
    	if(v!=null){
    		v.setAdapter(new LanguageListAdapter());
    		v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				mInstance.buttonFeedback(view);
					setLanguage(position);
					// Without mAskSound, the choice moves on to the sound question; with it, the
					// app goes straight back to the main menu.
					if(!mInstance.mAskSound)
						mInstance.setContentView(R.layout.menu_ask_sound);
					else{
						mInstance.viewID = R.layout.menu_main;
						mInstance.setContentView(SplashView.mainMenu);
					}
				}
			});
	    	View backBtn = findViewById(R.id.back);
	    	if(backBtn != null){
	    		// The back button is shown and wired only when mAskSound is set, matching the
	    		// back-key rule in onKeyDown.
	    		if(!mAskSound)
	    			backBtn.setVisibility(View.INVISIBLE);
	    		else{
	    			backBtn.setVisibility(View.VISIBLE);
	    			backBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mInstance.buttonFeedback(v);
							mInstance.viewID = R.layout.menu_main;
				            mInstance.setContentView(SplashView.mainMenu);
						}
					});
	    		}
	    	}
    	}
    }
    
    /**
     * Positions 1 to 7 map to locales; any other value, such as 0, -1 or 9, is stored as 0 with
     * English. Example: setLanguage(3) sets French, rebuilds the menus if the id changed and saves
     * 3.
     */
    public static void setLanguage(int languageID) {
    	Locale local = Locale.ENGLISH;
		switch(languageID){
			default:{
				languageID = 0;
				local = Locale.ENGLISH;
			}break;
			case 1:{
				local = new Locale("ru");
			}break;
			case 2:{
				local = Locale.GERMAN;
			}break;
			case 3:{
				local = Locale.FRENCH;
			}break;
			case 4:{
				local = new Locale("es");
			}break;
			case 5:{
				local = Locale.SIMPLIFIED_CHINESE;
			}break;
			case 6:{
				local = Locale.TRADITIONAL_CHINESE;
			}break;
			case 7:{
				local = Locale.ITALIAN;
			}break;
		}
		// Both the default locale and the resource configuration are updated, so getString calls
		// and new inflations use the chosen language.
		Locale.setDefault(local);
		Configuration config = new Configuration();
		config.locale = local;
		mInstance.getBaseContext().getResources().updateConfiguration(config, mInstance.getBaseContext().getResources().getDisplayMetrics());
		// Views already inflated keep their old strings, so the cached menus are rebuilt only when
		// the id actually changes and a main menu exists.
		if(mInstance.mLanguageID != languageID && SplashView.mainMenu != null){
			SplashView.helpMenu = null;
			SplashView.mainMenu = null;
			SplashView.mainMenu = mInstance.getLayoutInflater().inflate(R.layout.menu_main, null);
        	SplashView.helpMenu = mInstance.getLayoutInflater().inflate(R.layout.menu_help, null);
		}
		mInstance.mLanguageID = languageID;
		mInstance.saveOptions();
	}
    
    public void saveOptions() {
		SharedPreferences mPrefs = getSharedPreferences("options", MODE_PRIVATE);
	    SharedPreferences.Editor ed = mPrefs.edit();
	    ed.putInt("language", mLanguageID);
	    // commit writes synchronously, so the choice is on disk before setLanguage returns.
	    ed.commit();
	}  
    
    public void loadOptions() {
    	// The saved language is read only when USE_LANGUAGE_SELECTION is 1, and a stored -1 or no
    	// entry leaves the device locale. mLanguageID is set first, so setLanguage sees no change
    	// and skips rebuilding the menus.
    	if(mInstance.getResources().getInteger(R.integer.USE_LANGUAGE_SELECTION) == 1){
    		SharedPreferences mPrefs = getSharedPreferences("options", MODE_PRIVATE);
    		mLanguageID = mPrefs.getInt("language", -1);
    		if(mLanguageID != -1)
    			setLanguage(mLanguageID);
    	}
    	// Sound always starts disabled, whichever way the language branch goes.
    	Sound.getSound().soundEnabled = false;
	}
}
