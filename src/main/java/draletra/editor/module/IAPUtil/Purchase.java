/*
 * Parses the purchase JSON once, in the constructor, and keeps the raw text for toString.
 * Malformed JSON throws JSONException, which IabHelper.handleActivityResult turns into
 * IABHELPER_BAD_RESPONSE. A missing field becomes an empty string, because optString returns one
 * when a key is absent.
 */
package draletra.editor.module.IAPUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: the JSON of INAPP_PURCHASE_DATA, with its SKU
 * (productId), developer payload and the token that consumes it.
 */
public class Purchase {
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// Uses "token" when present, otherwise "purchaseToken", otherwise an empty string.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	String getToken() { return mToken; }

	@Override
	public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
