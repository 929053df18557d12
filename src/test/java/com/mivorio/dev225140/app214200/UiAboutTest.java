/*
 * Builds the About activity and checks its name and version labels and the VIEW intents its link,
 * mail and app-name views start. It also checks that a link no app can open is reported in a
 * toast, and that the icon's height equals its 96 dp width. Each test builds its own activity, so
 * no state carries over.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The About screen shows name and version; its link and mail address open VIEW intents. */
@RunWith(RobolectricTestRunner.class)
public class UiAboutTest {

	@Test
	public void linkAndMailOpenViewIntents() {
		About16702 about = Robolectric.buildActivity(About16702.class).setup().get();
		assertEquals("Mivorio Audio", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

		about.findViewById(R.id.about_link).performClick();
		// Each getNextStartedActivity consumes one intent, so the reads match the clicks in order.
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1:8765/", web.getDataString());

		about.findViewById(R.id.about_mail).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());

		// The app-name view opens the same web address as the link view.
		about.findViewById(R.id.about_app_name).performClick();
		assertEquals("http://127.0.0.1:8765/", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void linkNoAppCanOpenIsToldInAToast() {
		About16702 about = Robolectric.buildActivity(About16702.class).setup().get();
		// checkActivities(true) makes an unmatched startActivity fail, as on a device with no app
		// for the intent.
		shadowOf(about.getApplication()).checkActivities(true);
		// A bare address is turned into a mailto: URI; nothing starts, and the toast names that
		// URI.
		about.openLink("support@example.com");
		assertNull(shadowOf(about).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("mailto:support@example.com"));
	}

	@Test
	public void iconHeightFollowsItsWidth() {
		About16702 about = Robolectric.buildActivity(About16702.class).setup().get();
		View icon = about.findViewById(R.id.about_icon);
		// 96 dp in pixels, rounded: at density 1.5 that is 144 + 0.5, cast to 144.
		int width = (int) (96 * about.getResources().getDisplayMetrics().density + 0.5f);
		icon.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(width, icon.getMeasuredHeight());
	}
}
