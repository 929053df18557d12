package com.mivorio.dev225140.app214200;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses every service intent that names neither a component nor a package; Android
 * does so only for apps whose targetSdkVersion is 21 or more (ContextImpl.validateServiceIntent) and
 * only logs a warning below that. The app targets 19 and starts and binds its services with
 * implicit intents, so the tests apply Android's rule (registered in robolectric.properties).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class PlaybackIntentShadow extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
