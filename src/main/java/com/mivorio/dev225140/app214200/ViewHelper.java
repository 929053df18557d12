package com.mivorio.dev225140.app214200;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

/**
 * Inflates a layout into a place in the screen: a ViewStub is replaced by it, a ViewGroup gets it
 * as its last child.
 */
final class ViewHelper {

	private ViewHelper() {
	}

	/**
	 * Returns the inflated view, or null when there is no layout (0) or the place can hold no child.
	 */
	static View inflate(View place, int layoutResId) {
		if (layoutResId == 0) {
			return null;
		}
		if (place instanceof ViewStub) {
			ViewStub stub = (ViewStub) place;
			stub.setLayoutResource(layoutResId);
			return stub.inflate();
		}
		if (place instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) place;
			View view = LayoutInflater.from(place.getContext()).inflate(layoutResId, group, false);
			group.addView(view);
			return view;
		}
		return null;
	}
}
