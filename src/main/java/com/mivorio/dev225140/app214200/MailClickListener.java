/*
 * Click handler that passes its stored address unchanged to About16702.openLink, the same call
 * LinkClickListener makes.
 */
package com.mivorio.dev225140.app214200;

import android.view.View;

final class MailClickListener implements View.OnClickListener
{
	final String address;
	final About16702 about;
	
	MailClickListener(About16702 about, String address)
	{
		super();
		this.about=about;
		this.address = address;
	}
	
	@Override
	public final void onClick( View view )
	{
		about.openLink(address);
	}
}
