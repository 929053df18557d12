/*
 * Rebuilds an AudioCacheMap by handing the Parcel to its constructor, and allocates AudioCacheMap
 * arrays of the requested size for the Parcelable framework.
 */
package com.mivorio.dev225140.app214200;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {
    AudioCacheMapCreator() {
    }

    public final AudioCacheMap createFromParcel(Parcel source) {
        return new AudioCacheMap(source);
    }

    public final AudioCacheMap[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
