package com.mivorio.dev225140.app214200;

/**
 * Hands HttpDownloader's progress to the FileDownloader that started the download, and carries
 * the cancel flag the downloader checks between reads.
 */
final class DownloadProgressListener {
	final FileDownloader downloader;
	final String fromUri;
	/**
	 * Set from the main thread (cancel request, onDestroy) while the download runs on the worker.
	 */
	volatile boolean cancelled;

	DownloadProgressListener(FileDownloader downloader, String fromUri) {
		this.downloader = downloader;
		this.fromUri = fromUri;
	}

	/**
	 * @param totalBytes -1 when the server did not say how long the file is
	 */
	final void onProgress(long downloadedBytes, long totalBytes) {
		downloader.broadcastProgress(fromUri, downloadedBytes, totalBytes);
	}
}
