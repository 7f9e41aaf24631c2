/*
 * Stand-in for Google Play services' API client (the service is not here): connected while the
 * player is signed in.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
	private boolean connected;

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
