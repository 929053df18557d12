/*
 * Sizes an ImageView so that the locked side or sides follow the drawable's own aspect ratio, with
 * the available space optionally capped by a fraction of a chosen ancestor's size. The constructor
 * reads the XML attributes once into final fields. onMeasure then works in three steps: it takes
 * the available space less padding, shrinks it to the ancestor cap when one is configured, and
 * picks a branch from the lock flags. Each branch hands EXACTLY specs, or the original specs, to
 * ImageView's own measurement.
 */
package com.mivorio.dev225140.app214200;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	
	private final boolean widthLocked;
	private final boolean heightLocked;
	/**
	 * Id of the ancestor whose size caps this view; -1, the getResourceId default, means no
	 * ancestor cap.
	 */
	private final int parentId;
	/**
	 * Fractions of the ancestor's width and height used as the cap; both default to 1.0, and with
	 * both at 1.0 the ancestor search is skipped entirely.
	 */
	private final double widthRatio;
	private final double heightRatio;

	public AspectRatioImageView(Context context) {
		this(context, null);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AspectRatioImageView, defStyle, 0);
		// aspectLock is a bit field: bit 1 locks the width, bit 2 locks the height, and a value
		// of 3 locks both.
		widthLocked = (a.getInt(R.styleable.AspectRatioImageView_aspectLock, 0) & 1) == 1;
		heightLocked = (a.getInt(R.styleable.AspectRatioImageView_aspectLock, 0) & 2) == 2;
		parentId = a.getResourceId(R.styleable.AspectRatioImageView_capParent, -1);
		widthRatio = a.getFloat(R.styleable.AspectRatioImageView_capXRatio, 1.0f);
		heightRatio = a.getFloat(R.styleable.AspectRatioImageView_capYRatio, 1.0f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int wmode = MeasureSpec.getMode(widthMeasureSpec);
		final int hmode = MeasureSpec.getMode(heightMeasureSpec);
		final int paddedWidth = getPaddingLeft() + getPaddingRight();
		final int paddedHeight = getPaddingTop() + getPaddingBottom();
		// Available content size with padding taken out; the padding is added back when the final
		// specs are built.
		double measuredWidth = MeasureSpec.getSize(widthMeasureSpec) - paddedWidth;
		double measuredHeight = MeasureSpec.getSize(heightMeasureSpec) - paddedHeight;

		if (parentId != -1 && !(widthRatio == 1.0 && heightRatio == 1.0)) {
			// get the parent's specfied width/height if valid
			View candidateParent = getParent() instanceof View ? (View)getParent() : null;
			// Walks up the view tree and stops at the first ancestor whose id matches; if none
			// matches, the sizes stay uncapped.
			while (candidateParent != null) {
				if (candidateParent.getId() == parentId) {
					ViewGroup.LayoutParams params = candidateParent.getLayoutParams();
					if (params != null) {
						double parentWidth = -1.0;
						double parentHeight = -1.0;
						// A positive layout width is a fixed pixel size. Otherwise (MATCH_PARENT,
						// WRAP_CONTENT or 0) the ancestor's last measured width is used, which may
						// be 0 if it has not been measured yet. Example: params.width 400, ratio
						// 0.5, padding 20 gives a cap of 180.
						if (params.width > 0) {
							parentWidth = ((params.width * widthRatio)) - paddedWidth;
						} else {
							parentWidth = (candidateParent.getMeasuredWidth() * widthRatio) - paddedWidth;
						}
						if (params.height > 0) {
							parentHeight = ((params.height * heightRatio)) - paddedHeight;
						} else {
							parentHeight = (candidateParent.getMeasuredHeight() * heightRatio) - paddedHeight;
						}
						
						// The cap can only shrink the size, and a cap of zero or less is ignored.
						if (parentHeight > 0 && measuredHeight > parentHeight) {
							measuredHeight = parentHeight;
						}
						if (parentWidth > 0 && measuredWidth > parentWidth) {
							measuredWidth = parentWidth;
						}
					}
					break;
				}
				candidateParent = candidateParent.getParent() instanceof View ? (View)candidateParent.getParent() : null;
			}
		}
		final Drawable d = getDrawable();
		if (null != d) {
			// With both sides locked, one scale factor fits the drawable inside both limits.
			// Example: a 200x100 drawable in 300x300 gives widthLim 1.5 and heightLim 3, so the
			// scale is 1.5 and the result is 300x150 plus padding.
			if (widthLocked && heightLocked) {
				double diw = d.getIntrinsicWidth();
				double dih = d.getIntrinsicHeight();
				if (diw > 0 && dih > 0) {
					double widthLim = Math.abs(measuredWidth / diw);
					double heightLim = Math.abs(measuredHeight / dih);
					// An unspecified side (as in a scrolling container or a list row) sets no limit;
					// with neither side given the drawable keeps its own size.
					if (wmode == MeasureSpec.UNSPECIFIED) widthLim = hmode == MeasureSpec.UNSPECIFIED ? 1.0 : heightLim;
					if (hmode == MeasureSpec.UNSPECIFIED) heightLim = widthLim;
					double scaleLim = Math.min(widthLim, heightLim);
					// Adding 0.5 before the int cast rounds non-negative sizes to the nearest
					// pixel.
					int width = ((int) (diw * scaleLim + 0.5)) + paddedWidth;
					int height = ((int) (dih * scaleLim + 0.5)) + paddedHeight;
					// Change image view's size
					super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
							MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));					
				} else {
					// Drawables without an intrinsic size (getIntrinsicWidth/Height return -1)
					// fall back to plain ImageView measuring.
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (widthLocked) {
				// With only the width locked, the height is derived from the available width and
				// the width spec is passed through unchanged. Example: width 300 and a 200x100
				// drawable give a height of 150 plus padding.
				double width = measuredWidth;
				double diw = d.getIntrinsicWidth();
				if (diw > 0) {
					double dih = d.getIntrinsicHeight();
					int hSize = ((int) (width * dih / diw + 0.5)) + paddedHeight;
					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(hSize, MeasureSpec.EXACTLY));
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (heightLocked) {
				// Mirror of the width case: the width is derived from the available height, and
				// the height spec is kept.
				double height = measuredHeight;
				double dih = d.getIntrinsicHeight();
				if (dih > 0) {
					double diw = d.getIntrinsicWidth();
					int wSize = ((int) (diw * height / dih + 0.5)) + paddedWidth;
					super.onMeasure(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.EXACTLY), heightMeasureSpec);
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);					
				}
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);			
		}
	}
}
