package com.mivorio.dev225140.app214200;

/**
 * What a loader found out about a track: its tags, and the URL it resolved to. Built by
 * TrackMetadataBuilder; absent values are empty strings. empty() is the single "nothing found"
 * result, compared by identity.
 */
public final class ResolvedItem
{
	private static final ResolvedItem EMPTY = new TrackMetadataBuilder().build();

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;
	private final String url;

	ResolvedItem(TrackMetadataBuilder builder)
	{
		title = nonNull(builder.title);
		artist = nonNull(builder.artist);
		album = nonNull(builder.album);
		year = nonNull(builder.year);
		duration = nonNull(builder.duration);
		genre = nonNull(builder.genre);
		url = nonNull(builder.url);
	}

	public static ResolvedItem empty()
	{
		return EMPTY;
	}

	private static String nonNull(String value)
	{
		return value != null ? value : "";
	}

	public String getTitle()
	{
		return title;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getYear()
	{
		return year;
	}

	/** Duration in milliseconds, as the tag reader gives it. */
	public String getDuration()
	{
		return duration;
	}

	public String getGenre()
	{
		return genre;
	}

	public String getUrl()
	{
		return url;
	}
}
