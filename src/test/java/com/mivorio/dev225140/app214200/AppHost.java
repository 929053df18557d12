package com.mivorio.dev225140.app214200;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.Looper;

import com.mivorio.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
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
	private final Map<Class<?>, Integer> lastStartId = new HashMap<>();
	private final java.util.Set<Class<?>> bound = new java.util.HashSet<>();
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
		String streams = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/stream";
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource(streams))
				|| source.equals(DataSource.toDataSource(streams + "2")) ? 86400000 : 5000, 0));
		// Its tag reader knows the tags the bundled asset tracks carry (Vorbis comments); an asset's descriptor
		// is named by its offset in the apk, as each openFd gives a new FileDescriptor.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		tagAsset("morning_chime.ogg", "Mivorio Sounds", "Bundled Chimes", "2012");
		tagAsset("evening_bell.ogg", "Mivorio Sounds", "Bundled Bells", "2013");
		// AudioCacheService first: AudioService binds it when it is created.
		bindable(AudioCacheService.class);
		bindable(AudioService.class);
	}

	private void tagAsset(String name, String artist, String album, String year) {
		try (AssetFileDescriptor afd = app.getAssets().openFd("Audio20727/playlist_214200_225140_20727/" + name)) {
			DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates a bound service now and answers every bind to one of its actions with its binder. */
	private void bindable(Class<? extends Service> type) {
		ServiceController<? extends Service> controller = controller(type, null);
		bound.add(type);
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
				lastStartId.put(controller.get().getClass(), startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			waitForBackground();
			destroyStopped();
		}
	}

	/** Destroys each started service that is not bound and stopped itself after its last start, as Android does. */
	private void destroyStopped() {
		running.values().removeIf(controller -> {
			Service service = controller.get();
			boolean stopped = !bound.contains(service.getClass()) && lastStartId.containsKey(service.getClass()) && shadowOf(service).isStoppedBySelf()
					&& shadowOf(service).getStopSelfId() == lastStartId.get(service.getClass());
			if (stopped) {
				lastStartId.remove(service.getClass());
				controller.destroy();
			}
			return stopped;
		});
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

	/** The first row of the screen's playlist whose track is, or is not, a live stream. */
	static int firstRow(Audio20727 activity, boolean stream) {
		for (int i = 0; i < activity.playlist.size(); i++) {
			if (activity.playlist.getItem(i).getTrackType().isStream() == stream) {
				return i;
			}
		}
		throw new AssertionError("no such track");
	}
}
