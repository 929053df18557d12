/*
 * Runs a task every intervalMs, 500 ms by default, on the Handler of the constructing thread;
 * start is ignored while running and stop removes any queued tick.
 */
package com.mivorio.dev225140.app214200;

import android.os.Handler;

public final class RepeatingTask
{
	Handler handler;
	Runnable tick;
	Runnable task;
	int intervalMs = 500;
	private boolean running;
	
	public RepeatingTask( Runnable task )
	{
		if( task != null )
		{
			this.task = task;
			tick = new RepeatTick(this);
		}
		// Needs a Looper on the constructing thread.
		handler = new Handler();
	}

	public final void start()
	{
		if( !running )
		{
			handler.postDelayed(tick, intervalMs);
			running = true;
		}
	}
	
	public final void stop()
	{
		handler.removeCallbacks( tick );
		running = false;
	}
}
