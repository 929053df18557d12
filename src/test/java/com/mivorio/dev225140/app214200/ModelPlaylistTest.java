/*
 * Tests Playlist navigation and identity on playlists from the helper, which builds n remote
 * tracks on loopback URLs that also serve as titles, with an empty descriptions array, starting at
 * track 0. The cases cover how ONE_TRACK repeat treats automatic versus manual advance, how
 * SHUFFLE visits each track once starting from the current one and keeps its order through a
 * Parcel, and how hasSameSource, hasSameTracks and matches differ.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Playlist's own rules beyond what AudioService's tests play: manual vs automatic advance, the shuffled order through a Parcel, same source. */
@RunWith(RobolectricTestRunner.class)
public class ModelPlaylistTest {

	static Playlist playlist(int n, RepeatMode repeat, PlayOrder order) {
		String[] files = new String[n];
		String[] types = new String[n];
		for (int i = 0; i < n; i++) {
			files[i] = "http://127.0.0.1:8765/files/t" + i + ".mp3";
			types[i] = "remote";
		}
		return new PlaylistBuilder("Audio20727/test", Audio20727.class.getName())
				.setRepeatMode(repeat).setPlayOrder(order).currentTrack(0)
				.addTracks(files, files, new String[0], types).build();
	}

	@Test
	public void repeatOneReplaysOnlyWhenTheTrackEnds() {
		Playlist p = playlist(3, RepeatMode.ONE_TRACK, PlayOrder.SEQUENTIAL);
		// An AUTOMATIC advance under ONE_TRACK returns true but stays on index 0; only a MANUAL
		// advance moves on to 1.
		assertTrue(p.moveToNext(TrackAdvance.AUTOMATIC));
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.moveToNext(TrackAdvance.MANUAL));
		assertEquals(1, p.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceFromTheCurrentOne() {
		Playlist p = playlist(10, RepeatMode.OFF, PlayOrder.SEQUENTIAL);
		// Index 4 is set before shuffling so the shuffled order begins there. The loop records
		// each index moveToNext reaches, fails on any repeat, and ends when moveToNext returns
		// false under OFF repeat.
		p.setCurrentIndex(4);
		p.setPlayOrder(PlayOrder.SHUFFLE);
		p.shuffle();
		Set<Integer> seen = new HashSet<Integer>();
		seen.add(p.getCurrentIndex());
		while (p.moveToNext(TrackAdvance.AUTOMATIC)) {
			assertTrue("played twice: " + p.getCurrentIndex(), seen.add(p.getCurrentIndex()));
		}
		assertEquals(10, seen.size());
		// the shuffled order survives the trip through an intent, backwards too
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// Rewinds so createFromParcel reads from the start of what writeToParcel wrote.
		parcel.setDataPosition(0);
		Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertTrue(copy.matches(p));
		// Each playlist steps back within its own order; equal indices afterwards show that the
		// shuffled order was carried across.
		assertTrue(p.moveToPrevious());
		assertTrue(copy.moveToPrevious());
		assertEquals(p.getCurrentIndex(), copy.getCurrentIndex());
		assertEquals(PlayOrder.SHUFFLE, copy.getPlayOrder());
	}

	@Test
	public void sameSourceAndSameTracks() {
		Playlist a = playlist(3, RepeatMode.OFF, PlayOrder.SEQUENTIAL);
		Playlist b = playlist(4, RepeatMode.ALL_TRACKS, PlayOrder.SHUFFLE);
		// Same path but 3 versus 4 tracks: the source is the same, the tracks differ, so matches
		// is false.
		assertTrue(a.hasSameSource(b));
		assertFalse(a.hasSameTracks(b));
		assertFalse(a.matches(b));
		assertFalse(a.hasSameSource(new PlaylistBuilder("Audio20727/other", Audio20727.class.getName()).build()));
		assertEquals(2, b.indexOfUri("http://127.0.0.1:8765/files/t2.mp3"));
		assertEquals("http://127.0.0.1:8765/files/t2.mp3", b.getTrackState(2));
	}
}
