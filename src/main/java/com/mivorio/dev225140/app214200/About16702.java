package com.mivorio.dev225140.app214200;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * About screen: app name and version, a short text, the web site and a mail address. The app name
 * and the web address open the site, the mail address opens a mail to it; all through openLink.
 */
public class About16702 extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.about_version)).setText(
					getString(R.string.about_version, info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// our own package is always known
		}
		String webUrl = getString(R.string.about_web_url);
		findViewById(R.id.about_app_name).setOnClickListener(new AboutLinkClickListener(this, webUrl));
		findViewById(R.id.about_link).setOnClickListener(new LinkClickListener(this, webUrl));
		findViewById(R.id.about_mail).setOnClickListener(
				new MailClickListener(this, getString(R.string.about_mail_address)));
	}

	/**
	 * Opens link with ACTION_VIEW. A bare mail address (no scheme, with an @) becomes a mailto: link,
	 * so the mail app opens a new mail to it. A toast tells when no app can open it.
	 */
	final void openLink(String link) {
		if (link.indexOf(':') < 0 && link.indexOf('@') > 0) {
			link = "mailto:" + link;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.about_no_app_for_link, link),
					Toast.LENGTH_LONG).show();
		}
	}
}
