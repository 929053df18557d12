package com.mivorio.dev225140.app214200;

/**
 * What a loader found out about a track: its tags, and the URL it resolved to. Built by
 * TrackMetadataBuilder; absent values are empty strings. empty() is the single "nothing found"
 * result, compared by identity.
 */
public final class ResolvedItem
{
	private static final ResolvedItem EMPTY = new TrackMetadataBuilder().build();

	private final String artist;
	private final String album;
	private final String year;
	private final String url;

	ResolvedItem(TrackMetadataBuilder builder)
	{
		artist = nonNull(builder.artist);
		album = nonNull(builder.album);
		year = nonNull(builder.year);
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

	public String getUrl()
	{
		return url;
	}
}
