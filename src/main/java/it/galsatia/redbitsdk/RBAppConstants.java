package it.galsatia.redbitsdk;

/**
 * Reordering kLeaderboardsIDAndroid changes which leaderboard each index the game sends names.
 */
public class RBAppConstants {

	/** In-app products; the game refers to them by id. */
	public static final String[] kIABItemsIDs = {
		"it.ixnolix.shaolinfury.coins_small",
		"it.ixnolix.shaolinfury.coins_large"
	};

	/** Leaderboards; the game refers to them by index. */
	public static final String[] kLeaderboardsIDAndroid = {
		"it.ixnolix.shaolinfury.leaderboard_best_score",
		"it.ixnolix.shaolinfury.leaderboard_total_kills"
	};
}
