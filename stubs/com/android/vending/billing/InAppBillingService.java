/*
 * Stand-in for the Play Store's billing service (the store is not here). Its products are those of
 * stubs/data/billing_catalog.json; it answers only when the device is online. A purchase answers
 * unpaid (an error) unless a test has called setPaid(true); a paid purchase is owned until it is
 * consumed. Answers are Bundles with a RESPONSE_CODE, as the store's are.
 */
package com.android.vending.billing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
	static final String CATALOG_FILE = "stubs/data/billing_catalog.json";

	private static InAppBillingService instance;
	private static boolean paid = false;

	private final Context context;
	/** Owned purchases by purchase token. */
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

	private InAppBillingService(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized InAppBillingService getInstance(Context context) {
		if (instance == null) instance = new InAppBillingService(context);
		return instance;
	}

	/** For tests only: whether the next purchases are paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	private boolean online() {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	private JSONObject product(String sku) throws JSONException {
		try {
			// The catalog file is read again on each lookup, so a missing file fails at the first
			// asked product.
			JSONArray catalog = new JSONArray(new String(Files.readAllBytes(Paths.get(CATALOG_FILE)), StandardCharsets.UTF_8));
			for (int i = 0; i < catalog.length(); i++)
				if (catalog.getJSONObject(i).getString("productId").equals(sku)) return catalog.getJSONObject(i);
			return null;
		} catch (java.io.IOException e) {
			throw new IllegalStateException("cannot read " + CATALOG_FILE, e);
		}
	}

	/** DETAILS_LIST: the JSON of each asked product that the catalog has. */
	public synchronized Bundle getSkuDetails(String packageName, List<String> skus) throws JSONException {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", online() ? RESULT_OK : RESULT_SERVICE_UNAVAILABLE);
		if (!online()) return answer;
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus) {
			JSONObject p = product(sku);
			if (p != null) details.add(p.toString());
		}
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/** INAPP_PURCHASE_DATA: the purchase's JSON, when it is paid. */
	public synchronized Bundle buy(String packageName, String sku) throws JSONException {
		Bundle answer = new Bundle();
		// Unlike the store, an owned and unconsumed product is sold again with a new token instead
		// of answering code 7.
		int code = !online() ? RESULT_SERVICE_UNAVAILABLE : product(sku) == null ? RESULT_ITEM_UNAVAILABLE : paid ? RESULT_OK : RESULT_ERROR;
		System.out.println("Billing: buy " + sku + " -> " + (code == RESULT_OK ? "paid" : code == RESULT_ERROR ? "unpaid" : "code " + code));
		// No INAPP_DATA_SIGNATURE is put, though the store's answers carry one.
		answer.putInt("RESPONSE_CODE", code);
		if (code == RESULT_OK) {
			String token = UUID.randomUUID().toString();
			JSONObject purchase = new JSONObject().put("orderId", "GPA." + token.substring(0, 8)).put("packageName", packageName)
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", token);
			owned.put(token, purchase);
			answer.putString("INAPP_PURCHASE_DATA", purchase.toString());
		}
		return answer;
	}

	/** INAPP_PURCHASE_DATA_LIST: the JSON of each purchase owned and not consumed. */
	public synchronized Bundle getPurchases(String packageName) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", online() ? RESULT_OK : RESULT_SERVICE_UNAVAILABLE);
		if (!online()) return answer;
		ArrayList<String> list = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) list.add(purchase.toString());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list);
		return answer;
	}

	public synchronized int consumePurchase(String packageName, String purchaseToken) {
		if (!online()) return RESULT_SERVICE_UNAVAILABLE;
		int code = owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		System.out.println("Billing: consume " + purchaseToken + " -> " + (code == RESULT_OK ? "consumed" : "not owned"));
		return code;
	}
}
