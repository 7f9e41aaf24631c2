/*
 * Stand-in for Google Play Games' buffer of loaded scores (the service is not here); its entries
 * are not to be used once it is closed.
 */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer {
	private List<LeaderboardScore> scores;

	LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
		this.scores = scores;
	}

	public int getCount() {
		return scores.size();
	}

	public LeaderboardScore get(int i) {
		return scores.get(i);
	}

	public void close() {
		scores = new ArrayList<LeaderboardScore>();
	}
}
