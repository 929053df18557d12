/*
 * Mutable builder for AudioItem: the no-argument constructor sets every text field to an empty
 * string, duration to 0 and source to URI, while the copy constructor loads all nine fields from
 * an item so one can be changed before build creates a new item.
 */
package com.mivorio.dev225140.app214200;

public final class AudioItemBuilder
{
    String album;
    String artist;
    String artwork;
    int duration;
    String subtitle;
    AudioSource source;
    String title;
    String url;
    String year;
    
    public AudioItemBuilder()
    {
        album = "";
        artist = "";
        artwork = "";
        duration = 0;
        subtitle = "";
        source = AudioSource.URI;
        title = "";
        url = "";
        year = "";
    }
    
    public AudioItemBuilder( AudioItem item )
    {
        super();
        title = item.title;
        url = item.url;
        subtitle = item.subtitle;
        source = item.source;
        artwork = item.artwork;
        artist = item.artist;
        album = item.album;
        duration = item.duration;
        year = item.year;
    }
    
    public final AudioItem build()
    {
        return new AudioItem( this );
    }
}
