package com.mivorio.dev225140.app214200;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: one entry per track URL with the path of its cache file, its state, the
 * playback position, whether its file is active (downloaded and usable) and a title. The map's
 * name is the folder that holds the cache files. Every state change is told to the listener.
 * The map travels between the cache services as a Parcelable and is stored as JSON by
 * AudioCacheSaver and read back by AudioCacheLoader.
 */
public class AudioCacheMap implements CacheHost, Parcelable {
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();

	/**
	 * Shared empty map that stands for "no cache of its own"; services never fill it.
	 */
	public static final AudioCacheMap DEFAULT_CACHE = new AudioCacheMap();

	private static final class Entry {
		String path = "";
		CacheState state = CacheState.NONE;
		int position;
		boolean active;
		String title = "";
	}

	private final String name;
	private final HashMap<String, Entry> entries = new HashMap<String, Entry>();
	private CacheStateListener listener;

	public AudioCacheMap() {
		this(new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + AudioCacheMap.class.getPackage().getName() + "/cache/audio").getAbsolutePath());
	}

	AudioCacheMap(String name) {
		this.name = name;
	}

	AudioCacheMap(Parcel source) {
		name = source.readString();
		int count = source.readInt();
		for (int i = 0; i < count; i++) {
			String key = source.readString();
			Entry entry = new Entry();
			entry.path = source.readString();
			entry.state = CacheState.valueOf(source.readString());
			entry.position = source.readInt();
			entry.active = source.readInt() != 0;
			entry.title = source.readString();
			entries.put(key, entry);
		}
	}

	/**
	 * The entry for a key, made on first use with the file name the URL names as its title.
	 */
	private Entry entry(String key) {
		Entry entry = entries.get(key);
		if (entry == null) {
			entry = new Entry();
			entry.title = URLUtil.guessFileName(key, null, null);
			entries.put(key, entry);
		}
		return entry;
	}

	private void notifyState(String key, CacheState state) {
		CacheStateListener l;
		synchronized (this) {
			l = listener;
		}
		if (l != null)
			l.onStateChanged(key, state);
	}

	@Override
	public synchronized CacheItem getItem(String key) {
		Entry entry = key != null ? entries.get(key) : null;
		if (entry == null)
			return CacheItem.empty();

		CacheItemBuilder builder = new CacheItemBuilder();
		builder.state = entry.state;
		builder.complete = entry.active;
		builder.path = entry.path;
		File file = new File(entry.path);
		if (entry.path.length() > 0 && file.isFile())
			builder.size = (int) file.length();
		return builder.build();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public synchronized String getPath(String key) {
		Entry entry = key != null ? entries.get(key) : null;
		return entry != null ? entry.path : "";
	}

	@Override
	public synchronized CacheState getState(String key) {
		Entry entry = key != null ? entries.get(key) : null;
		return entry != null ? entry.state : CacheState.NONE;
	}

	@Override
	public synchronized String getTitle(String key) {
		Entry entry = key != null ? entries.get(key) : null;
		return entry != null ? entry.title : "";
	}

	/**
	 * The path of the cache file for a URL: a file in the cache folder named after a hash of the
	 * URL and the file name the URL gives.
	 */
	@Override
	public String getUrl(String key) {
		if (key == null || key.length() == 0)
			return "";
		String filename = Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
		return new File(name, filename).getAbsolutePath();
	}

	@Override
	public synchronized boolean isCached(String key) {
		Entry entry = key != null ? entries.get(key) : null;
		return entry != null && entry.active;
	}

	@Override
	public synchronized boolean isLoaded(String key) {
		return key != null && entries.containsKey(key);
	}

	@Override
	public synchronized void setActive(String key, boolean cached) {
		if (key != null)
			entry(key).active = cached;
	}

	@Override
	public synchronized void setListener(CacheStateListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setPath(String key, String path) {
		if (key != null)
			entry(key).path = path != null ? path : "";
	}

	@Override
	public synchronized void setPosition(String key, int position) {
		if (key != null)
			entry(key).position = position;
	}

	@Override
	public void setState(String key, CacheState state) {
		if (key == null || state == null)
			return;
		boolean changed;
		synchronized (this) {
			Entry entry = entry(key);
			changed = entry.state != state;
			entry.state = state;
		}
		if (changed)
			notifyState(key, state);
	}

	@Override
	public void setStateAtPosition(String key, int position, CacheState state) {
		setPosition(key, position);
		setState(key, state);
	}

	/**
	 * The map as the JSON text AudioCacheSaver writes.
	 */
	synchronized String toJson() throws JSONException {
		JSONArray items = new JSONArray();
		for (Map.Entry<String, Entry> e : entries.entrySet()) {
			Entry entry = e.getValue();
			JSONObject item = new JSONObject();
			item.put("url", e.getKey());
			item.put("path", entry.path);
			item.put("state", entry.state.name());
			item.put("position", entry.position);
			item.put("active", entry.active);
			item.put("title", entry.title);
			items.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("items", items);
		return json.toString();
	}

	/**
	 * Rebuilds a map from the text toJson wrote; AudioCacheLoader reads it this way.
	 */
	static AudioCacheMap fromJson(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		AudioCacheMap map = new AudioCacheMap(json.getString("name"));
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			Entry entry = new Entry();
			entry.path = item.optString("path", "");
			try {
				entry.state = CacheState.valueOf(item.optString("state", "NONE"));
			} catch (IllegalArgumentException ex) {
				entry.state = CacheState.NONE;
			}
			entry.position = item.optInt("position", 0);
			entry.active = item.optBoolean("active", false);
			entry.title = item.optString("title", "");
			map.entries.put(item.getString("url"), entry);
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(entries.size());
		for (Map.Entry<String, Entry> e : entries.entrySet()) {
			Entry entry = e.getValue();
			dest.writeString(e.getKey());
			dest.writeString(entry.path);
			dest.writeString(entry.state.name());
			dest.writeInt(entry.position);
			dest.writeInt(entry.active ? 1 : 0);
			dest.writeString(entry.title);
		}
	}
}
