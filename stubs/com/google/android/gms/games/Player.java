/*
 * Stand-in for a Google Play Games player (the service is not here).
 */
package com.google.android.gms.games;

public class Player {
	private final String playerId;

	public Player(String playerId) {
		this.playerId = playerId;
	}

	public String getPlayerId() {
		return playerId;
	}
}
