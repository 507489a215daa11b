/*
 * Creates one scheduled executor on the first request and returns that same instance on later
 * calls.
 */
package com.valrebex.tools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorHolder
{
	private static ScheduledExecutorService executor;
	
	public static ScheduledExecutorService getExecutor()
	{
		if(executor == null)
		{
			// It has a single thread, so scheduled jobs run one after another.
			executor = Executors.newScheduledThreadPool(1);
		}
		return executor;
	}

}
