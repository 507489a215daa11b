/*
 * Stand-in for the Play store's billing service: a binder the host binds to the billing intent.
 * It prices the app's SKUs from its own list and owns nothing, so the app is unpaid. Nothing is
 * bought through it: only a test's own call to recordPurchase records one.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayStoreStandIn extends IInAppBillingService.Stub {

    private static final Map<String, String> PRICES = new LinkedHashMap<String, String>();

    static {
        PRICES.put("credits5", "$4.99");
        PRICES.put("credits25", "$19.99");
        PRICES.put("credits60", "$39.99");
        PRICES.put("credits200", "$99.99");
    }

    private final Context context;
    /** Owned purchases: token to the purchase data. */
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    private int purchaseCount = 0;

    public PlayStoreStandIn(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        // The requested type is ignored and each entry holds only productId and price, whereas
        // Play also returns fields such as title, description and price_amount_micros.
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (PRICES.containsKey(sku)) {
                details.add(json("productId", sku, "price", PRICES.get(sku)));
            }
        }
        Bundle result = response(0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku);
        // The answer is always 0, even for a SKU already owned, which Play refuses with its
        // already-owned code.
        Bundle result = response(0);
        result.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>(owned.values());
        ArrayList<String> signatures = new ArrayList<String>();
        for (String purchase : data) {
            try {
                skus.add(new JSONObject(purchase).getString("productId"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // Signatures stay empty and the continuation token is ignored, so every owned purchase
            // comes back in one page, unlike Play, which signs each purchase's data.
            signatures.add("");
        }
        Bundle result = response(0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    /**
     * Records a purchase of the SKU and returns the result that the purchase screen hands back.
     * Only a test calls this.
     */
    public synchronized Intent recordPurchase(String sku) {
        String token = "token-" + (++purchaseCount) + "-" + sku;
        String data = json("productId", sku, "purchaseToken", token);
        owned.put(token, data);
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    /** How many purchases are owned and not yet consumed. */
    public synchronized int ownedCount() {
        return owned.size();
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(String key1, String value1, String key2, String value2) {
        try {
            return new JSONObject().put(key1, value1).put(key2, value2).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
