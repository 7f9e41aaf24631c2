/*
 * Checks the games-services bridge calls and analytics against GameHelper's sign-in. A "Google
 * Play Games" dialog stands for the sign-in screen, and pressing Sign in or Cancel ends it. Scores
 * and leaderboards are picked by index in kLeaderboardsIDAndroid, and trackEvent is checked
 * through the hit printed by the app's global tracker.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Games services and analytics. */
public class GamesTest extends AppTest {

	@Test
	public void oneSignInRequestUntilItEnds() throws Exception {
		call("didInitReceiver", "{}");
		// Two login requests in a row show one dialog, because the first sign-in is still open.
		String printed = call("loginGameNetworkReceiver", "{}") + call("loginGameNetworkReceiver", "{}");
		assertEquals(1, count("dialog: \"Google Play Games\"", printed));
		// Cancel ends the sign-in through onSignInFailed, after which a new request shows the
		// dialog again.
		assertPrinted("Games: sign-in failed", run("{'press': 'Cancel'}"));
		assertPrinted("dialog: \"Google Play Games\"", call("loginGameNetworkReceiver", "{}"));
	}

	@Test
	public void signedOutScoresAreDroppedAndTheLeaderboardAsksForSignIn() throws Exception {
		// Signed out, a score is dropped and no submission line is printed.
		assertFalse(call("submitScoreReceiver", "{'leaderboard': 0, 'score': 10}").contains("Games: score"));
		String printed = call("openLeaderboardReceiver", "{'leaderboard': 0}");
		assertPrinted("dialog: \"Google Play Games\"", printed);
		// The leaderboard asks for sign-in instead of starting the leaderboard activity.
		assertFalse(printed.contains("VIEW_LEADERBOARD"));
		assertPrinted("game <- f {\"status\":false}", call("getFriendsScoreAndNamesReceiver", "{'leaderboard': 0, 'callback': 'f'}"));
	}

	@Test
	public void signedInTheGameGetsScoresAndLeaderboards() throws Exception {
		call("loginGameNetworkReceiver", "{}");
		run("{'press': 'Sign in'}");
		assertPrinted("game <- f {\"status\":true,\"scores\":[{\"name\":\"Mei\",\"score\":\"310\",\"skinId\":\"2\"}]}",
			call("getFriendsScoreAndNamesReceiver", "{'leaderboard': 1, 'callback': 'f'}"));
		// Index 1 maps to leaderboard_total_kills, and the context string is printed in
		// parentheses.
		assertPrinted("Games: score 900 (3) submitted to it.ixnolix.shaolinfury.leaderboard_total_kills",
			call("submitScoreReceiver", "{'leaderboard': 1, 'score': 900, 'context': '3'}"));
		// With no context given, the parentheses stay empty.
		assertPrinted("Games: score 5 () submitted", call("submitScoreReceiver", "{'leaderboard': 0, 'score': 5}"));
		assertPrinted("activity started: com.google.android.gms.games.VIEW_LEADERBOARD Bundle[{leaderboardId=it.ixnolix.shaolinfury.leaderboard_best_score}]",
			call("openLeaderboardReceiver", "{'leaderboard': 0}"));
	}

	@Test
	public void trackEventSendsOnTheAppsTracker() throws Exception {
		assertPrinted("Analytics: UA-00000000-1 hit {action=kick, category=combat, type=event}",
			call("trackEvent", "{'category': 'combat', 'action': 'kick'}"));
	}
}
