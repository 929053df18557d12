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

		TextView version = (TextView) findViewById(R.id.about_version);
		if (version != null) {
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				version.setText(getString(R.string.about_version, info.versionName));
			} catch (PackageManager.NameNotFoundException e) {
				version.setText("");
			}
		}
		String webUrl = getString(R.string.about_web_url);
		TextView appName = (TextView) findViewById(R.id.about_app_name);
		if (appName != null) {
			appName.setOnClickListener(new AboutLinkClickListener(this, webUrl));
		}
		TextView link = (TextView) findViewById(R.id.about_link);
		if (link != null) {
			link.setOnClickListener(new LinkClickListener(this, webUrl));
		}
		TextView mail = (TextView) findViewById(R.id.about_mail);
		if (mail != null) {
			mail.setOnClickListener(new MailClickListener(this, getString(R.string.about_mail_address)));
		}
	}

	/**
	 * Opens link with ACTION_VIEW. A bare mail address (no scheme, with an @) becomes a mailto: link,
	 * so the mail app opens a new mail to it. A toast tells when no app can open it.
	 */
	final void openLink(String link) {
		if (link == null || link.length() == 0) {
			return;
		}
		String target = link.trim();
		if (target.indexOf(':') < 0 && target.indexOf('@') > 0) {
			target = "mailto:" + target;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.about_no_app_for_link, target),
					Toast.LENGTH_LONG).show();
		}
	}
}
