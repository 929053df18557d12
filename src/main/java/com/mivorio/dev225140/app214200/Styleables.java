package com.mivorio.dev225140.app214200;

/**
 * Attribute sets read by the app's own views (res/values/attrs.xml).
 */
final class Styleables {

	private Styleables() {
	}

	/**
	 * AspectRatioImageView reads index 0 aspectLock (flags: 1 width, 2 height), 1 capParent (an
	 * ancestor's id), 2 capXRatio and 3 capYRatio (fractions of that ancestor's width and height).
	 */
	static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
}
