/*
 * Stand-in for one score of a Google Play Games leaderboard (the service is not here).
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
	final Player holder;
	final String holderName;
	final long rawScore;
	final String scoreTag;
	final long timestampMillis;
	int rank;

	LeaderboardScore(String playerId, String holderName, long rawScore, String scoreTag, long timestampMillis) {
		this.holder = new Player(playerId);
		this.holderName = holderName;
		this.rawScore = rawScore;
		this.scoreTag = scoreTag;
		this.timestampMillis = timestampMillis;
	}

	public String getDisplayRank() {
		return String.valueOf(rank);
	}

	/**
	 * The score is the raw number in plain decimal here, where Play Games formats it by the
	 * leaderboard's settings.
	 */
	public String getDisplayScore() {
		return String.valueOf(rawScore);
	}

	public long getRawScore() {
		return rawScore;
	}

	public String getScoreHolderDisplayName() {
		return holderName;
	}

	public Player getScoreHolder() {
		return holder;
	}

	public long getTimestampMillis() {
		return timestampMillis;
	}

	public String getScoreTag() {
		return scoreTag;
	}
}
