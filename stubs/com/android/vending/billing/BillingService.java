// Stand-in for Google Play's in-app billing service (the service behind the action
// com.android.vending.billing.InAppBillingService.BIND, in-app billing API version 3) and its buy screen.
// It answers unpaid: in-app billing is supported, getPurchases lists nothing, and getBuyIntent answers
// USER_CANCELED (1), which the app's IabHelper reports as a purchase that did not happen. Only a test's own call
// setPaid(true) lets getBuyIntent hand out the buy screen, which returns the purchase (productId, developerPayload,
// purchaseToken); the purchase stays owned, and listed, until consumePurchase consumes it.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nothing is signed, unlike Play: getPurchases returns an empty INAPP_DATA_SIGNATURE_LIST beside
 * its purchase data, and the buy screen returns an empty INAPP_DATA_SIGNATURE.
 */
public class BillingService extends Service {
    private static volatile boolean paid;
    /** Purchases not yet consumed: purchase token to {sku, INAPP_PURCHASE_DATA}. */
    private static final Map<String, String[]> owned = new ConcurrentHashMap<>();

    /** Tests only: whether the buyer pays (false by default, so every purchase is refused). */
    public static void setPaid(boolean pays) {
        paid = pays;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // DETAILS_LIST is always empty, whatever SKUs skusBundle asks for; Play returns the
            // details of each requested product that exists.
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            if (!paid) {
                answer.putInt("RESPONSE_CODE", 1);
                return answer;
            }
            String token = UUID.randomUUID().toString();
            String purchase;
            try {
                purchase = new JSONObject().put("orderId", "GPA." + token).put("packageName", packageName)
                        .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // The purchase is recorded as owned before the buy screen even runs. A second buy of
            // an SKU that is owned and not consumed is not refused, whereas Play answers
            // ITEM_ALREADY_OWNED (7).
            owned.put(token, new String[] {sku, purchase});
            Intent buy = new Intent(BillingService.this, BuyScreen.class).putExtra("INAPP_PURCHASE_DATA", purchase);
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, buy,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            // Every owned purchase is listed, whatever packageName, type or continuationToken say.
            for (String[] purchase : owned.values()) {
                skus.add(purchase[0]);
                data.add(purchase[1]);
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return purchaseToken != null && owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The buy screen: the buyer has paid (setPaid), so it returns RESULT_OK with the purchase it was given. */
    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", getIntent().getStringExtra("INAPP_PURCHASE_DATA"))
                    .putExtra("INAPP_DATA_SIGNATURE", ""));
            finish();
        }
    }
}
