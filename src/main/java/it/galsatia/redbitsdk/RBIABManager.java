/*
 * Wraps the store's billing service in one manager per process. getInstance builds it on the first
 * call and keeps that first context for every later call. buyProduct and checkConsumable both pass
 * purchase JSON to sendPurchased, which sends a "productPurchased" broadcast. A purchase therefore
 * reaches the game the same way whether it was just paid for or was left unconsumed earlier, and
 * the game hands its token back to finishTransaction. retrieveProducts answers its listener with
 * true and the parsed list. It answers with false and null when the response code isn't RESULT_OK
 * or a product's JSON fails to parse.
 */
package it.galsatia.redbitsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.InAppBillingService;

import it.galsatia.redbitsdk.iabhelperutils.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app billing through the store's billing service. Purchase results go out as the local
 * broadcasts "productPurchased" (extras product_id and transaction_id, the purchase token that
 * finishTransaction consumes) and "failedTransaction" (extra product_id).
 */
public class RBIABManager {

	public interface OnProductsRetrievedListener {
		void onProductsRetrieved(boolean status, ArrayList<SkuDetails> products);
	}

	/**
	 * Set by the first getInstance; any context passed to later calls is ignored.
	 */
	private static RBIABManager mInstance = null;

	private Context context;
	private InAppBillingService service;

	private RBIABManager(Context context) {
		this.context = context;
		service = InAppBillingService.getInstance(context);
	}

	public static synchronized RBIABManager getInstance(Context context) {
		if (mInstance == null) mInstance = new RBIABManager(context);
		return mInstance;
	}

	/**
	 * Hands the game each purchase that was bought but not consumed yet.
	 */
	public void checkConsumable() {
		Bundle owned = service.getPurchases(context.getPackageName());
		// A non-OK code ends the check quietly, and the game gets no broadcast at all.
		if (owned.getInt("RESPONSE_CODE") != InAppBillingService.RESULT_OK) return;
		// Each purchase is sent on its own; one whose JSON fails to parse is only logged by
		// sendPurchased, and the rest still go out.
		for (String purchase : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
			sendPurchased(purchase);
		}
	}

	public void buyProduct(String productId) {
		try {
			Bundle result = service.buy(context.getPackageName(), productId);
			// A non-OK code, or a JSONException from the service, falls through to the
			// failedTransaction broadcast below; the return keeps a success from sending both.
			if (result.getInt("RESPONSE_CODE") == InAppBillingService.RESULT_OK) {
				sendPurchased(result.getString("INAPP_PURCHASE_DATA"));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("failedTransaction");
		intent.putExtra("product_id", productId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void finishTransaction(String transactionId) {
		// The token is the transaction_id of a productPurchased broadcast; BillingTest checks that
		// once it is consumed, IAPReady no longer hands the purchase over.
		service.consumePurchase(context.getPackageName(), transactionId);
	}

	/**
	 * Asks the store for the products of kIABItemsIDs; status is false when it can't answer.
	 */
	public void retrieveProducts(OnProductsRetrievedListener listener) {
		try {
			// Both ids of kIABItemsIDs are asked for, in their array order.
			Bundle details = service.getSkuDetails(context.getPackageName(), Arrays.asList(RBAppConstants.kIABItemsIDs));
			if (details.getInt("RESPONSE_CODE") == InAppBillingService.RESULT_OK) {
				ArrayList<SkuDetails> products = new ArrayList<SkuDetails>();
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					// A product missing productId, title or price throws here and sends the whole
					// answer to the false branch, not to a shorter list.
					products.add(new SkuDetails(json));
				}
				listener.onProductsRetrieved(true, products);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onProductsRetrieved(false, null);
	}

	/**
	 * Maps the store's productId and purchaseToken fields to the broadcast's product_id and
	 * transaction_id extras.
	 */
	private void sendPurchased(String purchaseData) {
		try {
			JSONObject purchase = new JSONObject(purchaseData);
			Intent intent = new Intent("productPurchased");
			intent.putExtra("product_id", purchase.getString("productId"));
			intent.putExtra("transaction_id", purchase.getString("purchaseToken"));
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
