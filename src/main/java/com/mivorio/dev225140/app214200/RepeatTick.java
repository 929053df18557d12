/*
 * Runs the owner's task, then reposts itself after intervalMs, repeating until removed; with no
 * task it neither runs nor reposts.
 */
package com.mivorio.dev225140.app214200;

final class RepeatTick implements Runnable
{
	final RepeatingTask owner;
	
	RepeatTick(RepeatingTask owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		if( owner.task != null )
		{
			owner.task.run();
			owner.handler.postDelayed(owner.tick, owner.intervalMs);
		}
	}
}
