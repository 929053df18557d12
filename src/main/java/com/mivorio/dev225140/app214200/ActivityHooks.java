package com.mivorio.dev225140.app214200;

/**
 * Lifecycle hooks of the playlist screen. The work done at these points is the ad overlays'
 * lifecycle: resume, pause and destroy go to FallbackAdManager, which passes them to every overlay
 * it has created (none shows anything: the ad services are not part of this build). The other
 * hooks have nothing to do here.
 */
final class ActivityHooks {

	private ActivityHooks() {
	}

	static void onCreate(Audio20727 activity) {
	}

	static void onStart(Audio20727 activity) {
	}

	static void onRestart() {
	}

	static void onResume(Audio20727 activity) {
		FallbackAdManager.resumeAll(activity);
	}

	static void beforePause() {
	}

	static void onPause(Audio20727 activity) {
		FallbackAdManager.pauseAll(activity);
	}

	static void afterStop() {
	}

	static void onDestroy(Audio20727 activity) {
		FallbackAdManager.destroyAll(activity);
	}

	static void onBackPressed(Audio20727 activity) {
	}
}
