package it.galsatia.redbitsdk;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The Cocos activity with the games-services sign-in helper. The helper is made in onCreate and
 * reports how each sign-in ends through onSignInFailed and onSignInSucceeded.
 */
public abstract class CocosBaseGameActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener {

	protected GameHelper gHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper needs the activity created by super.onCreate. Until this line runs, gHelper
		// is null and the three methods below throw.
		gHelper = new GameHelper(this);
		// Passing this makes the activity the listener that hears onSignInFailed and
		// onSignInSucceeded.
		gHelper.setup(this);
	}

	protected boolean isSignedIn() {
		return gHelper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn() {
		gHelper.beginUserInitiatedSignIn();
	}

	protected GoogleApiClient getApiClient() {
		return gHelper.getApiClient();
	}
}
