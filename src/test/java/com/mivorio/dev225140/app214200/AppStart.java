package com.mivorio.dev225140.app214200;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivorio.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host: `mvn -q test -Dtest=AppStart` (add `-Dtap=N` to tap row N first). The stubs/ server stands in for the internet,
 * AppHost plays the OS's part around the real Audio20727; prints what the screen shows and saves it to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		StubServer server = new StubServer();
		server.start(8765);
		try {
			AppHost host = new AppHost();
			ActivityController<Audio20727> controller = Robolectric.buildActivity(Audio20727.class).setup();
			host.settle();
			Audio20727 activity = controller.get();
			String tap = System.getProperty("tap");
			if (tap != null) {
				// a user's tap on that row, then two seconds of playback
				int row = Integer.parseInt(tap);
				activity.getListView().performItemClick(null, row, row);
				host.settle();
				org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
				TextView time = (TextView) activity.findViewById(R.id.time_current);
				System.out.println("Tapped row " + row + ", time: " + time.getText());
			}
			System.out.println("Title: " + activity.getSupportActionBar().getTitle());
			ListAdapter adapter = activity.getListAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				System.out.println("Row " + i + ": " + ((AudioItem) adapter.getItem(i)).getTitle());
			}
			TextView nowPlaying = (TextView) activity.findViewById(R.id.track_title);
			System.out.println("Now playing: " + (nowPlaying != null ? nowPlaying.getText() : ""));
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
