/*
 * Singleton that runs one interstitial and one banner for the app and forwards interstitial
 * outcomes to a remote stats endpoint. loadInterstitial must run before displayInterstitial, which
 * shows the ad only once it has loaded, after a delay taken from shared preferences; the listener
 * then calls sendInterstitialInfo, which hands a GET request to RemoteStatsTask. displayBanner
 * adds a hidden AdView to the activity's content frame and loads it if the network is up,
 * otherwise registers this object for connectivity changes so onReceive can retry. The banner
 * listener and hideBanner keep bannerH and the AdMobBannerLoad broadcast in step, and update
 * pauses or resumes the banner on "onPause"/"onResume" events.
 */
package it.galsatia.redbitsdk.admob;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import it.galsatia.redbitsdk.RBUtils;

import java.util.Observable;
import java.util.Observer;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RBAdMobManager extends BroadcastReceiver implements Observer {

	/**
	 * Package-visible so the interstitial listener can broadcast with it; displayBanner casts it
	 * to Activity, so banners need an Activity here.
	 */
	Context context;
	private InterstitialAd interstitial;
	/**
	 * Pixel height of the banner while it is shown, 0 otherwise; receivers of AdMobBannerLoad read
	 * it through getBannerHPoints.
	 */
	private int bannerH = 0;
	private AdView adView;
	public static final String AdMobBannerLoad = "AdMobBannerLoad";
	public static final String AdMobInterstitialLoad = "AdMobInterstitialLoad";

	private static RBAdMobManager mInstance= null;

	private RBAdMobManager(Context context){
		this.context = context;
	}

	/**
	 * Only the context passed on the first call is kept; later contexts are ignored.
	 */
	public static RBAdMobManager getInstance(Context context){
		if(mInstance == null)
		{
			synchronized (RBAdMobManager.class) {
				if (mInstance == null) {
					mInstance = new RBAdMobManager(context);
				}			
			}
		}
		return mInstance;
	}

	public void sendInterstitialInfo(boolean clicked) {
		SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        // Same key and 0.5f default as displayInterstitial, so the reported delay matches the one
        // that was used.
        float delay = prefs.getFloat("rb_interstitialDelay", 0.5f);
        
        RBUtils.debugLog("sendInterstitialInfo");
        
        RemoteStatsTask statsTask = new RemoteStatsTask(context);
        Bundle params = new Bundle();
        params.putFloat("delay", delay);
        params.putInt("result", clicked?1:0);
        statsTask.execute(params);
	}
	
	public void loadInterstitial() {
		// The ad object and its listener are created once and reused; every call requests a fresh
		// ad.
		if (interstitial == null) {
			interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
			interstitial.setAdListener(new RBAdMobInterstitialListener(this));
		}
		
		AdRequest.Builder request = new AdRequest.Builder();
		interstitial.loadAd(request.build());
	}
	
	public void displayInterstitial() {
		if (interstitial != null && interstitial.isLoaded()) {
	        SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	        float delay = prefs.getFloat("rb_interstitialDelay", 0.5f);
	        
			// The delay is in seconds, e.g. 0.5 becomes 500 ms; zero or a negative value shows the
			// ad at once. new Handler() uses the calling thread's Looper, so this needs a looper
			// thread such as the UI thread.
			if (delay > 0f) {
			    new Handler().postDelayed(new Runnable() {
			          public void run() {
			        	  // isLoaded was checked only before the delay, not again when the
			        	  // Runnable runs.
			        	  interstitial.show();
			          }
			    }, (long)(delay * 1000L));
			} else {
				interstitial.show();
			}
		}			
	}
	
	public void displayBanner(boolean bottomPosition) {
		// A banner that is hidden while waiting for a load is replaced by a new AdView; the old
		// one is taken out of the layout and destroyed first, so its load can't touch the new one.
		if (adView == null || adView.getVisibility() != View.VISIBLE) {
			// A visible banner makes the whole call a no-op, so changing the position needs
			// hideBanner first.
			hideBanner();
			// We display the banner
			adView = new AdView(context);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
	
			Activity act = (Activity) context;
			FrameLayout layout = (FrameLayout) act.getWindow().getDecorView().findViewById(android.R.id.content);
	
			FrameLayout.LayoutParams adsParams;
			if(bottomPosition) 
				adsParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			else
				adsParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL);

			adView.setLayoutParams(adsParams);
			// Kept invisible until onAdLoaded; onReceive treats INVISIBLE as the sign that a load
			// is still pending.
			adView.setVisibility(View.INVISIBLE);
			adView.setAdListener(new RBAdMobBannerListener());
			layout.addView(adView);
			// The banner was added last and so sits on top; the splash view is raised again so the
			// banner does not cover it.
			if(layout.findViewWithTag("splash")!=null) {
				layout.findViewWithTag("splash").bringToFront();
			}
	
			AdRequest request = new AdRequest.Builder()
			.build();
			
			// Check the connection state before requesting ads
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean connected = activeNetwork != null &&
					activeNetwork.isConnectedOrConnecting();
			if (connected) {
				adView.loadAd(request);
			} else {
				// We wait for a connection...
				try {
					// Unregistering first keeps the receiver from being registered twice; the
					// IllegalArgumentException thrown when it was not registered is ignored.
					context.unregisterReceiver(this);
				} 
				catch (IllegalArgumentException e) {}

				context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}
	}

	public void hideBanner() {
		if (adView != null) {
			// Assumes the banner is still attached to a parent.
			ViewGroup parent = (ViewGroup) adView.getParent();
			parent.removeView(adView);
			adView.destroy();
			adView = null;
			// If a shown banner disappeared, notify the receivers
			if (bannerH > 0) {
				bannerH = 0;
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AdMobBannerLoad));
			}
		}
	}
	
	public double getBannerHPoints() {
		return bannerH;
	}

	private class RBAdMobBannerListener extends AdListener {
		@Override
		public void onAdLoaded() {
			if (adView != null) {
				// INVISIBLE, unlike GONE, keeps the view in layout, so it can already have a
				// height here.
				bannerH = adView.getHeight();
				adView.setVisibility(View.VISIBLE);
	
				// Send Broadcast
				Intent intent = new Intent(AdMobBannerLoad);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			if (adView != null) {
				adView.setVisibility(View.INVISIBLE);
	
				// Only the change from shown to gone is broadcast, so repeated failures of an
				// unshown banner stay silent.
				if (bannerH > 0) {
					// If the banner disappeared, notify the receivers
					bannerH = 0;
	
					// Send Broadcast
					Intent intent = new Intent(AdMobBannerLoad);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} else {
					bannerH = 0;
				}
			}
			
			switch(errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				break;
			// Only a network error waits for connectivity; the other codes leave the banner hidden
			// with no retry.
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				// We wait for a connection to display the banner
				try {
					context.unregisterReceiver(RBAdMobManager.this);
				} catch (IllegalArgumentException e) {}
				
				context.registerReceiver(RBAdMobManager.this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				break;
			}
		}
	}

	/**
	 * Static, so it holds only the context needed to read the app's version name.
	 */
	public static class RemoteStatsTask extends AsyncTask<Bundle, Void, Void> {
		
		private Context context;
		
		public RemoteStatsTask(Context context) {
			super();
			this.context = context;
		}        
	    
	    @Override
	    protected Void doInBackground(Bundle... param) {
	    	// Expects the bundle built by sendInterstitialInfo; a missing key reads as 0.
	    	Bundle bundle = param[0];
	    	float delay = bundle.getFloat("delay");
	    	int result = bundle.getInt("result");
	    	
			// Stays empty if the package lookup fails, which sends "&v=" with no value.
			String version = "";
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				
			}	    		    	
		
	        // Values are joined as text, e.g. delay 0.5 and a close give "&d=0.5&r=0".
	        String url = "http://cloud.example/product/generic/remote_stats.php?os=AND&c=SHLFRY"+
	    			"&v="+version+
	    			"&cmd=interstitial"+
	    			"&d="+delay+
	    			"&r="+result;
	    	
            RBUtils.debugLog("RemoteStatsTask: "+url);
            
			try {
	            HttpClient client = new DefaultHttpClient();  
	            HttpGet request = new HttpGet(url);  
	            // The response is not read and any exception is dropped, so a failed report has no
	            // effect on the app.
	            client.execute(request);            
	            client.getConnectionManager().shutdown();
			} catch(Exception e) {}

			return null;
	    }
            
	     @Override
	     protected void onPostExecute(Void result) {}
	 }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		boolean connected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();
		// A visible banner or no banner is ignored, and the receiver then stays registered.
		if (connected && adView != null && adView.getVisibility() == View.INVISIBLE) {
			// We load the banner
			AdRequest request = new AdRequest.Builder()
			.build();
			adView.loadAd(request);

			// Unregistered after the load starts; a further network error re-registers it through
			// the banner listener.
			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// data must be a String event name; other values are cast without a check.
		String event = (String)data;
		if (event.equals("onPause")) {
			if (adView != null) {
				adView.pause();
			}

			// The receiver is not registered again on resume, so a banner waiting for a connection
			// stays hidden until displayBanner replaces it.
			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {}
		}
		else if(event.equals("onResume")) {
			if (adView != null) {
				adView.resume();
			}
		}
	}

}
