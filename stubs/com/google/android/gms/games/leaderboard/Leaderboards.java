/*
 * Stand-in for Google Play Games' leaderboards (the service is not here). The service's state is
 * the player's submitted scores (the best one kept) and the friends' scores of
 * stubs/data/leaderboards.json; scores are read back best first.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Leaderboards {
	static final String FRIENDS_FILE = "stubs/data/leaderboards.json";

	private final Map<String, LeaderboardScore> playerScores = new HashMap<String, LeaderboardScore>();

	public static class LoadScoresResult {
		private final Status status;
		private final Leaderboard leaderboard;
		private final LeaderboardScoreBuffer scores;

		LoadScoresResult(Status status, Leaderboard leaderboard, LeaderboardScoreBuffer scores) {
			this.status = status;
			this.leaderboard = leaderboard;
			this.scores = scores;
		}

		public Status getStatus() {
			return status;
		}

		public Leaderboard getLeaderboard() {
			return leaderboard;
		}

		public LeaderboardScoreBuffer getScores() {
			return scores;
		}
	}

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score, String scoreTag) {
		if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected");
		System.out.println("Games: score " + score + " (" + scoreTag + ") submitted to " + leaderboardId);
		LeaderboardScore best = playerScores.get(leaderboardId);
		// Only a higher score replaces the kept one, as on a larger-is-better board; Play Games
		// can also rank a board smaller-is-better.
		if (best == null || score > best.rawScore)
			playerScores.put(leaderboardId, new LeaderboardScore("me", "You", score, scoreTag, System.currentTimeMillis()));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected");
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	/**
	 * The span and collection arguments are ignored here: every call reads the same friends'
	 * scores and the player's best, where Play Games picks scores by them.
	 */
	public synchronized PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
		if (!client.isConnected())
			return new PendingResult<LoadScoresResult>(new LoadScoresResult(new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null, null));
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		try {
			JSONArray friends = new JSONObject(new String(Files.readAllBytes(Paths.get(FRIENDS_FILE)), StandardCharsets.UTF_8)).optJSONArray(leaderboardId);
			for (int i = 0; friends != null && i < friends.length(); i++) {
				JSONObject f = friends.getJSONObject(i);
				scores.add(new LeaderboardScore(f.getString("playerId"), f.getString("name"), f.getLong("score"), f.optString("tag"), f.getLong("timestamp")));
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + FRIENDS_FILE, e);
		}
		if (playerScores.containsKey(leaderboardId)) scores.add(playerScores.get(leaderboardId));
		Collections.sort(scores, new Comparator<LeaderboardScore>() {
			@Override
			public int compare(LeaderboardScore a, LeaderboardScore b) {
				// The highest score always comes first, whatever order the real board is set to.
				return Long.compare(b.rawScore, a.rawScore);
			}
		});
		scores = new ArrayList<LeaderboardScore>(scores.subList(0, Math.min(maxResults, scores.size())));
		for (int i = 0; i < scores.size(); i++) scores.get(i).rank = i + 1;
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(new Status(GamesStatusCodes.STATUS_OK), new Leaderboard(leaderboardId), new LeaderboardScoreBuffer(scores)));
	}
}
