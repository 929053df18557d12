/*
 * Deletes a file on an AsyncTask background thread and reports File.delete's result to a
 * DeleteCallback on the main thread, unless cancelled first.
 */
package com.mivorio.dev225140.app214200;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask implements Cancellable
{
	private DeleteCallback callback;
	
	public FileDeleteTask( DeleteCallback callback )
	{
		this.callback = callback;
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		String[] paths = (String[]) params;
		// Only the first path is used.
		File cacheFile = new File(paths[0]);
		boolean deleted = false;
		if( !isCancelled() )
		{
			deleted = cacheFile.delete();
		}
		return new Boolean(deleted);
	}
	
	@Override
	protected final void onCancelled()
	{
		// With the callback cleared, a cancelled task never reports.
		callback = null;
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean success = (Boolean) result;
		if( !isCancelled() && callback != null  )
		{
			callback.onComplete(success);
		}
	}
}
