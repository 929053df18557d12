package com.mivorio.dev225140.app214200;

/**
 * Collects a track's tags (MetadataLoader, FileInfoLoader) and builds the ResolvedItem.
 */
public final class TrackMetadataBuilder
{
	String artist;
	String album;
	String year;
	String url;

	/** The dialog shows the playlist's own title, and no duration or genre: these tags are not kept. */
	public TrackMetadataBuilder title(String title)
	{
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
		return this;
	}

	public TrackMetadataBuilder genre(String genre)
	{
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
