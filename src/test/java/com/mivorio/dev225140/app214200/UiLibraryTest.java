/*
 * Checks three helpers. CharRingBuffer rounds its capacity up and drops chars when full, and
 * DateFormatCache gives one UTC SimpleDateFormat per pattern and thread. AspectRatioImageView
 * sizes a 200 by 100 drawable according to its aspectLock, capParent and ratio attributes. The
 * view helper builds each view from an attribute set holding only the attributes a case needs, and
 * measure applies exact specs and returns the measured width and height.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReference;

/** CharRingBuffer, DateFormatCache and AspectRatioImageView as their comments say. */
@RunWith(RobolectricTestRunner.class)
public class UiLibraryTest {

	@Test
	public void ringBufferRoundsUpAndOverwritesWhenFull() {
		// A requested 5 becomes 8 slots and a requested 1 becomes 4.
		CharRingBuffer buffer = new CharRingBuffer(5);
		assertEquals(8, buffer.remaining());
		assertEquals(4, new CharRingBuffer(1).remaining());
		for (char c : "abcdefghij".toCharArray()) {
			// addLast returns true even when it overwrites, so all ten chars are accepted.
			assertTrue(buffer.addLast(c));
		}
		assertEquals(0, buffer.remaining());
		// Ten chars in eight slots drop a and b, the oldest.
		assertEquals("cdefghij", buffer.toString());
		// startsWith compares against the newest chars: "ij" matches, "cd" does not, and an empty
		// array matches.
		assertTrue(buffer.startsWith("ij"));
		assertFalse(buffer.startsWith("cd"));
		assertTrue(buffer.startsWith(new char[0]));
		// addFirst on a full buffer drops the newest char, j, to make room at the front.
		buffer.addFirst('Z');
		assertEquals("Zcdefghi", buffer.toString());
		assertEquals('Z', buffer.removeFirst());
		// After Z is removed, the last char is i.
		assertEquals('i', buffer.peekLast());
	}

	@Test(expected = NoSuchElementException.class)
	public void emptyRingBufferPeeksZeroAndRefusesRemove() {
		CharRingBuffer buffer = new CharRingBuffer(4);
		assertEquals(0, buffer.peekFirst());
		assertFalse(buffer.startsWith("a"));
		buffer.removeFirst();
	}

	@Test
	public void dateFormatsAreReusedPerThreadInUtc() throws Exception {
		SimpleDateFormat first = DateFormatCache.getFormat("yyyy-MM-dd HH:mm", false);
		// The second argument does not change which instance comes back here.
		assertSame(first, DateFormatCache.getFormat("yyyy-MM-dd HH:mm", true));
		assertEquals("UTC", first.getTimeZone().getID());
		// Epoch 0 formats as midnight on 1 January 1970 because the zone is UTC.
		assertEquals("1970-01-01 00:00", first.format(new java.util.Date(0)));
		final AtomicReference<SimpleDateFormat> other = new AtomicReference<SimpleDateFormat>();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				other.set(DateFormatCache.getFormat("yyyy-MM-dd HH:mm", false));
			}
		});
		thread.start();
		thread.join();
		// Another thread gets its own instance with the same pattern, since a SimpleDateFormat
		// must not be shared across threads.
		assertNotSame(first, other.get());
		assertEquals(first.toPattern(), other.get().toPattern());
	}

	private static AspectRatioImageView view(String lock, String parent, String xRatio, String yRatio) {
		org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
		// A null argument leaves that attribute unset, so the view's default applies.
		if (lock != null) builder.addAttribute(R.attr.aspectLock, lock);
		if (parent != null) builder.addAttribute(R.attr.capParent, parent);
		if (xRatio != null) builder.addAttribute(R.attr.capXRatio, xRatio);
		if (yRatio != null) builder.addAttribute(R.attr.capYRatio, yRatio);
		AttributeSet attrs = builder.build();
		AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(), attrs);
		ShapeDrawable drawable = new ShapeDrawable();
		// A 200 by 100 drawable gives a 2:1 ratio, so a width of 300 yields a height of 150.
		drawable.setIntrinsicWidth(200);
		drawable.setIntrinsicHeight(100);
		view.setImageDrawable(drawable);
		return view;
	}

	private static int[] measure(View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}

	@Test
	public void aspectRatioImageViewFitsTheLockedSides() {
		// With both sides locked the width wins: 300 by 150. A width lock follows the width, a
		// height lock at 100 gives 200 wide, and no lock keeps the exact specs.
		assertEquals("[300, 150]", java.util.Arrays.toString(measure(view("width|height", null, null, null), 300, 300)));
		assertEquals("[300, 150]", java.util.Arrays.toString(measure(view("width", null, null, null), 300, 500)));
		assertEquals("[200, 100]", java.util.Arrays.toString(measure(view("height", null, null, null), 500, 100)));
		assertEquals("[300, 300]", java.util.Arrays.toString(measure(view(null, null, null, null), 300, 300)));
		// in a scrolling container the height is unspecified: the width alone sets the size
		AspectRatioImageView inList = view("width|height", null, null, null);
		inList.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(150, inList.getMeasuredHeight());
		AspectRatioImageView padded = view("width", null, null, null);
		padded.setPadding(10, 10, 10, 10);
		// 280 wide inside the padding gives 140 high plus 20 of padding
		assertEquals(160, measure(padded, 300, 500)[1]);
	}

	@Test
	public void aspectRatioImageViewIsCappedByTheNamedAncestor() {
		int parentId = R.id.scrollview;
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		parent.setId(parentId);
		parent.setLayoutParams(new FrameLayout.LayoutParams(400, 400));
		// Ratios of 0.5 cap the view at half of its 400-pixel ancestor, 200 wide, so the 2:1
		// height is 100.
		AspectRatioImageView capped = view("width|height", "@id/scrollview", "0.5", "0.5");
		parent.addView(capped);
		assertEquals("[200, 100]", java.util.Arrays.toString(measure(capped, 300, 300)));
		// with both ratios at 1.0 the ancestor is not consulted
		FrameLayout other = new FrameLayout(RuntimeEnvironment.getApplication());
		other.setId(parentId);
		other.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
		AspectRatioImageView uncapped = view("width|height", "@id/scrollview", "1.0", "1.0");
		other.addView(uncapped);
		assertEquals("[300, 150]", java.util.Arrays.toString(measure(uncapped, 300, 300)));
	}
}
