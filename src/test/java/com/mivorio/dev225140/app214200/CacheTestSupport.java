package com.mivorio.dev225140.app214200;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.mivorio.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the OS's part for the cache tests: each intent the app starts runs on the one instance of
 * its service (created on first use), without waiting on the services' worker threads, so a slow
 * download can be cancelled while it runs. Broadcasts are awaited by action.
 */
final class CacheTestSupport {
	static final String X = "com.mivorio.dev225140.app214200.";

	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = shadowOf(app);
	final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
	private int startId;

	static Intent intent(String action, String uri) {
		return new Intent(X + action).putExtra(X + "extra.FROM_URI", uri);
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T start(Class<T> type, Intent intent) {
		ServiceController<T> controller = (ServiceController<T>) running.get(type);
		if (controller == null) {
			controller = Robolectric.buildService(type, intent).create();
			running.put(type, controller);
		}
		controller.withIntent(intent).startCommand(0, ++startId);
		return controller.get();
	}

	/** Runs the services the app has started so far (explicit ones and the FileDownloader CANCEL). */
	void runStarted() {
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
			try {
				if (name.equals(X + "FileDownloader.action.CANCEL")) {
					start(FileDownloader.class, intent);
				} else if (intent.getComponent() != null) {
					start(Class.forName(name).asSubclass(Service.class), intent);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs started services and the main looper until a broadcast of the action has gone out. */
	Intent await(String action) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			runStarted();
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent sent : shadowApp.getBroadcastIntents()) {
				if ((X + action).equals(sent.getAction())) {
					return sent;
				}
			}
			if (System.currentTimeMillis() > end) {
				fail("no broadcast " + action);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The stand-in server on a free loopback port (other test runs may hold the default one). */
	static StubServer startStub() {
		try {
			java.net.ServerSocket probe = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
			int port = probe.getLocalPort();
			probe.close();
			return new StubServer().start(port);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
