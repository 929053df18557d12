package com.mivorio.dev225140.app214200;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current track, a play order and a repeat mode.
 * <p>
 * The id is the playlist's path, e.g. "Audio20727/playlist_214200_225140_20727": it names the
 * folder under the assets that holds the bundled tracks. The owner is the class name of the
 * activity that shows the playlist. Together they are its source: two playlists with the same
 * source are two versions of one playlist (for example before and after expanding its feeds).
 * <p>
 * Under PlayOrder.SHUFFLE the tracks are played in the order of a random permutation of their
 * indexes; under SEQUENTIAL in list order.
 */
public final class Playlist implements Parcelable
{
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    /** Option flags, see getOptions(). */
    static final int OPTION_AUTOMATIC_UPDATE = 0x01;
    static final int OPTION_SHUFFLE = 0x02;
    static final int OPTION_REPEAT_ONE = 0x04;
    static final int OPTION_REPEAT_ALL = 0x08;

    private static final Random random = new Random();

    private final String id;
    private final String owner;
    private final String name;
    private final List<AudioItem> tracks;
    private PlaylistUpdateMode updateMode;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    private int currentIndex;
    /** Shuffled play order (a permutation of the indexes), null until shuffled. */
    private int[] shuffleOrder;
    private PlaybackState playbackState = PlaybackState.Stopped;

    Playlist(String id, String owner, String name, List<AudioItem> tracks,
            PlaylistUpdateMode updateMode, PlayOrder playOrder, RepeatMode repeatMode, int currentIndex) {
        this.id = id != null ? id : "";
        this.owner = owner != null ? owner : "";
        this.name = name != null ? name : "";
        this.tracks = new ArrayList<AudioItem>(tracks);
        this.updateMode = updateMode != null ? updateMode : PlaylistUpdateMode.MANUAL;
        this.playOrder = playOrder != null ? playOrder : PlayOrder.SEQUENTIAL;
        this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
        this.currentIndex = isValidIndex(currentIndex) ? currentIndex : -1;
    }

    private Playlist(Parcel in) {
        id = in.readString();
        owner = in.readString();
        name = in.readString();
        tracks = new ArrayList<AudioItem>();
        in.readTypedList(tracks, AudioItem.CREATOR);
        updateMode = PlaylistUpdateMode.valueOf(in.readString());
        playOrder = PlayOrder.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        currentIndex = in.readInt();
        shuffleOrder = in.createIntArray();
        playbackState = PlaybackState.valueOf(in.readString());
    }

    /**
     * Whether the bundled playlist named by these arrays has to be expanded in the background
     * before it can be shown: true when one of its entries is a podcast feed with a URL.
     */
    static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.fromName(types[i]).isFeed() && files[i] != null && files[i].trim().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Audio20727 calls this before merging a reloaded playlist into the player's one; there is
     * nothing to prepare.
     */
    static void beginMerge() {
    }

    // Identity

    String getId() {
        return id;
    }

    String getActivityClassName() {
        return owner;
    }

    String getName() {
        return name;
    }

    /**
     * The folder under the assets that holds the playlist's asset tracks: its path.
     */
    String getFolder() {
        return id;
    }

    /**
     * Whether both are versions of one playlist: same path and same owner.
     */
    boolean hasSameSource(Playlist other) {
        return other != null && id.equals(other.id) && owner.equals(other.owner);
    }

    /**
     * Whether both hold the same tracks in the same list order.
     */
    boolean hasSameTracks(Playlist other) {
        if (other == null || other.tracks.size() != tracks.size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (!tracks.get(i).isSameAs(other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether o is this playlist or another copy of it: the same source and the same tracks.
     */
    boolean matches(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Playlist)) {
            return false;
        }
        Playlist other = (Playlist) o;
        return hasSameSource(other) && hasSameTracks(other);
    }

    // Tracks

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /**
     * The track at index, or null for an index outside the list.
     */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /**
     * A copy of the track list.
     */
    List<AudioItem> getTracks() {
        return new ArrayList<AudioItem>(tracks);
    }

    int indexOfItem(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        if (uri != null) {
            for (int i = 0; i < tracks.size(); i++) {
                if (uri.equals(tracks.get(i).getUri())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The key of the track's entry in the audio cache (its URI), or null for an index outside the
     * list.
     */
    String getTrackState(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    // Current track

    int getCurrentIndex() {
        return currentIndex;
    }

    boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    /**
     * -1 clears the current track; any other index outside the list is ignored.
     */
    void setCurrentIndex(int index) {
        if (index == -1 || isValidIndex(index)) {
            currentIndex = index;
        }
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    PlaybackState getPlayerState() {
        return playbackState;
    }

    void setPlaybackState(PlaybackState state) {
        if (state != null) {
            playbackState = state;
        }
    }

    // Modes

    PlaylistUpdateMode getUpdateMode() {
        return updateMode;
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    /**
     * Switching to SHUFFLE keeps an earlier shuffled order; shuffle() makes a new one.
     */
    void setPlayOrder(PlayOrder order) {
        if (order != null) {
            playOrder = order;
        }
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        if (mode != null) {
            repeatMode = mode;
        }
    }

    /**
     * The update mode, play order and repeat mode as OPTION_* flags, which PlaylistBuilder.options
     * reads back.
     */
    int getOptions() {
        int options = 0;
        if (updateMode == PlaylistUpdateMode.AUTOMATIC) {
            options |= OPTION_AUTOMATIC_UPDATE;
        }
        if (playOrder == PlayOrder.SHUFFLE) {
            options |= OPTION_SHUFFLE;
        }
        if (repeatMode == RepeatMode.ONE_TRACK) {
            options |= OPTION_REPEAT_ONE;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            options |= OPTION_REPEAT_ALL;
        }
        return options;
    }

    /**
     * Makes a new random play order. The current track comes first in it, so playback goes on from
     * there through all the other tracks.
     */
    void shuffle() {
        int n = tracks.size();
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        synchronized (random) {
            for (int i = n - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int t = order[i];
                order[i] = order[j];
                order[j] = t;
            }
        }
        if (isValidIndex(currentIndex)) {
            for (int i = 0; i < n; i++) {
                if (order[i] == currentIndex) {
                    order[i] = order[0];
                    order[0] = currentIndex;
                    break;
                }
            }
        }
        shuffleOrder = order;
    }

    /**
     * The play order in use: list order, or the shuffled order (made on first use).
     */
    private int[] playSequence() {
        int n = tracks.size();
        if (playOrder == PlayOrder.SHUFFLE) {
            if (shuffleOrder == null || shuffleOrder.length != n) {
                shuffle();
            }
            return shuffleOrder;
        }
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        return order;
    }

    private static int positionOf(int[] sequence, int index) {
        for (int i = 0; i < sequence.length; i++) {
            if (sequence[i] == index) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the track that follows the current one in the play order.
     * <ul>
     * <li>ONE_TRACK and an AUTOMATIC advance: the current track stays (it is played again).</li>
     * <li>After the last track in the play order: ALL_TRACKS wraps to the first one; otherwise the
     * current track stays and false is returned (playback stops).</li>
     * </ul>
     * With no current track the first track in the play order becomes current.
     *
     * @return true if there is a track to play next (the current track after this call)
     */
    boolean moveToNext(TrackAdvance advance) {
        if (tracks.isEmpty()) {
            return false;
        }
        if (advance == TrackAdvance.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        int[] sequence = playSequence();
        int position = isValidIndex(currentIndex) ? positionOf(sequence, currentIndex) : -1;
        if (position + 1 < sequence.length) {
            currentIndex = sequence[position + 1];
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = sequence[0];
            return true;
        }
        return false;
    }

    /**
     * Moves to the track before the current one in the play order. Before the first track,
     * ALL_TRACKS wraps to the last one; otherwise the current track stays and false is returned.
     */
    boolean moveToPrevious() {
        if (tracks.isEmpty()) {
            return false;
        }
        int[] sequence = playSequence();
        int position = isValidIndex(currentIndex) ? positionOf(sequence, currentIndex) : -1;
        if (position > 0) {
            currentIndex = sequence[position - 1];
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = sequence[sequence.length - 1];
            return true;
        }
        if (position < 0) {
            currentIndex = sequence[0];
            return true;
        }
        return false;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(owner);
        dest.writeString(name);
        dest.writeTypedList(tracks);
        dest.writeString(updateMode.name());
        dest.writeString(playOrder.name());
        dest.writeString(repeatMode.name());
        dest.writeInt(currentIndex);
        dest.writeIntArray(shuffleOrder);
        dest.writeString(playbackState.name());
    }

    @Override
    public String toString() {
        return "Playlist[" + id + ", " + owner + ", " + tracks.size() + " tracks, current " + currentIndex + "]";
    }
}
