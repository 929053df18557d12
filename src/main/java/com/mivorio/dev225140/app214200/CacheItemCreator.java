/*
 * Parcelable creator for CacheItem: rebuilds an item through CacheItem's Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.mivorio.dev225140.app214200;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator<CacheItem>
{
    @Override
    public final CacheItem createFromParcel( Parcel source )
    {
        return new CacheItem( source );
    }
    
    @Override
    public final CacheItem[] newArray( final int size )
    {
        return new CacheItem[size];
    }
};
