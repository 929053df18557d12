/*
 * Downloads one file per queued request on the IntentService worker thread and reports each stage
 * through broadcasts. onHandleIntent reads the source URI, target path and options from the intent
 * extras and calls downloadFile. downloadFile sends the downloading broadcast, holds a Wi-Fi lock
 * and hands the transfer to HttpDownloader with a DownloadProgressListener. onHandleIntent then
 * sends either a cancelled or a downloaded broadcast. Cancels arrive on other threads through
 * onStartCommand or onDestroy, which set the shared volatile cancelled flag and copy it into the
 * current listener.
 */
package com.mivorio.dev225140.app214200;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	/**
	 * URI of the request being handled, written on the worker thread and read by onStartCommand to
	 * match CANCEL requests against it.
	 */
	private volatile String fromUri;
	/**
	 * Set by a matching CANCEL or by onDestroy, and checked after downloadFile returns to choose
	 * the cancelled broadcast over the downloaded one.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced for each download and kept here so a cancel on another thread can set its cancelled
	 * flag while HttpDownloader is running.
	 */
	volatile DownloadProgressListener listener;
	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the target file, or null on null arguments or an IOException, in which case the
	 * error has already been broadcast. If toPath is a directory, the file name is guessed from
	 * the URI.
	 */
	private File downloadFile(String fromUri, String toPath,String acceptHeader,Collection<String> unacceptableMimeTypes,boolean overwrite)
    {
        if (fromUri == null || toPath == null)
            return null;
        File file = new File(toPath);
        if (file.isDirectory())
        {
            // the target is a directory, so name the file after the source URI
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null)
                throw new IllegalArgumentException("Could not determine filename.");
            file = new File(file,filename);
        }
        // When overwrite is off and the file is present, the download and the downloading
        // broadcast are skipped, and the caller still reports the file as downloaded.
        if (!overwrite && file.exists())
            return file;
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,"Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // Because the lock is not reference-counted, the single release in finally frees
                // it.
                wifiLock.setReferenceCounted(false);
                try
                {
                    // A failed acquire is only logged, and the download goes ahead without the
                    // lock.
                    wifiLock.acquire();
                }
                catch (UnsupportedOperationException ex)
                {
                    ex.printStackTrace();
                }
            }
            final String path = file.getAbsolutePath();
            Intent i = new Intent();
            i.setAction("com.mivorio.dev225140.app214200.FileDownloader.broadcast.DOWNLOADING");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("com.mivorio.dev225140.app214200.extra.FROM_URI", fromUri);
            i.putExtra("com.mivorio.dev225140.app214200.extra.TO_PATH", path);
            sendBroadcast(i);
            listener = new DownloadProgressListener(this,fromUri);
            // A cancel that came before this listener existed stops the download too.
            listener.cancelled = cancelled;
            HttpDownloader.download(fromUri,file,acceptHeader,unacceptableMimeTypes,listener);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            broadcastError(fromUri,ex.getMessage());
            return null;
        }
        finally
        {
            // The isHeld check skips the release when acquire threw.
            if (wifiLock != null)
                if (wifiLock.isHeld() )
                    wifiLock.release();
        }
        return file;
    }

	private void broadcastCancelled(String fromUri)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev225140.app214200.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("com.mivorio.dev225140.app214200.extra.FROM_URI", fromUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void broadcastError(String fromUri,String errorMessage)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev225140.app214200.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev225140.app214200.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev225140.app214200.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(intent);
	}

	/**
	 * Carries both byte counts, so a receiver can compute a fraction; for example, 512 of 2048
	 * bytes is a quarter.
	 */
	final void broadcastProgress(String fromUri,long downloadedBytes,long totalBytes)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev225140.app214200.FileDownloader.broadcast.PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev225140.app214200.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev225140.app214200.extra.PROGRESS_BYTES", downloadedBytes);
		intent.putExtra("com.mivorio.dev225140.app214200.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// Stops a running download through the listener's flag when the service is torn down.
		cancelled = true;
		if (listener!=null)
			listener.cancelled=true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A CANCEL request was handled in onStartCommand; it reaches the queue only to keep stopSelf's count.
		if ("com.mivorio.dev225140.app214200.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;
		fromUri = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev225140.app214200.extra.UNACCEPTABLE_MIME_TYPES");
		// Defaults to true when the extra is absent.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev225140.app214200.extra.OVERWRITE",true);

		// Checked here as well as in downloadFile so that an error broadcast is sent; downloadFile
		// returns null for these without broadcasting.
		if (fromUri==null || toPath==null)
		{
			broadcastError(fromUri,"Invalid Parameters");
			return;
		}

		final File file = downloadFile(fromUri,toPath,acceptHeader,unacceptableMimeTypes,overwrite);
		// Tested before the null check, so a cancelled request reports cancelled whatever
		// downloadFile returned.
		if (cancelled)
		{
			broadcastCancelled(fromUri);
			return;
		}
		// Null means an error was already broadcast.
		if (file==null)
			return;

		boolean autoplay = intent.getBooleanExtra("com.mivorio.dev225140.app214200.extra.AUTOPLAY",false);


		final String path = file.getAbsolutePath();
		Intent i = new Intent();
		i.setAction("com.mivorio.dev225140.app214200.FileDownloader.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev225140.app214200.extra.FROM_URI", fromUri);
		i.putExtra("com.mivorio.dev225140.app214200.extra.TO_PATH", path);
		i.putExtra("com.mivorio.dev225140.app214200.extra.AUTOPLAY", autoplay);
		sendBroadcast(i);

	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect at once
	 * instead of waiting behind the download it targets. A null URI extra cancels whatever is
	 * running, an empty one matches nothing, and any other value must equal the current fromUri.
	 * The cancelled broadcast carries the current fromUri.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.mivorio.dev225140.app214200.FileDownloader.action.CANCEL")) {

					final String cancelledUri = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");
					if(cancelledUri==null || (cancelledUri.length()>0 && cancelledUri.equals(fromUri))) {
						cancelled = true;
						if (listener != null)
							listener.cancelled = true;

						broadcastCancelled(fromUri);
						stopSelf();
					}
				}
			}
		}
		// Every intent, CANCEL included, is still passed on and queued.
		return super.onStartCommand(intent, flags, startId);
	}
}
