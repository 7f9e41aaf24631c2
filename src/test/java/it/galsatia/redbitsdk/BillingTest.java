/*
 * Exercises RBIABManager through the game's bridge calls and reads the callbacks the game gets.
 * InAppBillingService.setPaid decides whether a buy succeeds, and unpaid puts it back to false
 * after each test. A paid purchase keeps coming back through IAPReady until finishTransaction
 * consumes its token.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** In-app billing. */
public class BillingTest extends AppTest {
	static final String COINS = "it.ixnolix.shaolinfury.coins_small";

	@After
	public void unpaid() {
		InAppBillingService.setPaid(false);
	}

	@Test
	public void productsComeFromTheStoreWhenItAnswers() throws Exception {
		// Both products arrive in kIABItemsIDs order, each with title, id and price.
		assertPrinted("game <- p {\"status\":true,\"products\":[{\"title\":\"Bag of coins\",\"id\":\"" + COINS
			+ "\",\"price\":\"$0.99\"},{\"title\":\"Chest of coins\",\"id\":\"it.ixnolix.shaolinfury.coins_large\",\"price\":\"$4.99\"}]}",
			call("retrieveProducts", "{'callback': 'p'}"));
		run("{'device': {'network': false}}");
		// Offline, the store can't answer, so the callback has status false and no products key.
		assertPrinted("game <- p {\"status\":false}", call("retrieveProducts", "{'callback': 'p'}"));
	}

	@Test
	public void aPurchaseFailsOfflineForAnUnknownProductOrUnpaid() throws Exception {
		run("{'device': {'network': false}}");
		String printed = call("buyProduct", "{'callback': 'b', 'product_id': '" + COINS + "'}");
		// The player sees a warning dialog, and the game gets the same text as its error.
		assertPrinted("dialog: \"Warning\" \"Internet connection not available\" [OK]", printed);
		assertPrinted("game <- b {\"status\":false,\"error\":\"Internet connection not available\"}", printed);
		// OK closes the first warning, so only the next one is left showing.
		run("{'press': 'OK'}", "{'device': {'network': true}}");
		printed = call("buyProduct", "{'callback': 'b', 'product_id': 'it.ixnolix.shaolinfury.unknown'}");
		assertPrinted("dialog: \"Warning\" \"Product not available\" [OK]", printed);
		assertPrinted("game <- b {\"status\":false,\"error\":\"Product not available\"}", printed);
		// A known product while unpaid is refused by the store, so RBIABManager's
		// failedTransaction broadcast reaches the game.
		assertPrinted("game <- failedTransactionCallback", call("buyProduct", "{'callback': 'b', 'product_id': '" + COINS + "'}"));
	}

	@Test
	public void aPaidPurchaseIsHandedOverUntilItIsFinished() throws Exception {
		InAppBillingService.setPaid(true);
		String printed = call("buyProduct", "{'callback': 'b', 'product_id': '" + COINS + "'}");
		// The purchase JSON is cut from the first productPurchasedCallback line of the output.
		JSONObject purchase = new JSONObject(printed.split("game <- productPurchasedCallback ")[1].split("\n")[0]);
		assertEquals(COINS, purchase.getString("product_id"));
		String transaction = purchase.getString("transaction_id");
		// Until it is finished, IAPReady hands over the same purchase with the same token.
		assertPrinted("game <- productPurchasedCallback " + purchase, call("IAPReady", "{}"));
		assertPrinted("Billing: consume " + transaction + " -> consumed", call("finishTransaction", "{'transaction_id': '" + transaction + "'}"));
		// Once consumed, IAPReady has nothing left to hand over.
		assertFalse(call("IAPReady", "{}").contains("productPurchasedCallback"));
	}
}
