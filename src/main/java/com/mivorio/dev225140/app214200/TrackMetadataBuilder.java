package com.mivorio.dev225140.app214200;

/**
 * Collects a track's tags (MetadataLoader, FileInfoLoader) and builds the ResolvedItem.
 */
public final class TrackMetadataBuilder
{
	String title;
	String artist;
	String album;
	String year;
	String duration;
	String genre;
	String url;

	public TrackMetadataBuilder title(String title)
	{
		this.title = title;
		return this;
	}

	public TrackMetadataBuilder artist(String artist)
	{
		this.artist = artist;
		return this;
	}

	public TrackMetadataBuilder album(String album)
	{
		this.album = album;
		return this;
	}

	public TrackMetadataBuilder year(String year)
	{
		this.year = year;
		return this;
	}

	public TrackMetadataBuilder duration(String duration)
	{
		this.duration = duration;
		return this;
	}

	public TrackMetadataBuilder genre(String genre)
	{
		this.genre = genre;
		return this;
	}

	/** The URL the item resolved to (ItemResolveCallback swaps it into the playing item). */
	public TrackMetadataBuilder url(String url)
	{
		this.url = url;
		return this;
	}

	public ResolvedItem build()
	{
		return new ResolvedItem(this);
	}
}
