/*
 * Labels and enables the purchase buttons on the UI thread after SkuQueryTask posts message 1,
 * putting each fetched price after its label text.
 */
package com.valrebex.activity;

import android.os.Handler;
import android.os.Message;

import com.yashuaapp.valrebex.R;

final class BuyHandler extends Handler {
	final BuyCreditsActivity activity;

	BuyHandler(BuyCreditsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			// If skuPrices was never assigned, get throws, the catch absorbs it, and every button
			// keeps its old text and clickable state. A SKU missing from the map adds the text
			// null to its label.
			try {
				activity.buy5Button.setText(activity.getString(
						R.string.buy5)
						+ " "
						+ activity.skuPrices.get("credits5"));
				activity.buy25Button.setText(activity.getString(
						R.string.buy25)
						+ " "
						+ activity.skuPrices.get("credits25"));
				activity.buy60Button.setText(activity.getString(
						R.string.buy60)
						+ " "
						+ activity.skuPrices.get("credits60"));
				activity.buy200Button.setText(activity.getString(
						R.string.buy200)
						+ " "
						+ activity.skuPrices.get("credits200"));

				activity.buy5Button.setClickable(true);
				activity.buy25Button.setClickable(true);
				activity.buy60Button.setClickable(true);
				activity.buy200Button.setClickable(true);
			} catch (Exception e) {

			}
		}
	}
}
