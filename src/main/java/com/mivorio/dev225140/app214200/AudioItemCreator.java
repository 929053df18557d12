/*
 * Parcelable creator for AudioItem: rebuilds an item through AudioItem's Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.mivorio.dev225140.app214200;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator<AudioItem>
{
    @Override
    public final AudioItem createFromParcel( Parcel source )
    {
        return new AudioItem( source );
    }
    
    @Override
    public final AudioItem[] newArray( final int size )
    {
        return new AudioItem[size];
    }
};
