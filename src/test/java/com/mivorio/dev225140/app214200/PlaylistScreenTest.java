/*
 * Checks the rows the playlist screen lists once the activity is built and settled. The expected
 * rows are the first three bundled titles, two episodes served by the stub feed, then the fifth
 * bundled title; the playback controls must also be present.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListAdapter;

import com.mivorio.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {
	@Test
	public void listsTheBundledTracksAndTheFeedsEpisodesUnderTheControls() throws Exception {
		// The server is stopped in finally, so a failed assertion does not leave the port bound.
		StubServer server = new StubServer().start(StubServer.DEFAULT_PORT);
		try {
			AppHost host = new AppHost();
			Audio20727 activity = Robolectric.buildActivity(Audio20727.class).setup().get();
			host.settle();
			String[] titles = activity.getResources().getStringArray(R.array.Audio20727_track_titles);
			List<String> rows = new ArrayList<>();
			ListAdapter adapter = activity.getListAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				rows.add(((AudioItem) adapter.getItem(i)).getTitle());
			}
			// titles[3] is not expected among the rows.
			assertEquals(Arrays.asList(titles[0], titles[1], titles[2], "Episode 1", "Episode 2", titles[4]), rows);
			assertNotNull(activity.findViewById(R.id.play));
			assertNotNull(activity.findViewById(R.id.seekbar));
		} finally {
			server.stop();
		}
	}
}
