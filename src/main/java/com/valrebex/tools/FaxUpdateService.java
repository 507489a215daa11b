package com.valrebex.tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Starts a status poll when created and cancels it when destroyed. onBind returns null, so the
 * service can only be started, not bound.
 */
public class FaxUpdateService extends Service
{
	private ScheduledFuture<?> poll;

	@Override
	public IBinder onBind(Intent intent)
	{

		return null;
	}

	@Override
	public void onCreate()
	{
		// The first poll runs 10 s after creation, and then every 60 s.
		poll = ExecutorHolder.getExecutor().scheduleAtFixedRate(
				new FaxStatusUpdater(this), 10, 60, TimeUnit.SECONDS);
		Log.e("onCreate","onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		poll.cancel(false);
		super.onDestroy();
	}

}
