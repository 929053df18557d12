package com.mivorio.dev225140.app214200;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Plays the OS's part for the app under Robolectric: the services that the app binds are created and their
 * binders handed to bindService; each intent the app starts is resolved by the manifest's intent-filters and
 * run on one instance per service class, as Android does.
 */
final class AppHost {
	static final String PACKAGE = "com.mivorio.dev225140.app214200";

	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = shadowOf(app);
	private final Map<String, String> serviceForAction = new HashMap<>();
	private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
	private int startId;

	AppHost() {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
			NodeList services = root.getElementsByTagName("service");
			for (int i = 0; i < services.getLength(); i++) {
				Element service = (Element) services.item(i);
				String name = service.getAttribute("android:name");
				if (name.startsWith(".")) {
					name = PACKAGE + name;
				}
				NodeList actions = service.getElementsByTagName("action");
				for (int j = 0; j < actions.getLength(); j++) {
					serviceForAction.put(((Element) actions.item(j)).getAttribute("android:name"), name);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The host knows each track's length: a live stream goes on for a day, every other source lasts five seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				source.toString().contains("/stream") ? 86400000 : 5000, 0));
		// AudioCacheService first: AudioService binds it when it is created.
		bindable(AudioCacheService.class);
		bindable(AudioService.class);
	}

	/** Creates a bound service now and answers every bind to one of its actions with its binder. */
	private void bindable(Class<? extends Service> type) {
		ServiceController<? extends Service> controller = controller(type, null);
		IBinder binder = controller.get().onBind(new Intent());
		ComponentName component = new ComponentName(app, type);
		for (Map.Entry<String, String> entry : serviceForAction.entrySet()) {
			if (entry.getValue().equals(type.getName())) {
				shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(entry.getKey()), component, binder);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> controller(Class<?> type, Intent intent) {
		ServiceController<? extends Service> controller = running.get(type);
		if (controller == null) {
			controller = Robolectric.buildService((Class<? extends Service>) type, intent).create();
			running.put(type, controller);
		}
		return controller;
	}

	<T extends Service> T service(Class<T> type) {
		return type.cast(controller(type, null).get());
	}

	/** Runs what the app has started and the main looper's work until nothing is left. */
	void settle() {
		Intent previous = null;
		for (int round = 0; round < 200; round++) {
			ShadowLooper.idleMainLooper();
			Intent intent = shadowApp.getNextStartedService();
			if (intent == null) {
				ShadowLooper.idleMainLooper();
				if (shadowApp.peekNextStartedService() == null) {
					return;
				}
				continue;
			}
			// bindService(intent) is listed as well: the same intent object twice in a row, or a bind-only action
			if (intent == previous || intent.getAction() != null && intent.getAction().endsWith(".audio.action.START")) {
				previous = null;
				continue;
			}
			previous = intent;
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: serviceForAction.get(intent.getAction());
			if (name == null) {
				continue;
			}
			try {
				ServiceController<? extends Service> controller = controller(Class.forName(name), intent);
				controller.withIntent(intent).startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			waitForBackground();
		}
	}

	/** Lets IntentServices, AsyncTasks and the main looper finish the work they have. */
	static void waitForBackground() {
		for (int i = 0; i < 15; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
