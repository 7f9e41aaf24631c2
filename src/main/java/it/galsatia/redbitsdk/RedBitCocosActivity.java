/*
 * Hosts a cocos2d-x game view under a splash image and connects Parse push and analytics, Google
 * Analytics, AdMob and remote config at startup. onCreate reads an optional URL from a push
 * payload and adds a splash that swallows touches. It also registers the AdMob manager to receive
 * lifecycle strings, and records the start time and screen size. onResume opens any pending URL
 * once and re-shows a tagged close button. checkSplash keeps the splash up for at least 2000 ms
 * from onCreate. removeSplash then drops it and starts popup and interstitial tasks unless the
 * matching flags report they were already shown.
 */
package it.galsatia.redbitsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;

import it.galsatia.redbitsdk.admob.RBAdMobManager;

import java.util.Observable;
import java.util.Observer;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class RedBitCocosActivity extends CocosBaseGameActivity {
	/**
	 * Observable only notifies when its changed flag is set, so setChanged must come before
	 * notifyObservers or observers would receive nothing.
	 */
	private class ObservableActivity extends Observable {
        public void triggerObservers(String event) {
            setChanged();
            notifyObservers(event);
        }
    }
	
	/**
	 * Observers added through addObserver receive the plain strings "onResume" and "onPause";
	 * onCreate registers the AdMob manager here.
	 */
	private ObservableActivity observable = new ObservableActivity();
	private RBIABManager iabManager;
	private RBAdMobManager adMobManager;
	private RBUnityAdsManager unityAdsManager;
	private RedBitFWProxy proxy;
	
	/**
	 * A pending push URL, set by onCreate or onNewIntent and consumed by the next onResume.
	 */
	private boolean openUrl = false;
	private String urlToOpen;
	
  // Splash screen addition
	private long			startTime; 

	/**
	 * Captured once in onCreate from the default display's metrics.
	 */
	private int				screenWidth;
	private int				screenHeight;
	
	
	/**
	 * Non-null means the splash is still attached; removeSplash sets it to null so that later
	 * calls do nothing.
	 */
	private ImageView		splash;	

	private boolean userLoggedIn = false;
	
	/**
	 * Set from outside through the setters below; while true, removeSplash skips starting the
	 * matching task.
	 */
	private boolean popupDisplayed = false;
	private boolean interstitialDisplayed = false;
	
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// RedBitCocosActivity inherits from CocosBaseGameActivity in order to manage the
		// Cocos2dxGLSurfaceView and the cocos2dx GL context.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Arguments are red, green, blue, alpha, depth and stencil bits: an RGB565 surface with no
		// alpha, a 16-bit depth buffer and an 8-bit stencil.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return glSurfaceView;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{  
        super.onCreate(savedInstanceState);		    
        
        Bundle extras = this.getIntent().getExtras();
        // A push payload arrives as a JSON string under "com.parse.Data"; only its "url" field is
        // used, and malformed JSON is printed and ignored.
        if (extras != null) { // we need to handle URLs
            if (extras.containsKey("com.parse.Data")) {
                try {
                	JSONObject j = new JSONObject(extras.getString("com.parse.Data"));
                	if (j.has("url")) {
                		openUrl = true;
                		urlToOpen = j.getString("url");
                	}
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }   
            }
        }
        
        // The content FrameLayout already holds the GL view, so the splash is added as an overlay
        // on top of it.
        FrameLayout layout = (FrameLayout) this.getWindow().getDecorView().findViewById(android.R.id.content);
		FrameLayout.LayoutParams framelayout_params =
		    new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,           //WIDTH/HEIGHT
                FrameLayout.LayoutParams.FILL_PARENT, 
                Gravity.CENTER);                                //RULE   

		splash = new ImageView(this);
		splash.setLayoutParams(framelayout_params);
		splash.setImageResource(R.drawable.splash);	
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splash.setTag("splash");
		//set it as UnTouchable
		splash.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return true; // consume touches so they don't reach the game
		    }
		});
		// bringToFront keeps the splash above the game surface in drawing order.
		layout.addView(splash);
		splash.bringToFront();
		// END splash screen addition
		
		startTime =  System.currentTimeMillis();	
			
		// The device's ANDROID_ID is saved as "uniqueId" on the Parse installation; saveEventually
		// queues the save if it cannot run now.
		String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		
		// Tapping a push relaunches this same activity class, which delivers the payload through
		// onNewIntent when the activity already exists.
		PushService.setDefaultPushCallback(this, this.getClass());
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("uniqueId", android_id);
		installation.saveEventually();
		ParseAnalytics.trackAppOpened(getIntent());
		
        proxy = RedBitFWProxy.getInstance(this);
        
        adMobManager = RBAdMobManager.getInstance(this);
        // Registered before any lifecycle event fires, so the first onResume already reaches the
        // AdMob manager.
        addObserver(adMobManager);
        
        RBRemoteConfig.getInstance(this).initDefaultsIfNeeded();
        
        DisplayMetrics metrics = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        
        RBUtils.RBAppButtons appButtonsTask = new RBUtils.RBAppButtons();
        appButtonsTask.execute(this);
	}  
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		Bundle extras = intent.getExtras();
        // setIntent is not called, so only the fields carry the URL; the onResume that follows a
        // new intent opens it.
        if (extras != null) { // we need to handle URLs
            if (extras.containsKey("com.parse.Data")) {
                try {
                	JSONObject j = new JSONObject(extras.getString("com.parse.Data"));
                	if (j.has("url")) {
                		openUrl = true;
                		urlToOpen = j.getString("url");
                	}
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }   
            }
        }
	  	
	}
	
	@Override
    protected void onStart() {
        super.onStart();

        RBUtils.debugLog("onStart");
        // Report the activity start for Google Analytics session tracking.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	
	@SuppressLint("NewApi")
	@Override
    protected void onResume() {
		// The banner is shown and observers are notified before super.onResume runs.
		adMobManager.displayBanner(true);
		observable.triggerObservers("onResume");
        super.onResume();
        RBUtils.debugLog("onResume");
        
		// Both fields are cleared before the URL is opened, so each push URL opens once.
		if (openUrl && urlToOpen != null) {
			String url = urlToOpen;
			openUrl = false;
			urlToOpen = null;
			RBUtils.openUrl(this, url);
		}
		
		// Show and re-enable the close button, if present
		View parentView = this.getWindow().getDecorView().findViewById(android.R.id.content);

    	// The close button is found by its "closeButton" tag, and is only changed if such a view
    	// exists.
    	View closeButton = parentView.findViewWithTag("closeButton");
    	if (closeButton != null) {
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setEnabled(true);
		} 

    }
    
	@Override
    protected void onPause() {
        observable.triggerObservers("onPause");
        super.onPause();
    }
    
	
	@Override
    protected void onStop() {
        super.onStop();
        // Report the activity stop for Google Analytics session tracking.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// Ends the whole process after destruction, so static singletons start fresh on the next
		// launch.
		System.exit(0);

	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       RBUtils.debugLog("onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

       super.onActivityResult(requestCode, resultCode, data);
   }
	 
	// Splash screen addition

	 public void removeSplash()
	 {
		RBUtils.debugLog("removeSplash");
		
		// The null check makes a second call, for example from a delayed runnable, a no-op.
		if (splash != null) {
		    ((ViewGroup)splash.getParent()).removeView(splash);
		    splash = null;
		    if (!popupDisplayed) {
		        RBUtils.PopupCheckTask checkTask = new RBUtils.PopupCheckTask();
				checkTask.execute(this);
		    }
		    if (!interstitialDisplayed) {
		        RBUtils.InternalInterstitialTask interstitialViewTask = new RBUtils.InternalInterstitialTask();
				interstitialViewTask.execute(this);
		    }
		}
	 }
	 
	 
	 public void checkSplash()
	 {
		RBUtils.debugLog("checkSplash");
		
		if (splash != null) {
			// Example: a call 500 ms after onCreate posts removeSplash with a 1500 ms delay, while
			// a call at 2500 ms removes the splash at once.
			long minSplashTime = 2000;	
		
			long nowTime = System.currentTimeMillis( );		
			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one.
			if( (nowTime - startTime) < minSplashTime )
			 {
				// keep the splash up for the remaining time
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						removeSplash();
					}
				}, minSplashTime - (nowTime - startTime));
		 	}		
			 else
			 {						
				   removeSplash();
			 }		 
		}
	}
	// END splash screen addition	
	
	public void addObserver(Observer o) {
		observable.addObserver(o);
	}
	@Override
	public void onSignInFailed() {
		userLoggedIn = false;
		// Either sign-in outcome clears the pending login request flag on the proxy.
		proxy.loginGameNetworkRequested = false;
	}
	@Override
	public void onSignInSucceeded() {
		userLoggedIn = true;
		proxy.loginGameNetworkRequested = false;
		// The friends' scores are fetched only after a successful sign-in.
		proxy.retrieveFriendsScores();
	}
	
	/**
	 * Called when a popup has been shown, so that removeSplash does not start another popup check.
	 */
	public void setPopupDisplayed(boolean p) {
		popupDisplayed = p;
	}
	
	public void setInterstitialDisplayed(boolean i) {
		interstitialDisplayed = i;
	}
	
	public int getScreenWidth() {
		return this.screenWidth;
	}
	
	public int getScreenHeight() {
		return this.screenHeight;
	}
}
