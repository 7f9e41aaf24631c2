/*
 * Stand-in for the Play Games sign-in helper (the sign-in service is not here). Silent sign-in at
 * onStart fails until the player has signed in by hand; signing in by hand is a dialog whose
 * "Sign in" signs in and whose "Cancel" does not. The listener hears how each attempt ends.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/** The device's account state: whether the player ever signed in by hand. */
	private static boolean signedInByHand = false;

	private final Activity activity;
	private final GoogleApiClient apiClient = new GoogleApiClient();
	private GameHelperListener listener;

	public GameHelper(Activity activity) {
		this.activity = activity;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public void onStart(Activity act) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				signInEnded(signedInByHand);
			}
		});
	}

	public boolean isSignedIn() {
		return apiClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public void beginUserInitiatedSignIn() {
		new AlertDialog.Builder(activity)
			.setTitle("Google Play Games")
			.setMessage("Sign in to play with your friends?")
			.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					signedInByHand = true;
					signInEnded(true);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					signInEnded(false);
				}
			})
			.setCancelable(false)
			.show();
	}

	private void signInEnded(boolean signedIn) {
		apiClient.setConnected(signedIn);
		System.out.println("Games: sign-in " + (signedIn ? "succeeded" : "failed"));
		if (signedIn) listener.onSignInSucceeded();
		else listener.onSignInFailed();
	}
}
