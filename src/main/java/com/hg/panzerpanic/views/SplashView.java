/*
 * Splash layout that starts a background Loader when it is built. If mainMenu is still unset, the
 * loader loads the high score, inflates the main and help menus into static fields and loads the
 * menu sounds. It then steps the hg_splash image through drawables splash2, splash3 and onward,
 * each after a 3 second wait. When the next numbered drawable is missing, it switches the activity
 * to the language selection or sound prompt layout. UI changes are posted to Main.mInstance's UI
 * thread.
 */
package com.hg.panzerpanic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.util.Sound;
import com.drateno.panzerpanic.R;

public class SplashView extends RelativeLayout {

    private static final int SPLASH_TIMEOUT = 3000;
    private Context mContext;
    /**
     * Filled by Loader off the UI thread; volatile so that other threads see the inflated view.
     */
    public static volatile View mainMenu = null;
    public static volatile View helpMenu = null;
    /**
     * Start of the first 3 second window; time spent loading counts against it.
     */
    private long mCreationTime;

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context);
    }
    
    public SplashView(Context context) {
        super(context);
        onCreate(context);
    }
    
    private void onCreate(Context context) {
        mContext = context;
        mCreationTime = System.currentTimeMillis();
        
        //Create and start the Loader
        Loader loader = new Loader(this);
        loader.start();
    }
    
    class Loader extends Thread {
        
        /**
         * Incremented before each lookup, so the first image shown is splash2.
         */
        private int splashID = 1;
                
        private View mParent;

        
        public Loader(View parent) {
            mParent = parent;    
        }
        
        public void run() {
            if (mainMenu == null) { //ensure that mainMenu is not inflated multiple times
            	// Load highscore
            	GameThread.loadHighscore(mContext);
            	
            	mainMenu = Main.mInstance.getLayoutInflater().inflate(R.layout.menu_main, null);
                helpMenu = Main.mInstance.getLayoutInflater().inflate(R.layout.menu_help, null);
                
                //Start to load the menu sounds in this thread
                Sound.loadMenuSounds(mParent.getContext());
            }
            
            // Example: if loading took 1200 ms, the first wait is 1800 ms. If loading took over
            // 3000 ms, the delay is negative, wait throws, the exception is printed and the image
            // changes at once.
            long mainDelay = SPLASH_TIMEOUT - (System.currentTimeMillis()-mCreationTime);
            
            while(true) {
                try {
                    // wait requires holding this object's monitor; without the lock it throws
                    // IllegalMonitorStateException.
                    synchronized (this) {
                        wait(mainDelay);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    
                    splashID++;
                    // Looks up the drawable by name through reflection. A missing splashN field
                    // throws NoSuchFieldException, which ends the loop.
                    Field field = R.drawable.class.getField("splash" + splashID);
                    final int resID = field.getInt(null);
                    final ImageView splashImage = (ImageView) mParent.findViewById(R.id.hg_splash);
                    
                    // Without an hg_splash view the image change is skipped, but the cycle goes on
                    // until the drawable lookup fails.
                    if (splashImage != null) {
                        Main.mInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                splashImage.setImageResource(resID);
                            }
                        });
                    }
                    
                    mainDelay = SPLASH_TIMEOUT;
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    //This exception indicates that the splashID image doesn't exist
                    //Stop further execution of this Loader
                    Main.mInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	// Language selection appears only when no language is chosen yet
                        	// (mLanguageID is -1) and the USE_LANGUAGE_SELECTION resource is 1.
                        	if(Main.mInstance.mLanguageID == -1 &&
                        	    Main.mInstance.getResources().getInteger(R.integer.USE_LANGUAGE_SELECTION) == 1) {
                        	    Main.mInstance.setContentView(R.layout.menu_language_selection);
                        	} else {
                                Main.mInstance.setContentView(R.layout.menu_ask_sound);
                        	}
                        }
                    });
                    // Ends the Loader thread after the layout switch has been posted.
                    return;
                }
            }
        }
    }
}
