/*
 * Parses one product's store JSON in the constructor into three final fields. A missing productId,
 * title or price makes the constructor throw JSONException, so no half-filled object is ever made.
 */
package it.galsatia.redbitsdk.iabhelperutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store describes it, from the store's JSON.
 */
public class SkuDetails {

	private final String sku;
	private final String title;
	private final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		title = o.getString("title");
		price = o.getString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}
}
