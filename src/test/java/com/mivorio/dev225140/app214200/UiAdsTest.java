/*
 * Covers the ad overlay code. The playlist screen's lifecycle adds no view to its content, and
 * FallbackAdManager fills nothing. BaseOverlay's lifecycle methods reach its hooks in a fixed
 * order. attachToStub gives the banner a 50 dp minimum height or hides the stub when refused or
 * when the screen is small, and ViewHelper.inflate handles a stub, a group and bad input.
 * TestOverlay appends each hook call to calls, so a test compares the order as one string.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Ad overlays never show; the activity lifecycle reaches FallbackAdManager; BaseOverlay's rules. */
@RunWith(RobolectricTestRunner.class)
public class UiAdsTest {

	/** An enabled overlay over a real layout, recording BaseOverlay's hooks. */
	static final class TestOverlay extends BaseOverlay {
		/**
		 * Id of the ViewStub that attachToStub looks for in the activity.
		 */
		final int stubId;
		/**
		 * Returned from onViewInflated; false makes attachToStub refuse the inflated view.
		 */
		boolean accept = true;
		final StringBuilder calls = new StringBuilder();

		TestOverlay(int stubId) {
			this.stubId = stubId;
		}

		@Override
		protected int getStubId() {
			return stubId;
		}

		@Override
		protected int getLayoutResId() {
			// Any small layout works here; the overlay's own content is not under test.
			return R.layout.actionbar_indeterminate_progress;
		}

		@Override
		protected boolean isEnabled() {
			// Always enabled, so only the room check and onViewInflated can stop an attach.
			return true;
		}

		@Override
		protected boolean onViewInflated(View view) {
			calls.append("inflated ");
			return accept;
		}

		@Override
		protected void onShow(Activity activity) {
			calls.append("show ");
		}

		@Override
		protected void onHide(Activity activity) {
			calls.append("hide ");
		}

		@Override
		protected void onDetach(Activity activity) {
			calls.append("detach ");
		}
	}

	@Test
	public void playlistScreenLifecycleShowsNoAd() {
		AppHost host = new AppHost();
		ActivityController<Audio20727> controller = Robolectric.buildActivity(Audio20727.class).setup();
		host.settle();
		Audio20727 activity = controller.get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Child count before the lifecycle runs; an overlay that added a view would raise it.
		int children = content.getChildCount();
		FrameLayout place = new FrameLayout(activity);
		// With FallbackAdManager the placeholder must stay empty.
		new FallbackAdManager().loadNextNetwork(place);
		assertEquals(0, place.getChildCount());
		// Runs pause, resume, pause, stop and destroy, so any overlay hook tied to them would
		// fire.
		controller.pause().resume().pause().stop().destroy();
		assertEquals(children, content.getChildCount());
	}

	@Test
	public void lifecycleCallsMeetBaseOverlayHooks() {
		TestOverlay overlay = new TestOverlay(0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// onPause sets suspended and calls onHide, onResume clears it and calls onShow, and
		// onDestroy calls onDetach, giving "hide show detach ".
		overlay.onPause(activity);
		assertTrue(overlay.suspended);
		overlay.onResume(activity);
		assertFalse(overlay.suspended);
		overlay.onDestroy(activity);
		assertEquals("hide show detach ", overlay.calls.toString());
	}

	@Test
	public void attachToStubGivesTheBanner50dpAndHidesTheStubWhenRefused() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		ViewStub stub = new ViewStub(activity);
		stub.setId(View.generateViewId());
		root.addView(stub);
		activity.setContentView(root);
		TestOverlay overlay = new TestOverlay(stub.getId());
		// The generated id lets attachToStub find the stub; the banner then sits at child 0.
		assertTrue(overlay.attachToStub(activity));
		View banner = root.getChildAt(0);
		// 50 dp in pixels with the usual rounding, for example 100 at density 2.
		assertEquals((int) (50 * activity.getResources().getDisplayMetrics().density + 0.5f), banner.getMinimumHeight());

		ViewStub second = new ViewStub(activity);
		second.setId(View.generateViewId());
		root.addView(second);
		TestOverlay refusing = new TestOverlay(second.getId());
		refusing.accept = false;
		// When onViewInflated returns false, attach fails and whatever sits at the stub's place,
		// child 1, is GONE.
		assertFalse(refusing.attachToStub(activity));
		assertEquals(View.GONE, root.getChildAt(1).getVisibility());
	}

	@Test
	@Config(qualifiers = "small")
	public void smallScreenHasNoRoomForABanner() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The "small" qualifier makes hasRoom false, so attachToStub refuses and hides the stub.
		assertFalse(LayoutUtils.hasRoom(activity));
		ViewStub stub = new ViewStub(activity);
		stub.setId(View.generateViewId());
		LinearLayout root = new LinearLayout(activity);
		root.addView(stub);
		activity.setContentView(root);
		assertFalse(new TestOverlay(stub.getId()).attachToStub(activity));
		assertEquals(View.GONE, stub.getVisibility());
	}

	@Test
	public void viewHelperReplacesAStubOrAddsToAGroup() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		ViewStub stub = new ViewStub(activity);
		root.addView(stub);
		// On a ViewStub the layout takes the stub's index, and on a ViewGroup it is appended;
		// layout 0 or a plain View gives null.
		View inflated = ViewHelper.inflate(stub, R.layout.actionbar_indeterminate_progress);
		assertSame(inflated, root.getChildAt(0));
		View added = ViewHelper.inflate(root, R.layout.actionbar_indeterminate_progress);
		assertSame(added, root.getChildAt(1));
		assertNull(ViewHelper.inflate(root, 0));
		assertNull(ViewHelper.inflate(new View(activity), R.layout.actionbar_indeterminate_progress));
	}
}
