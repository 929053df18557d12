/*
 * Groups the title, subtitle and icon views that belong to one list row.
 */
package com.mivorio.dev225140.app214200;

import android.widget.ImageView;
import android.widget.TextView;

final class TrackViewHolder {
    TextView subtitle;
    TextView title;
    ImageView titleIcon;

    TrackViewHolder() {
    }
}
