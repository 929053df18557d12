package com.mivorio.dev225140.app214200;

/**
 * What a live stream's server says about the stream: its Shoutcast status (status, current,
 * unique, peak and max listeners, bitrate, current song title) and the stream URL it is about.
 * empty() is the single "no answer" result, compared by identity.
 */
public final class StreamInfo
{
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "", "");

	private final int status;
	private final int currentListeners;
	private final int uniqueListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int bitrate;
	private final String songTitle;
	private final String url;

	public StreamInfo(int status, int currentListeners, int uniqueListeners, int peakListeners,
			int maxListeners, int bitrate, String songTitle, String url)
	{
		this.status = status;
		this.currentListeners = currentListeners;
		this.uniqueListeners = uniqueListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle != null ? songTitle : "";
		this.url = url != null ? url : "";
	}

	public static StreamInfo empty()
	{
		return EMPTY;
	}

	/**
	 * Reads a Shoutcast v1 status page (/7.html), whose body is one line
	 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE
	 * (the song title may itself hold commas). Returns null when the page is not in that form.
	 */
	public static StreamInfo parseStatusPage(String page, String url)
	{
		if (page == null) {
			return null;
		}
		String body = page;
		int start = body.toLowerCase().indexOf("<body>");
		if (start >= 0) {
			body = body.substring(start + 6);
			int end = body.toLowerCase().indexOf("</body>");
			if (end >= 0) {
				body = body.substring(0, end);
			}
		}
		String[] fields = body.trim().split(",", 7);
		if (fields.length < 6) {
			return null;
		}
		try {
			return new StreamInfo(Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[0].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[2].trim()),
					Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[5].trim()),
					fields.length > 6 ? fields[6].trim() : "", url);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 1 while a source feeds the stream, 0 when it is offline. */
	public int getStatus()
	{
		return status;
	}

	public boolean isOnline()
	{
		return status != 0;
	}

	public int getCurrentListeners()
	{
		return currentListeners;
	}

	public int getUniqueListeners()
	{
		return uniqueListeners;
	}

	public int getPeakListeners()
	{
		return peakListeners;
	}

	public int getMaxListeners()
	{
		return maxListeners;
	}

	/** In kbit/s. */
	public int getBitrate()
	{
		return bitrate;
	}

	public String getSongTitle()
	{
		return songTitle;
	}

	public String getUrl()
	{
		return url;
	}
}
