/*
 * Shows a preference screen built from an XML resource, with an action bar titled with the app
 * name and its home button disabled.
 */
package com.mivorio.dev225140.app214200;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class MivorioPreferencesActivity extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.airbop_preferences);
		
        ActionBar actionBar = getSupportActionBar();
        // The action bar may be absent, so the title setup is skipped when getSupportActionBar
        // returns null.
        if (actionBar != null) {
    		ActionBarHelper.setDisplayShowTitle(actionBar, true);
    		ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
    		actionBar.setHomeButtonEnabled(false);
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
