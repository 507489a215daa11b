/*
 * Runnable that passes the stored value to activity.consumePurchase, on whichever thread runs it.
 */
package com.valrebex.activity;

final class PurchaseTask implements Runnable {
	final BuyCreditsActivity activity;
	private final String key;
	private final String value;

	PurchaseTask(BuyCreditsActivity activity, String key, String value) {
		this.activity = activity;
		this.key = key;
		this.value = value;
	}

	@Override
	public final void run() {
		activity.consumePurchase(value);
	}
}
