package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {
	@Test
	public void listsTheBundledTracksUnderTheControls() {
		AppHost host = new AppHost();
		ActivityController<Audio20727> controller = Robolectric.buildActivity(Audio20727.class).setup();
		host.settle();
		Audio20727 activity = controller.get();
		String[] titles = activity.getResources().getStringArray(R.array.Audio20727_track_titles);
		ListAdapter adapter = activity.getListAdapter();
		assertEquals(titles.length, adapter.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((AudioItem) adapter.getItem(i)).getTitle());
		}
		assertNotNull(activity.findViewById(R.id.play));
		assertNotNull(activity.findViewById(R.id.seekbar));

	}
}
