package com.mivorio.dev225140.app214200;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Items are immutable; AudioItemBuilder makes them and copies them.
 * The URI identifies the track: for an asset it is the file name inside the playlist's folder,
 * otherwise a file path or URL. It is also the key of the track's cache entry.
 */
public final class AudioItem implements Parcelable
{
    public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    final String url;
    final String subtitle;
    final AudioSource source;
    final String artwork;
    final String artist;
    final String album;
    final int duration;
    final String year;

    AudioItem( AudioItemBuilder builder )
    {
        title = nonNull( builder.title );
        url = nonNull( builder.url );
        subtitle = nonNull( builder.subtitle );
        source = builder.source != null ? builder.source : AudioSource.URI;
        artwork = nonNull( builder.artwork );
        artist = nonNull( builder.artist );
        album = nonNull( builder.album );
        duration = builder.duration;
        year = nonNull( builder.year );
    }

    AudioItem( Parcel in )
    {
        title = nonNull( in.readString() );
        url = nonNull( in.readString() );
        subtitle = nonNull( in.readString() );
        source = AudioSource.valueOf( in.readString() );
        artwork = nonNull( in.readString() );
        artist = nonNull( in.readString() );
        album = nonNull( in.readString() );
        duration = in.readInt();
        year = nonNull( in.readString() );
    }

    private static String nonNull( String s )
    {
        return s != null ? s : "";
    }

    /**
     * The item that stands for "no track": every text is empty, so it is the same as no real item.
     */
    static AudioItem empty()
    {
        return EMPTY;
    }

    /**
     * Null-safe isSameAs: two nulls are equal, a null and an item are not.
     */
    static boolean areEqual( AudioItem a, AudioItem b )
    {
        if ( a == null || b == null ) {
            return a == b;
        }
        return a.isSameAs( b );
    }

    public final String getTitle()
    {
        return title;
    }

    /**
     * The asset file name, file path or URL of the track; the key of its cache entry.
     */
    public final String getUri()
    {
        return url;
    }

    /**
     * The text shown under the title, the description of the bundled playlist's arrays or an
     * episode's subtitle or summary.
     */
    public final String getDescription()
    {
        return subtitle;
    }

    public final String getArtist()
    {
        return artist;
    }

    public final String getAlbum()
    {
        return album;
    }

    public final String getYear()
    {
        return year;
    }

    final AudioSource getSource()
    {
        return source;
    }

    final TrackType getTrackType()
    {
        return TrackType.of( source );
    }

    final boolean isAsset()
    {
        return source == AudioSource.ASSET;
    }

    final boolean isLiveStream()
    {
        return source == AudioSource.STREAM;
    }

    /**
     * Only a remote file can be downloaded into the cache: assets and device files are local
     * already and a live stream never ends.
     */
    final boolean isDownloadable()
    {
        return source == AudioSource.URI && url.length() > 0;
    }

    /**
     * Whether both items name the same track: the same source and URI.
     */
    final boolean isSameAs( AudioItem other )
    {
        return other != null && source == other.source && url.equals( other.url );
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( title );
        dest.writeString( url );
        dest.writeString( subtitle );
        dest.writeString( source.name() );
        dest.writeString( artwork );
        dest.writeString( artist );
        dest.writeString( album );
        dest.writeInt( duration );
        dest.writeString( year );
    }

    @Override
    public final String toString()
    {
        return source + ":" + url;
    }
}
