/*
 * Forwards a click on any view to About16702.openLink, passing the text captured when the listener
 * was built.
 */
package com.mivorio.dev225140.app214200;

import android.view.View;

final class AboutLinkClickListener implements View.OnClickListener {
	
	final About16702 about;
	final String text;
	
	AboutLinkClickListener(final About16702 about, final String text) {
		this.about = about;
		this.text = text;
	}
	
	public final void onClick(final View view) {
		this.about.openLink(text);
	}
}
