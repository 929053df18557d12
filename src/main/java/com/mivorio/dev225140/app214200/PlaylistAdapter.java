package com.mivorio.dev225140.app214200;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows a playlist's tracks, one row per AudioItem, with the row layout given to the constructor
 * (views R.id.title, R.id.subtitle and R.id.title_icon, kept in a TrackViewHolder). The icon shows
 * the row's state: playing, paused or preparing for the playlist's current track (the player keeps
 * the playlist's playback state), otherwise downloading or downloaded when the activity's audio
 * cache knows the track. Rows without a state show no icon.
 */
final class PlaylistAdapter extends BaseAdapter
{
    private final Context context;
    private final LayoutInflater inflater;
    private final int layoutId;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.layoutId = layoutId;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TrackViewHolder holder;
        if (row == null || !(row.getTag() instanceof TrackViewHolder)) {
            row = inflater.inflate(layoutId, parent, false);
            holder = new TrackViewHolder();
            holder.title = (android.widget.TextView) row.findViewById(R.id.title);
            holder.subtitle = (android.widget.TextView) row.findViewById(R.id.subtitle);
            holder.titleIcon = (android.widget.ImageView) row.findViewById(R.id.title_icon);
            row.setTag(holder);
        } else {
            holder = (TrackViewHolder) row.getTag();
        }
        AudioItem item = (AudioItem) getItem(position);
        if (holder.title != null) {
            holder.title.setText(item != null ? item.getTitle() : "");
        }
        if (holder.subtitle != null) {
            String description = item != null ? item.getDescription() : "";
            holder.subtitle.setText(description);
            holder.subtitle.setVisibility(description.length() > 0 ? View.VISIBLE : View.GONE);
        }
        if (holder.titleIcon != null) {
            int icon = item != null ? iconFor(position, item) : 0;
            if (icon != 0) {
                holder.titleIcon.setImageResource(icon);
                holder.titleIcon.setVisibility(View.VISIBLE);
            } else {
                holder.titleIcon.setImageDrawable(null);
                holder.titleIcon.setVisibility(View.GONE);
            }
        }
        return row;
    }

    /**
     * The drawable for the row's playback or download state, 0 for none.
     */
    private int iconFor(int position, AudioItem item) {
        if (playlist.isCurrentIndex(position)) {
            switch (playlist.getPlayerState()) {
            case Playing:
                return android.R.drawable.ic_media_play;
            case Paused:
                return android.R.drawable.ic_media_pause;
            case Preparing:
                return android.R.drawable.ic_popup_sync;
            default:
                break;
            }
        }
        CacheHost cache = context instanceof Audio20727 ? ((Audio20727) context).cacheService : null;
        String key = item.getUri();
        if (cache != null && item.isDownloadable() && cache.isLoaded(key)) {
            if (cache.isCached(key)) {
                return android.R.drawable.stat_sys_download_done;
            }
            CacheState state = cache.getState(key);
            if (state == CacheState.DOWNLOADING || state == CacheState.QUEUED) {
                return android.R.drawable.stat_sys_download;
            }
        }
        return 0;
    }
}
