package com.mivorio.dev225140.app214200;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Snapshot of one cache entry: its state, the path of its cache file, whether that file is
 * complete (downloaded and active) and the file's size in bytes.
 */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();

	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	final int size;
	final CacheState state;
	final boolean complete;
	final String path;

	CacheItem(CacheItemBuilder builder) {
		size = builder.size;
		state = builder.state;
		complete = builder.complete;
		path = builder.path;
	}

	CacheItem(Parcel source) {
		size = source.readInt();
		String stateName = source.readString();
		state = stateName != null ? CacheState.valueOf(stateName) : null;
		complete = source.readInt() != 0;
		path = source.readString();
	}

	/**
	 * The entry of a URL the cache does not hold: no state, no file.
	 */
	public static CacheItem empty() {
		return EMPTY;
	}

	public final boolean isCached() {
		return complete;
	}

	/**
	 * NONE for an entry without a state.
	 */
	public final CacheState getState() {
		return state != null ? state : CacheState.NONE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(size);
		dest.writeString(state != null ? state.name() : null);
		dest.writeInt(complete ? 1 : 0);
		dest.writeString(path);
	}
}
