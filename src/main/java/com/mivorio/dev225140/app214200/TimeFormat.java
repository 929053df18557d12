package com.mivorio.dev225140.app214200;

/**
 * Formats a time in milliseconds as minutes and seconds, "m:ss" (minutes are not wrapped into
 * hours, so 75 minutes show as 75:00). Negative times show as 0:00.
 */
final class TimeFormat
{
	private TimeFormat()
	{
	}
	
	static String format( int millis )
	{
		int seconds = millis > 0 ? millis / 1000 : 0;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		return minutes + (seconds < 10 ? ":0" : ":") + seconds;
	}
}
