/*
 * Started by BuyConnection on connect. It runs FaxUtils.checkPurchases, then passes the token from
 * FaxUtils.getPurchaseToken to consumePurchase, in that order.
 */
package com.valrebex.activity;

import com.valrebex.tools.FaxUtils;

final class ServiceQueryTask implements Runnable {
	final BuyConnection connection;
	ServiceQueryTask(BuyConnection connection) {
		this.connection = connection;
	}
	@Override
	public final void run() {
		BuyCreditsActivity activity = connection.activity;
		FaxUtils.checkPurchases(connection.activity.context);
		activity.consumePurchase(FaxUtils.getPurchaseToken(connection.activity.context));
	}
}
