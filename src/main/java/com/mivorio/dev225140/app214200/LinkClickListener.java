/*
 * Click handler that opens its fixed URL through About16702.openLink.
 */
package com.mivorio.dev225140.app214200;

import android.view.View;

final class LinkClickListener implements View.OnClickListener
{
	final String url;
	final About16702 about;
	
	LinkClickListener(About16702 about, String url)
	{
		super();
		this.about=about;
		this.url = url;
	}
	
	@Override
	public final void onClick( View view )
	{
		about.openLink(url);
	}
}
