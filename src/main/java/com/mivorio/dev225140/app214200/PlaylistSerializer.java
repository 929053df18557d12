package com.mivorio.dev225140.app214200;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a playlist to a JSON file in the app's files folder, with the time it was saved and the
 * playlist's id, and reads it back. A playlist manager makes one per load or save and may cancel a
 * load from another thread by setting state to CANCELLED: the read then stops, and toPlaylist()
 * gives nothing.
 * <p>
 * A file that can't be opened throws (FileNotFoundException when it is missing); a file whose
 * contents are no saved playlist leaves the serializer FAILED without throwing.
 */
final class PlaylistSerializer
{
    private static final String TAG = "PlaylistSerializer";
    private static final String CHARSET = "UTF-8";

    volatile TaskState state = TaskState.PENDING;
    /** When the playlist was saved, in milliseconds since the epoch (System.currentTimeMillis()). */
    long timestamp;
    /** The id of the saved playlist. */
    String playlistId;

    private Playlist playlist;

    /**
     * A serializer that reads a playlist with readFile.
     */
    PlaylistSerializer() {
    }

    /**
     * A serializer that saves this playlist with writeFile.
     */
    PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            playlistId = playlist.getId();
        }
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    /**
     * Sets the state unless the task was cancelled meanwhile, which no later state replaces.
     */
    private synchronized boolean moveTo(TaskState next) {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }

    /**
     * Reads the playlist saved under filename in the app's files.
     *
     * @throws FileNotFoundException when there is no such file
     * @throws IOException when it can't be read
     */
    void readFile(Context context, String filename) throws IOException {
        if (!moveTo(TaskState.RUNNING)) {
            return;
        }
        File file = new File(context.getFilesDir(), filename);
        String text;
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    return;
                }
                bytes.write(buffer, 0, n);
            }
            text = bytes.toString(CHARSET);
        } finally {
            in.close();
        }
        try {
            JSONObject json = new JSONObject(text);
            long savedTime = json.getLong("timestamp");
            String id = json.getString("id");
            JSONArray array = json.getJSONArray("tracks");
            List<AudioItem> tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                if (isCancelled()) {
                    return;
                }
                tracks.add(readItem(array.getJSONObject(i)));
            }
            Playlist read = new Playlist(id, json.optString("owner"), json.optString("name"), tracks,
                    PlaylistUpdateMode.valueOf(json.getString("updateMode")),
                    PlayOrder.valueOf(json.getString("playOrder")),
                    RepeatMode.valueOf(json.getString("repeatMode")),
                    json.optInt("currentIndex", -1));
            synchronized (this) {
                if (state == TaskState.CANCELLED) {
                    return;
                }
                timestamp = savedTime;
                playlistId = id;
                playlist = read;
                state = TaskState.FINISHED;
            }
        } catch (JSONException e) {
            Log.w(TAG, "Not a saved playlist: " + filename + ": " + e.getMessage());
            moveTo(TaskState.FAILED);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Not a saved playlist: " + filename + ": " + e.getMessage());
            moveTo(TaskState.FAILED);
        }
    }

    /**
     * The playlist that readFile read, or null when it was cancelled, failed or not run.
     */
    Playlist toPlaylist(Context context) {
        return state == TaskState.FINISHED ? playlist : null;
    }

    /**
     * Saves the playlist under filename in the app's files, stamped with the current time. The file
     * is written beside the old one and then renamed over it, so a failed save leaves the previous
     * version intact.
     *
     * @throws IOException when there is no playlist or the file can't be written
     */
    void writeFile(Context context, String filename) throws IOException {
        if (!moveTo(TaskState.RUNNING)) {
            return;
        }
        try {
            if (playlist == null) {
                throw new IOException("No playlist to save");
            }
            long now = System.currentTimeMillis();
            String text;
            try {
                text = toJson(playlist, now).toString();
            } catch (JSONException e) {
                throw new IOException("Playlist not written: " + e.getMessage());
            }
            File dir = context.getFilesDir();
            File file = new File(dir, filename);
            File tmp = new File(dir, filename + ".tmp");
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(text.getBytes(CHARSET));
                out.getFD().sync();
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("Could not replace " + file);
            }
            timestamp = now;
            moveTo(TaskState.FINISHED);
        } catch (IOException e) {
            moveTo(TaskState.FAILED);
            throw e;
        }
    }

    private static JSONObject toJson(Playlist playlist, long savedTime) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", savedTime);
        json.put("id", playlist.getId());
        json.put("owner", playlist.getActivityClassName());
        json.put("name", playlist.getName());
        json.put("updateMode", playlist.getUpdateMode().name());
        json.put("playOrder", playlist.getPlayOrder().name());
        json.put("repeatMode", playlist.getRepeatMode().name());
        json.put("currentIndex", playlist.getCurrentIndex());
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.getTracks()) {
            JSONObject track = new JSONObject();
            track.put("title", item.title);
            track.put("url", item.url);
            track.put("subtitle", item.subtitle);
            track.put("source", item.source.name());
            track.put("artist", item.artist);
            track.put("album", item.album);
            track.put("year", item.year);
            tracks.put(track);
        }
        json.put("tracks", tracks);
        return json;
    }

    private static AudioItem readItem(JSONObject track) throws JSONException {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = track.getString("url");
        builder.source = AudioSource.valueOf(track.getString("source"));
        builder.title = track.optString("title");
        builder.subtitle = track.optString("subtitle");
        builder.artist = track.optString("artist");
        builder.album = track.optString("album");
        builder.year = track.optString("year");
        return builder.build();
    }
}
