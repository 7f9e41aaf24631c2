/*
 * Bridges the Cocos2d-x game layer to Android services: dialogs, URLs, the back-button quit
 * prompt, AdMob and Unity Ads, in-app billing, Google Play Games leaderboards and Analytics. One
 * shared instance registers itself with AndroidNDKHelper as its receiver, and each method that
 * takes a JSONObject reads its arguments from it. Answers go back to the game by posting a
 * CocosRunnable onto the GL thread, which sends a named callback message with a JSON payload.
 * Events from the ad and billing managers arrive as local broadcasts, registered in the
 * constructor, and are forwarded the same way under fixed callback names. The static context is
 * cast to Activity or RedBitCocosActivity throughout, so the first getInstance call must pass that
 * activity.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import it.galsatia.redbitsdk.admob.RBAdMobManager;
import it.galsatia.redbitsdk.iabhelperutils.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedBitFWProxy {
	
	/**
	 * Created once by getInstance and kept for the life of the process.
	 */
	private static RedBitFWProxy mInstance = null;
	/**
	 * Static so the static checkInstalledApp can reach it. It is set only by the constructor, so
	 * it stays null until getInstance has run once.
	 */
	private static Context context;
	
	/**
	 * Request code passed to startActivityForResult when the leaderboard screen is opened.
	 */
	private static final int REQUEST_LEADERBOARD = 10001;
	
	/**
	 * Becomes true on the first login request that starts a sign-in, so later login requests start
	 * no second sign-in. Nothing in this class sets it back to false.
	 */
	public boolean loginGameNetworkRequested = false;
	
	private RedBitFWProxy(Context appContext) {
		context = appContext;
		// Registering here means native messages reach this instance as soon as it exists.
		AndroidNDKHelper.SetNDKReceiver(this);
		// The receiver fields below are set by field initializers, which run before this
		// constructor body, so none of them is null here.
		LocalBroadcastManager.getInstance(context).registerReceiver(adMobBannerLoadReceiver, new IntentFilter("AdMobBannerLoad"));
		LocalBroadcastManager.getInstance(context).registerReceiver(adMobInterstitialLoadReceiver, new IntentFilter("AdMobInterstitialLoad"));
		LocalBroadcastManager.getInstance(context).registerReceiver(failedTransactionReceiver, new IntentFilter("failedTransaction"));
		LocalBroadcastManager.getInstance(context).registerReceiver(productPurchasedReceiver, new IntentFilter("productPurchased"));
		LocalBroadcastManager.getInstance(context).registerReceiver(unityAdsFetchCompletedReceiver, new IntentFilter(RBUnityAdsManager.UnityAdsFetchCompleted));
		LocalBroadcastManager.getInstance(context).registerReceiver(unityAdsFetchFailedReceiver, new IntentFilter(RBUnityAdsManager.UnityAdsFetchFailed));
		LocalBroadcastManager.getInstance(context).registerReceiver(unityAdsRewardReceiver, new IntentFilter(RBUnityAdsManager.UnityAdsReward));
	}
	
	/**
	 * Double-checked locking, so only the first caller builds the instance. The appContext of any
	 * later call is ignored.
	 */
	static RedBitFWProxy getInstance(Context appContext) {

		if (mInstance == null) {
			synchronized (RedBitFWProxy.class) {
				if (mInstance == null) mInstance = new RedBitFWProxy(appContext);	           
			}
		}
		return mInstance;
	} 	
	
	/**
	 * Holds a callback name and its payload, so a result built on any thread is delivered from the
	 * Cocos GL thread.
	 */
	private class CocosRunnable implements Runnable {
		private JSONObject params;
		private String callback;
		
		public CocosRunnable(String funcCallback, JSONObject funcParams) {
			params = funcParams;
			callback = funcCallback;
		}
		
		@Override
		public void run() {
			AndroidNDKHelper.SendMessageWithParameters(callback, params);
		}
		
	}
	
	/********************** INIT AFTER SDK COMPLEATED LOADING STEP *******************/
	
	public void didInitReceiver(JSONObject params) {
		// The sign-in helper start and the splash check both run on the UI thread, and only after
		// the game reports that it has finished loading.
		RBUtils.debugLog("didInit");
		final RedBitCocosActivity activity = (RedBitCocosActivity)context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.gHelper.onStart(activity);
				activity.checkSplash();
			}
		});
	}	
	
	/********************** DIALOG *******************/
	
	public void displayAlertReceiver(JSONObject params) {
		// If "title" or "message" is missing, getString throws and no alert is shown; only the
		// stack trace is printed.
		try {
			final String title = params.getString("title");
			final String message = params.getString("message");
		 	((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RBUtils.displayAlert(context, title, message);	
				}        	
		    }); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/********************** OPEN URL *******************/
	
	public void openUrlReceiver(JSONObject params) {
		// A missing "url" key ends here without opening anything.
		try {
			final String url = params.getString("url");
		 	((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openUrl(url);	
				}        	
		    }); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void openUrl(String url) {
		// Uri.parse does not validate the string. If no app handles the resulting view intent,
		// startActivity throws.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// This flag lets startActivity work even from a context that is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	/********************** QUIT APP ******************/
	
	public void backButtonReceiver(JSONObject params) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built on the UI thread, as dialogs require. "Yes" finishes the activity; "No"
				// has a null listener, so it only closes the dialog.
				AlertDialog.Builder bld = new AlertDialog.Builder(context);
				bld.setTitle("Quit?");
				bld.setMessage("Are you sure you want to quit the game?");
				bld.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						((Activity) context).finish();
					}
			
				});
				bld.setNegativeButton("No", null);
				bld.create().show();	
			}
		});
	}	
	
	/********************** ADS *******************/

	public void loadInterstitial(JSONObject params) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every ad call is moved to the UI thread before reaching RBAdMobManager.
				RBAdMobManager.getInstance(context).loadInterstitial();
			}        	
		}); 	
	}
	
	public void displayInterstitial(JSONObject params) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RBAdMobManager.getInstance(context).displayInterstitial();
			}        	
		}); 	
	}
	
	public void displayBanner(JSONObject params) {
		try {
			// Read on the calling thread and passed in through DisplayBannerRunnable. If "bottom"
			// is missing, no banner is shown.
			boolean atBottom = params.getBoolean("bottom");
			((Activity)context).runOnUiThread(new DisplayBannerRunnable(atBottom));
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
    /**
     * Carries the position flag into the UI-thread task, doing the same job as a captured final
     * local.
     */
    private class DisplayBannerRunnable implements Runnable {
    	private boolean atBottom;
    	
    	public DisplayBannerRunnable(boolean bottom) {
    		atBottom = bottom;
    	}
    	
		@Override
		public void run() {
			RBAdMobManager.getInstance(context).displayBanner(atBottom);
		}
    	
    }
	
	public void hideBanner(JSONObject params) {
		((Activity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The same UI-thread hop as the other banner calls.
				RBAdMobManager.getInstance(context).hideBanner();
			}
			
		});
	}
	
	/**
	 * Unlike the display calls, this reads the height on the calling thread and replies at once
	 * with {"h": height} to the given callback.
	 */
	public void getBannerH(JSONObject params) {
		try {
			String callback = params.getString("callback");
			JSONObject message = new JSONObject();
			double h = RBAdMobManager.getInstance(context).getBannerHPoints();
			message.put("h", h);
			
			Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Runs directly on the calling thread, with no UI-thread hop.
	 */
	public void showAppButtons(JSONObject params) {
		RBUtils.RBAppButtons.showButtons();
	}
	
	public void hideAppButtons(JSONObject params) {
		RBUtils.RBAppButtons.hideButtons();
	}
	
	/********************** IN APP BILLING ******************/
	
	public void IAPReady(JSONObject params) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs RBIABManager's consumable check on the UI thread once the game says billing
				// may start.
				RBIABManager.getInstance(context).checkConsumable();	
			}        	
		}); 
	}
	
	public void buyProduct(JSONObject params) {
		 
		 Log.d("fork","buyProduct on proxy");
		 
		 try {
			 // Both "callback" and "product_id" are required. If either is missing, nothing is
			 // bought and no reply is sent.
			 String callback = params.getString("callback");
			 String product_id = params.getString("product_id");
			 
			 // getActiveNetworkInfo returns null when no network is active, so the null test
			 // counts that case as offline. Connecting also counts as connected.
			 ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			 boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
			 
			 // Each rejection branch shows an alert and replies {"status": false, "error": text},
			 // so the game is told the request ended. The accepted branch sends no reply from
			 // here.
			 if (!isConnected) {
				 RBUtils.displayAlert(context, "Warning", "Internet connection not available");
				 try {
					 JSONObject message = new JSONObject();
					 message.put("status", false);
					 message.put("error", "Internet connection not available");
					
					 Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
			 }
			 else if (!Arrays.asList(RBAppConstants.kIABItemsIDs).contains(product_id)) {
				 RBUtils.displayAlert(context, "Warning", "Product not available");
				 try {
					 JSONObject message = new JSONObject();
					 message.put("status", false);
					 message.put("error", "Product not available");
					
					 Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
			 }
			 else RBIABManager.getInstance(context).buyProduct(product_id);
		 } catch (JSONException e) {
			e.printStackTrace();
		}
		 	
	}
	
	public void finishTransaction(JSONObject params) {
		try {
			String transaction_id = params.getString("transaction_id");
		
			// The transaction_id is the value the game got in productPurchasedCallback.
			RBIABManager.getInstance(context).finishTransaction(transaction_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the product lookup result into {"status": true, "products": [{"title", "id",
	 * "price"}]}, or {"status": false} on failure, and sends it to the stored callback on the GL
	 * thread.
	 */
	private class OnProductsRetrievedListenerCallback implements RBIABManager.OnProductsRetrievedListener {
		
		private String callback;
		
		public OnProductsRetrievedListenerCallback(String funcCallback) {
			callback = funcCallback;
		}

		@Override
		public void onProductsRetrieved(boolean status,
				ArrayList<SkuDetails> products) {
			
			try {
				JSONObject message = new JSONObject();
				if (status) {
					message.put("status", true);
					JSONArray productsArray = new JSONArray();
					// Product order in the JSON array follows the list order from RBIABManager.
					for (SkuDetails s : products) {
						JSONObject o = new JSONObject();
						o.put("title", s.getTitle());
						o.put("id", s.getSku());
						o.put("price", s.getPrice());
						productsArray.put(o);
					}
					message.put("products", productsArray);
				}
				else message.put("status", false);
			
				Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		
	}
	
	
	public void retrieveProducts(JSONObject params) {
		try {
			String callback = params.getString("callback");	
		
			// Returns at once. The listener replies later, from whatever thread RBIABManager calls
			// it on.
			RBIABManager.getInstance(context).retrieveProducts(new OnProductsRetrievedListenerCallback(callback));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/********************** GAMES SERVICES ******************/
	
	public void loginGameNetworkReceiver(JSONObject params) {
		RedBitCocosActivity activity = (RedBitCocosActivity)context;
		
		// Does nothing when already signed in or when a login was requested before.
		if (!activity.isSignedIn() && !loginGameNetworkRequested) {
			loginGameNetworkRequested = true;
			activity.beginUserInitiatedSignIn();
		}
	}
	
	public void submitScoreReceiver(JSONObject params) {
		try {
			// "leaderboard" is an index into kLeaderboardsIDAndroid. An index outside that array
			// throws ArrayIndexOutOfBoundsException, which this catch does not handle.
			int leaderboard_id = params.getInt("leaderboard");
			int score = params.getInt("score");
			// The optional "context" value becomes the score tag, which
			// retrieveLeaderboardFriendsScores later reads back as skinId.
			String scoreTag = "";
			if (params.has("context")) scoreTag = params.getString("context");
				
			RedBitCocosActivity activity = (RedBitCocosActivity)context;
				
			// When the player is not signed in, the score is dropped and no sign-in is started.
			if (activity.isSignedIn()) {
				Log.d("fork", "new best score: "+score);
				Games.Leaderboards.submitScore(activity.getApiClient(), 
						RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id], score, scoreTag
				);
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}			
	}
		
	public void openLeaderboardReceiver(JSONObject params) {
		try {
			int leaderboard_id = params.getInt("leaderboard");
			final RedBitCocosActivity activity = (RedBitCocosActivity)context;
			RBUtils.debugLog("Open leaderboard "+leaderboard_id);
			if (activity.isSignedIn()) {
				// When signed in, opens the Play Games screen for the mapped leaderboard.
				// Otherwise it starts a sign-in, and this call does not open the leaderboard
				// afterwards.
				activity.startActivityForResult(
					Games.Leaderboards.getLeaderboardIntent(
						activity.getApiClient(), 
						RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id]
					),
					REQUEST_LEADERBOARD
				);
			}
			else {
				activity.beginUserInitiatedSignIn();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cache of the last successful social top-score load, keyed by the leaderboard id from the
	 * result. Each load replaces the whole list for that leaderboard. Loads are stored on the main
	 * thread while the game reads on its own, so the map is a concurrent one.
	 */
	private ConcurrentHashMap<String, ArrayList<Bundle>> scores = new ConcurrentHashMap<String, ArrayList<Bundle>>();
	
	/**
	 * Answers only from the scores cache and starts no load. For example, before any successful
	 * load for the board, the reply is {"status": false}.
	 */
	public void getFriendsScoreAndNamesReceiver(JSONObject params) {
		try {
			int leaderboard_id = params.getInt("leaderboard");
			String callback = params.getString("callback");
			
			// The cache is keyed by the id from the load result, so this lookup works only if that
			// id equals the configured string.
			String leaderboard = RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id];
			
			JSONObject message = new JSONObject();
			if (scores.containsKey(leaderboard)) {
				message.put("status", true);
				JSONArray scoresArray = new JSONArray();
				
				for (Bundle b : scores.get(leaderboard)) {
					 JSONObject o = new JSONObject();
					 o.put("name", b.get("name"));
					 // The display string is sent, not the raw score, so the game gets already
					 // formatted text.
					 o.put("score", b.get("formatScore"));
					 o.put("skinId", b.get("skinId"));
					 scoresArray.put(o);
				 }
				 message.put("scores", scoresArray);
			}
			else message.put("status", false);
			
			Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts one asynchronous load per configured leaderboard. Calls made right afterwards may
	 * still find an empty cache.
	 */
	public void retrieveFriendsScores() {
		for (int i=0;i<RBAppConstants.kLeaderboardsIDAndroid.length;i++) 
			retrieveLeaderboardFriendsScores(RBAppConstants.kLeaderboardsIDAndroid[i]);	
	}
	
	public void retrieveLeaderboardFriendsScores(String leaderboard) {	
		RedBitCocosActivity activity = (RedBitCocosActivity)context;
		// Asks for the top 25 all-time scores among the player's social circle. It needs a
		// connected API client from the activity.
		PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadTopScores(
			activity.getApiClient(), 
			leaderboard, 
			LeaderboardVariant.TIME_SPAN_ALL_TIME,
			LeaderboardVariant.COLLECTION_SOCIAL,
			25
		);
		result.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

			@Override
			public void onResult(Leaderboards.LoadScoresResult result) {
				RBUtils.debugLog("on result");
				// A failed load leaves any earlier cached list for that board unchanged.
				if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
						
					// The key comes from the result, not from the leaderboard parameter.
					String leaderboardId = result.getLeaderboard().getLeaderboardId();
					
					LeaderboardScoreBuffer scoreBuffer = result.getScores();
				        
					ArrayList<Bundle> lscores = new ArrayList<Bundle>();
					
					int size = scoreBuffer.getCount();
				    for (int i=0;i<size;i++) {
						LeaderboardScore l = scoreBuffer.get(i);
				            
						Bundle map = new Bundle();
						map.putString("rank", l.getDisplayRank());
						map.putString("formatScore", l.getDisplayScore());
						map.putLong("score", l.getRawScore());
						map.putString("name", l.getScoreHolderDisplayName());
						map.putString("playerId", l.getScoreHolder().getPlayerId());
						// Milliseconds divided by 1000 and cast to int seconds; for example,
						// 12,345 ms is stored as 12.
						map.putInt("timestamp", (int)(l.getTimestampMillis()/1000));
							
						// The score tag set at submit time is stored as skinId and sent back to
						// the game by getFriendsScoreAndNamesReceiver.
						map.putString("skinId", l.getScoreTag());
					
						lscores.add(map);
						RBUtils.debugLog(l.getScoreHolderDisplayName()+" "+l.getDisplayScore()+" "+l.getScoreTag());
				    }
				        
					// The buffer is closed only after every entry has been copied into Bundles,
					// because its entries are read through the buffer.
					scoreBuffer.close();
					// Replaces the whole list for this board in one put, so a reader sees either
					// the old list or the new one, never a mix.
					scores.put(leaderboardId, lscores);
				}
			}
			
		});
		
	}
	
	/********************** ANALYTICS *******************/
	
	public void trackEvent(JSONObject params) {
		try {
			String category = params.getString("category");
			String action = params.getString("action");
			
			RedBitCocosActivity activity = (RedBitCocosActivity)context;
			// Uses the single tracker held by the RedBitApp application, so events go out under
			// its configuration.
			Tracker t = ((RedBitApp)activity.getApplication()).getGlobalTracker();
			t.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.build()
			);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/********************** UNITY ADS *******************/
	
	public void canShowAds(JSONObject params) { 
		try {
			String callback = params.getString("callback");
			JSONObject message = new JSONObject();
			// Replies at once with {"canShowAds": bool} from RBUnityAdsManager's current state.
			message.put("canShowAds", RBUnityAdsManager.getInstance(context).canShowAds());
			Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void showIncentVideo(JSONObject params) {
		// Runs on the calling thread. The outcome arrives later through the Unity Ads receivers
		// below.
		RBUnityAdsManager.getInstance(context).showIncentVideo();
	}
	
	/********************** OTHER *******************/
	
	public static boolean checkInstalledApp(String uri) {
		 return RBUtils.checkInstalledApp(context, uri);
    }
	
	/********************** BROADCAST RECEIVERS *******************/
	
	/** ADMOB **/
	
	private BroadcastReceiver adMobBannerLoadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				JSONObject message = new JSONObject();
				// The context here is the onReceive parameter, which hides the outer static field.
				double h = RBAdMobManager.getInstance(context).getBannerHPoints();
				message.put("h", h);
				
				// The game gets the new banner height under the fixed name bannerLoadCallback.
				Cocos2dxHelper.runOnGLThread(new CocosRunnable("bannerLoadCallback", message));
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	};
	
	private BroadcastReceiver adMobInterstitialLoadReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			JSONObject message = new JSONObject();
			// An empty payload; the callback name alone carries the event.
			Cocos2dxHelper.runOnGLThread(new CocosRunnable("interstitialLoadCallback", message));
		}
	};
	
	/** IN APP BILLING **/
	
	private BroadcastReceiver failedTransactionReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				JSONObject message = new JSONObject();
				message.put("status", false);
				// The broadcast intent is not read, so the product id is always sent as an empty
				// string.
				message.put("product_id", "");
				Cocos2dxHelper.runOnGLThread(new CocosRunnable("failedTransactionCallback", message));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private BroadcastReceiver productPurchasedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				JSONObject message = new JSONObject();
				// Both values come from the broadcast extras. The transaction_id is what the game
				// later passes to finishTransaction.
				message.put("product_id", intent.getExtras().getString("product_id"));
				message.put("transaction_id", intent.getExtras().getString("transaction_id"));
				Cocos2dxHelper.runOnGLThread(new CocosRunnable("productPurchasedCallback", message));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/** UNITY ADS **/
	
	private BroadcastReceiver unityAdsFetchCompletedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			JSONObject message = new JSONObject();
			Cocos2dxHelper.runOnGLThread(new CocosRunnable("unityAdsFetchCompletedCallback", message));
		}
	};
	
	private BroadcastReceiver unityAdsFetchFailedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			JSONObject message = new JSONObject();
			Cocos2dxHelper.runOnGLThread(new CocosRunnable("unityAdsFetchFailedCallback", message));
		}
	};
	
	private BroadcastReceiver unityAdsRewardReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			JSONObject message = new JSONObject();
			try {
				// When the broadcast has no reward extra, 50 is used. The callback is sent even if
				// this put fails.
				message.put("reward", intent.getFloatExtra("reward", 50f));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Cocos2dxHelper.runOnGLThread(new CocosRunnable("unityAdsRewardCallback", message));
		}
	};
	
}
