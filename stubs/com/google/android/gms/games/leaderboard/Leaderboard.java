/*
 * Stand-in for a Google Play Games leaderboard (the service is not here).
 */
package com.google.android.gms.games.leaderboard;

public class Leaderboard {
	private final String leaderboardId;

	Leaderboard(String leaderboardId) {
		this.leaderboardId = leaderboardId;
	}

	public String getLeaderboardId() {
		return leaderboardId;
	}
}
