/*
 * Turns game requests into SDK and UI actions on the main thread. Main posts message codes to
 * mHandler, and handleMessage then initializes the SDK and starts the update check once, launches
 * the splash video activity, adds the bottom banner view, opens the more-games screen or shares a
 * text. The update check reports back through onAppUpdateResult, which either posts the splash
 * video message or ends the process, so the video starts once that check answers. The share
 * methods pick one of four string resources at random. Main.mInstance must be set before any
 * message is handled, since every branch uses it as the context.
 */
package com.hg.panzerpanic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.drateno.game.ui.Yodo1AppUpdateListener;
import com.drateno.game.ui.Yodo1GameUI;
import com.drateno.game.ui.Yodo1MoreGamesListener;
import com.drateno.sdk.Yodo1SDK;
import com.drateno.sdk.myenum.Yodo1Orientation;
import com.drateno.sns.ui.Yodo1ShareListener;
import com.drateno.sns.ui.Yodo1SnsUI;

import java.util.Random;

/**
 * Connects the game activity to the Drateno SDK and the banner view. All requests go through
 * mHandler as messages, so they run on the thread that created this object, which is the main
 * thread in Main.onCreate.
 */
public class AddHandle implements  Yodo1MoreGamesListener,Yodo1AppUpdateListener,Yodo1ShareListener{
	public static final String DRATENO_APP_KEY = "YOUR_DRATENO_APP_KEY";
    public static final String DRATENO_APP_SECRET = "YOUR_DRATENO_APP_SECRET";

    /**
     * Message codes for msg.what; each one is handled by one branch of handleMessage, and unknown
     * codes are ignored.
     */
    public static final int Message_Yodo1Update = 1;
    public static final int Message_Avideo = 2;
    public static final int Message_Domob = 3;
    public static final int Message_MoreGame = 4;
    public static final int Message_Share = 5;
    
    public boolean checkUpdateFinish = false;
    
    private boolean isFirstUpdate = false;
    private domobView domobView;
    public static boolean firstAdd_AD=false;
	private final String adviewID="YOUR_DOMOB_PUBLISHER_ID";
	
    /****domob*********/
    public static int clickDomobCount=0;
	
    public boolean isGameActivityOnTop = true;
    public Handler mHandler = new Handler() {
        /*
         * handles the update check, splash video, ad banner, more games and share requests
         * 
         * @param msg the message to handle
         */
        public void handleMessage(Message msg) {
            int id = msg.what;
            switch(id) {
            case Message_Yodo1Update:
                // isFirstUpdate makes the SDK init and the update check run once per AddHandle
                // object, however often this message is sent.
                if(!isFirstUpdate){
                	isFirstUpdate = true;
                	Yodo1SDK.init(Main.mInstance, DRATENO_APP_KEY,DRATENO_APP_SECRET);
                	Yodo1SDK.getInstance().setOrientation(Yodo1Orientation.LANDSCAPE);
                	Yodo1GameUI yodo1GameUI = Yodo1GameUI.getInstance();
                    // This object is passed as the listener, so the result arrives in
                    // onAppUpdateResult.
                    yodo1GameUI.checkAppUpdate(Main.mInstance, "GFAN",true, false, AddHandle.this);
                }
            	break;
            case Message_Avideo:
            	Intent intent=new Intent(Main.mInstance,AvideoActivity.class);
            	Main.mInstance.startActivity(intent);
            	break;
            case Message_Domob:
            	// Each Message_Domob creates and adds a new banner, and the field keeps only the
            	// latest one. It is centred horizontally at the bottom, on top of whatever content
            	// Main already shows.
            	domobView=new domobView(Main.mInstance, adviewID);
            	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            	params.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        		Main.mInstance.addContentView(domobView, params);
            	break;
            case Message_MoreGame:
            	showYodo1GMG();
            	break;
            case Message_Share:
            	shareText();
				break;
            default:
                break;
            }
        }
    };
    
    public void shareText() {
        Yodo1SnsUI yodo1SnsUI = Yodo1SnsUI.getInstance();
                
        if(yodo1SnsUI != null) {
            String shareItemStr = "T_SHARE_";
            Random random = new Random();
            // Gives 1 to 4. For example, nextInt() = -7 gives abs 7, 7 % 4 = 3, plus 1 = 4, so
            // T_SHARE_4. Integer.MIN_VALUE stays negative under Math.abs, but it is divisible by
            // 4, so it still yields 1.
            int randomInt = Math.abs(random.nextInt())%4+1;
            // Strings T_SHARE_1 to T_SHARE_4 must exist in the app package; getIdentifier returns
            // 0 for a missing name, and getString then throws.
            int shareTextID = Main.mInstance.getResources().getIdentifier(shareItemStr + randomInt, "string", Main.mInstance.getApplicationInfo().packageName);
            
            String shareText = Main.mInstance.getString(shareTextID);
            yodo1SnsUI.shareText(Main.mInstance,shareText, 0, 0, this);
        }
    }

    /**
     * Uses the same random text choice as shareText(), but shares the text together with the given
     * bitmap.
     */
    public void shareText(Bitmap tempBit) {
        Yodo1SnsUI yodo1SnsUI = Yodo1SnsUI.getInstance();
                
        if(yodo1SnsUI != null) {
            String shareItemStr = "T_SHARE_";
            Random random = new Random();
            int randomInt = Math.abs(random.nextInt())%4+1;
            int shareTextID = Main.mInstance.getResources().getIdentifier(shareItemStr + randomInt, "string", Main.mInstance.getApplicationInfo().packageName);
            
            String shareText = Main.mInstance.getString(shareTextID);
            
            yodo1SnsUI.shareImage(Main.mInstance, shareText,tempBit, 0, 0, this);
        }
        
    }

    public void showYodo1GMG() {
    	System.out.println("showYodo1GMG()==============");
    	 Yodo1GameUI yodo1GameUI = Yodo1GameUI.getInstance();
         yodo1GameUI.showMoreGames(
        		 Main.mInstance,
                 false,
                 this
                 );
	}
       
    @Override
    public void onMoreGamesResult(int result) {
    }
    
    @Override
    public void onAppUpdateResult(int result) {
        // Codes 1, 2 and 4 all lead to the splash video; any other code except 3 does nothing.
        switch(result) {
        case 1:
            mHandler.sendEmptyMessage(Message_Avideo);
            break;
        case 2:
        	mHandler.sendEmptyMessage(Message_Avideo);
            break;
        case 3:
        	// a forced update ends the process
        	 android.os.Process.killProcess(android.os.Process.myPid());
            break;
        case 4:
            mHandler.sendEmptyMessage(Message_Avideo);
            break;
        default:
            break;
        }
    }
    
    /**
     * Looks up a layout by its fully qualified name, <package>:layout/<name>; getIdentifier
     * returns 0 when no such layout exists.
     */
    public static final int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(context.getPackageName() + ":layout/" + name, null, null);
    }
    
    /**
     * Same lookup for view ids, as <package>:id/<name>, and it also returns 0 when the id is
     * absent.
     */
    public static final int getResId(Context context, String name) {
        return context.getResources().getIdentifier(context.getPackageName() + ":id/" + name, null, null);
    }

	@Override
	public void onYodo1ShareResult(int result) {
	}
}
