package com.mivorio.dev225140.app214200;

import android.view.View;

/**
 * What an overlay reports back to (BaseOverlay.adConfig): FallbackAdManager picks the next fallback
 * network and restarts the search.
 */
interface BannerConfig {
	/** Restarts the fallback search at its first slot. */
	void resetFallback();

	/** Picks the next network and inflates its layout into view. */
	void loadNextNetwork(View view);
}
