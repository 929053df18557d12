/*
 * Matches AsyncTask.cancel(boolean), so FileDeleteTask satisfies it with no code of its own.
 */
package com.mivorio.dev225140.app214200;

public interface Cancellable
{
	boolean cancel(boolean mayInterruptIfRunning);
}
