/*
 * Base for an overlay view whose layout, stub id and enabled flag come from subclasses. It is
 * shown either by inflating into a container, with an optional delayed slide out of view, or by
 * inflating a ViewStub in the activity at a minimum height of 50 dp. Both paths inflate only while
 * isEnabled is true and pass the new view to onViewInflated.
 */
package com.mivorio.dev225140.app214200;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class BaseOverlay
{
	BannerConfig adConfig;
	boolean shown = false;
	// Set while the activity is paused; FallbackAdManager starts a chosen overlay suspended.
	boolean suspended = false;
	
	/**
	 * Lifecycle calls forwarded by FallbackAdManager: resume lifts the suspension and calls onShow,
	 * pause suspends and calls onHide, destroy calls onDetach.
	 */
	public void onResume( Activity activity )
	{
		suspended = false;
		onShow(activity);
	}
	
	public void onPause( Activity activity )
	{
		suspended = true;
		onHide(activity);
	}
	
	public void onDestroy( Activity activity )
	{
		suspended = true;
		onDetach(activity);
	}
	
	/**
	 * Returns null when disabled, when the inflater is null or when inflation yields nothing; the
	 * boolean from onViewInflated is ignored here.
	 */
	public View inflateView( LayoutInflater inflater )
	{
		View view = null;
		int layoutId = getLayoutResId();
		if( isEnabled() && inflater != null )
		{
			view = inflater.inflate(layoutId, null);
			if( view != null )
			{
				onViewInflated(view);
			}
		}
		return view;
	}
	
	/**
	 * Returns false, adding nothing, for a null activity or container or when inflateView returns
	 * null; otherwise the view stays added and the result is true even if no slide is scheduled.
	 */
	public boolean showAnimated( Activity activity, ViewGroup container, ScrollDirection scrollDirection )
	{
		if( activity != null && container != null )
		{
			View overlayView = inflateView( activity.getLayoutInflater() );
			if( overlayView != null )
			{
				container.addView(overlayView);
			}
			else return false;
			switch( scrollDirection )
			{
				case DOWN:
				{
					if( ActivityUtils.isUsable(activity) )
					{
						Handler h = new Handler();
						// Slides the view down by its own height over 500 ms, accelerating as it
						// goes.
						Animation slide = new TranslateAnimation( Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
						slide.setDuration(500);
						slide.setInterpolator(new AccelerateInterpolator(1.0f));
						slide.setAnimationListener( new ViewHideListener( overlayView ) );
						// The slide starts 20000 ms (20 s) later on the Handler of the calling
						// thread, and is scheduled only if the activity is usable at this moment.
						h.postDelayed(new AnimationStarter(overlayView,slide), 20000);
					}
					break;
				}
				case UP:
				{
					if( ActivityUtils.isUsable(activity) )
					{
						Handler h = new Handler();
						Animation slide = new TranslateAnimation( Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f);
						slide.setDuration(500);
						slide.setInterpolator(new AccelerateInterpolator(1.0f));
						slide.setAnimationListener( new ViewHideListener( overlayView ) );
						h.postDelayed(new AnimationStarter(overlayView,slide), 20000);
					}
					break;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The result is true only if the stub was found, LayoutUtils.hasRoom allowed it, inflation
	 * produced a view and onViewInflated accepted it; whenever the stub exists but one of those
	 * fails, it is set to GONE.
	 */
	public boolean attachToStub( Activity activity )
	{
		boolean result = false;
		if( isEnabled() && activity != null  )
		{
			ViewStub stub = (ViewStub)activity.findViewById(getStubId());
			if( activity != null && stub != null )
			{
				if( LayoutUtils.hasRoom(activity) )
				{
					int paddingBottom;
					float density = 1.0f;
					if( activity != null ) density = activity.getResources().getDisplayMetrics().density;
					// Converts 50 dp to pixels, rounded: density 2.0 gives 100.5, cast to 100;
					// density 1.5 gives 75.5, cast to 75.
					paddingBottom = (int) ( (50.0f * density)+0.5f);
					stub.setLayoutResource( getLayoutResId());
					// With View.NO_ID the inflated view keeps the id from its own layout.
					stub.setInflatedId(View.NO_ID);
					View inflatedView = stub.inflate();
					if( inflatedView != null )
					{
						if( paddingBottom > 0 )
							inflatedView.setMinimumHeight(paddingBottom);
						result = onViewInflated(inflatedView);
					}
				}
				if( result == false )
				{
					stub.setVisibility(View.GONE);
				}
			}
		}
		return result;
	}
	
	protected abstract int getStubId();
	protected abstract int getLayoutResId();
	protected abstract boolean isEnabled();
	
	protected void onShow( Activity activity ){}
	protected void onHide( Activity activity ){}
	protected void onDetach( Activity activity ){}
	protected abstract boolean onViewInflated( View view );
}
