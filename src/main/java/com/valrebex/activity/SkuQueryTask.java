/*
 * Fetches prices for four credit SKUs from the billing service on a background thread. It stores
 * them in skuPrices, keyed by product id, and posts message 1 so BuyHandler labels the buttons.
 */
package com.valrebex.activity;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class SkuQueryTask implements Runnable {
	final BuyCreditsActivity activity;

	SkuQueryTask(BuyCreditsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The list is cleared when present, so repeated connections do not duplicate ids.
		if (activity.skus == null)
			activity.skus = new ArrayList<String>();
		else
			activity.skus.clear();
		activity.skus.add("credits5");
		activity.skus.add("credits25");
		activity.skus.add("credits60");
		activity.skus.add("credits200");
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", activity.skus);

		Bundle skuDetails;
		try {
			// billingService is set by BuyConnection just before this thread starts; version 3,
			// type inapp.
			skuDetails = activity.billingService.getSkuDetails(3,
					activity.getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			// Response 0 means success; on any other code skuPrices is left unchanged but message
			// 1 is still sent.
			if (response == 0) {
				ArrayList<String> responseList = skuDetails
						.getStringArrayList("DETAILS_LIST");
				activity.skuPrices = new HashMap<String, String>();
				for (String thisResponse : responseList) {
					// A malformed entry throws JSONException, which skips message 1.
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					activity.skuPrices.put(sku, price);
					Log.e("sku", sku + price);
				}
			}
			activity.handler.sendEmptyMessage(1);
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e("erro", e.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("erro", e.toString());
		}

	}
}
