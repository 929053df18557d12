package com.mivorio.dev225140.app214200;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network checks of the app, answered from the device's ConnectivityManager: is any network
 * connected, is it Wi-Fi, may downloads run on it.
 */
final class NetworkUtils {
	private NetworkUtils() {
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	/**
	 * True when the device has a connected network.
	 */
	static boolean isAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when the connected network is Wi-Fi.
	 */
	static boolean isWifiAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True when queued downloads may start: a network is connected and, if it is a mobile one, it
	 * is not roaming.
	 */
	static boolean isMobileAllowed(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || !info.isRoaming());
	}
}
