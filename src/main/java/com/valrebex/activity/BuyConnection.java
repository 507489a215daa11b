/*
 * Binds the activity to the Play in-app billing service. On connect it stores the service
 * interface on the activity and starts two background threads: one loads SKU prices, the other
 * checks for an earlier purchase and consumes it. On disconnect it clears the interface.
 */
package com.valrebex.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

final class BuyConnection implements ServiceConnection {
	final BuyCreditsActivity activity;

	BuyConnection(BuyCreditsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.billingService = null;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.billingService = IInAppBillingService.Stub.asInterface(service);
		Log.e("startquer", "startquer");
		new Thread(new SkuQueryTask(activity)).start();
		try
		{
			Thread thread = new Thread(new ServiceQueryTask(this));
			thread.start();
		}
		catch(Exception e)
		{
		}
	}
}
