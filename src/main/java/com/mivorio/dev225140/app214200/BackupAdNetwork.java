package com.mivorio.dev225140.app214200;

import android.view.View;

/** Stand-in: ad services are not rebuilt, so like DisabledAdNetwork this overlay never shows anything. */
public final class BackupAdNetwork extends BaseOverlay {
   protected final int getStubId() { return 0; }
   protected final int getLayoutResId() { return 0; }
   protected final boolean isEnabled() { return false; }
   protected final boolean onViewInflated(View view) { return false; }
}
