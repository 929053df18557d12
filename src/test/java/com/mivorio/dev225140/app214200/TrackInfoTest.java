/*
 * Drives the track-info dialog that the context menu opens for a playlist row, checking which tag
 * and stream-status fields show for an asset, a remote file and a live stream. It also checks
 * where the activity's showingTrackInfo, trackLoadTask and trackInfoItem fields end up. A
 * StubServer on port 8765 serves the stream status, and tests change it with setSongTitle,
 * setOnline or stop before asking. Each test calls chooseTrackInfo for a row and then polls with
 * infoDialog; text gives null for a hidden field, so assertNull means hidden. The last test runs
 * FileInfoLoader on its own.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.mivorio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Track info from the context menu, for an asset, a live stream and a file. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	/**
	 * Context-menu group id that selects the track-info action; the item id then carries the row
	 * position.
	 */
	private static final int TRACK_INFO_GROUP = 6;
	private StubServer server;
	/**
	 * Kept so that tests can recreate the activity as a rotation would.
	 */
	private ActivityController<Audio20727> controller;
	private Audio20727 activity;

	@Before
	public void setUp() throws Exception {
		server = new StubServer().start(8765);
		AppHost host = new AppHost();
		controller = Robolectric.buildActivity(Audio20727.class).setup();
		activity = controller.get();
		host.settle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void chooseTrackInfo(int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(TRACK_INFO_GROUP);
		activity.onContextItemSelected(item);
	}

	private Dialog infoDialog() {
		// Allows up to 100 rounds of background work, skipping the ProgressDialog shown while
		// loading, and fails if no other showing dialog turns up.
		for (int i = 0; i < 100; i++) {
			AppHost.waitForBackground();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return dialog;
			}
		}
		throw new AssertionError("the info dialog did not open");
	}

	private static String text(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		// A GONE or INVISIBLE view gives null, which lets tests tell a hidden field from an empty
		// one.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void assetTrackShowsItsTags() {
		// Stream tests below pass true; with false, firstRow gives the row this test treats as an
		// asset.
		int position = AppHost.firstRow(activity, false);
		AudioItem item = activity.playlist.getItem(position);
		chooseTrackInfo(position);
		Dialog dialog = infoDialog();

		assertEquals(item.getTitle(), text(dialog, R.id.title_text));
		assertEquals("Mivorio Sounds", text(dialog, R.id.artist_text));
		assertEquals("Bundled Chimes", text(dialog, R.id.album_text));
		assertEquals("2012", text(dialog, R.id.year_text));
		assertEquals(item.getDescription(), text(dialog, R.id.description_text));
		assertNull("no stream status for an asset", text(dialog, R.id.shoutcast_text));
		// Once the dialog is showing, showingTrackInfo stays true while the loader and the item
		// are cleared.
		assertTrue(activity.showingTrackInfo);
		assertNull(activity.trackLoadTask);
		assertNull(activity.trackInfoItem);
	}

	@Test
	public void remoteFileShowsTheTagsOfItsUri() {
		int position = -1;
		// Takes the first row that is neither an asset nor a live stream; the loop ends as soon as
		// position is set.
		for (int i = 0; i < activity.playlist.size() && position < 0; i++) {
			AudioItem item = activity.playlist.getItem(i);
			position = !item.isAsset() && !item.isLiveStream() ? i : -1;
		}
		AudioItem item = activity.playlist.getItem(position);
		// Tags are registered under the item's URI, so the retriever shadow returns them for it;
		// no album is registered, so that field stays hidden.
		ShadowMediaMetadataRetriever.addMetadata(item.getUri(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Loopback");
		ShadowMediaMetadataRetriever.addMetadata(item.getUri(), MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
		chooseTrackInfo(position);
		Dialog dialog = infoDialog();
		assertTrue(activity.trackLoadTask == null);
		assertEquals(item.getTitle(), text(dialog, R.id.title_text));
		assertEquals("Loopback", text(dialog, R.id.artist_text));
		assertEquals("2013", text(dialog, R.id.year_text));
		assertNull(text(dialog, R.id.album_text));
	}

	@Test
	public void theInfoDialogSurvivesRotationWhileLoadingAndWhileShown() {
		List<Runnable> held = new ArrayList<>();
		// Holds the loader's background runnable instead of running it, so the first recreate
		// happens mid-load.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		chooseTrackInfo(AppHost.firstRow(activity, false));
		controller.recreate();
		activity = controller.get();
		// Restores the default executor and then runs the held work; the info dialog must still
		// appear after the recreate.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		assertEquals("Bundled Chimes", text(infoDialog(), R.id.album_text));
		// The second recreate happens while the dialog is shown; showingTrackInfo must survive it
		// and the dialog must come back.
		controller.recreate();
		activity = controller.get();
		assertTrue(activity.showingTrackInfo);
		assertEquals("Bundled Chimes", text(infoDialog(), R.id.album_text));
	}

	@Test
	public void streamShowsTheServersStatusAndItsListeners() throws Exception {
		server.setSongTitle("Quiet Hour");
		int position = AppHost.firstRow(activity, true);
		chooseTrackInfo(position);
		Dialog dialog = infoDialog();
		String nl = System.getProperty("line.separator");
		// The title, a blank line, then the song title; 0 listeners because none is connected yet,
		// and 32 and 128 are the server's maximum and bitrate.
		assertEquals(activity.playlist.getItem(position).getTitle() + nl + nl + "Quiet Hour", text(dialog, R.id.title_text));
		assertEquals("Status: online" + nl + "Current Listeners: 0 (0 unique)" + nl + "Peak Listeners: 0" + nl
				+ "Max Listeners: 32" + nl + "Bitrate: 128", text(dialog, R.id.shoutcast_text));
		assertNull(text(dialog, R.id.artist_text));
		// another listener tunes in; the user closes the dialog and asks again
		HttpURLConnection listener = (HttpURLConnection) new URL(server.url("/stream")).openConnection();
		// Reading bytes guarantees that the server has already counted this connection, since it
		// raises the count before sending headers.
		listener.getInputStream().read(new byte[64]);
		try {
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			chooseTrackInfo(position);
			assertTrue(text(infoDialog(), R.id.shoutcast_text).contains("Current Listeners: 1 (1 unique)" + nl + "Peak Listeners: 1"));
		} finally {
			// Disconnects even when an assertion fails, so the open stream does not outlive the
			// test.
			listener.disconnect();
		}
	}

	@Test
	public void offlineStreamSaysSo() {
		server.setOnline(false);
		chooseTrackInfo(AppHost.firstRow(activity, true));
		assertTrue(text(infoDialog(), R.id.shoutcast_text).startsWith("Status: offline"));
	}

	@Test
	public void unreachableServerGivesOnlyTheTitle() {
		// With the server stopped the status cannot be fetched, and the dialog still opens with
		// just the title.
		server.stop();
		int position = AppHost.firstRow(activity, true);
		chooseTrackInfo(position);
		Dialog dialog = infoDialog();
		assertEquals(activity.playlist.getItem(position).getTitle(), text(dialog, R.id.title_text));
		assertNull(text(dialog, R.id.shoutcast_text));
	}

	@Test
	public void cancellingTheProgressDialogCancelsTheLoader() {
		chooseTrackInfo(AppHost.firstRow(activity, true));
		// A stream row shows a ProgressDialog while its loader runs.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		Cancellable task = activity.trackLoadTask;
		assertTrue(task instanceof RemoteInfoLoader);
		// the user backs out of the progress dialog
		shadowOf(progress).getOnCancelListener().onCancel(progress);
		for (int i = 0; i < 10; i++) {
			AppHost.waitForBackground();
		}
		// The latest dialog still being the progress one shows that no info dialog opened after
		// the cancel.
		assertTrue(((RemoteInfoLoader) task).isCancelled());
		assertSame("no info dialog after a cancel", progress, ShadowDialog.getLatestDialog());
		assertTrue(!activity.showingTrackInfo);
		assertNull(activity.trackLoadTask);
		assertNull(activity.trackInfoItem);
	}

	@Test
	public void noItemGivesTheErrorToast() {
		// With no trackInfoItem set, the dialog request yields only the error toast.
		activity.trackInfoItem = null;
		activity.showDialog(3);
		AppHost.waitForBackground();
		assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileLoaderReadsAFilesTagsOrGivesEmpty() {
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp3", MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
		// The retriever throws for this path, and the loader must turn that into the shared
		// ResolvedItem.empty().
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/bad.mp3"), new IllegalArgumentException());
		final ResolvedItem[] got = new ResolvedItem[2];
		new FileInfoLoader(item -> got[0] = item).execute("file:///sdcard/a.mp3");
		new FileInfoLoader(item -> got[1] = item).execute("/sdcard/bad.mp3");
		// Polls until both callbacks have filled their slots, for at most 20 rounds.
		for (int i = 0; i < 20 && (got[0] == null || got[1] == null); i++) {
			AppHost.waitForBackground();
		}
		assertEquals("Band", got[0].getArtist());
		assertEquals("", got[0].getAlbum());
		assertSame(ResolvedItem.empty(), got[1]);
	}
}
