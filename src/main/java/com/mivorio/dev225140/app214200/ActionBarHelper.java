package com.mivorio.dev225140.app214200;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and app menu calls shared by the playlist screen and the settings screen. The theme id
 * is the activity's theme from the manifest; the app's own menu items (Settings, About) come from
 * res/menu/app_menu.xml.
 */
final class ActionBarHelper {

	private ActionBarHelper() {
	}

	/**
	 * The theme resource the manifest gives the activity (or the application's theme when the
	 * activity names none).
	 */
	static int getThemeId(Audio20727 activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0)
					.getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return activity.getApplicationInfo().theme;
		}
	}

	/**
	 * The action bar of the playlist screen shows the app icon and the screen title; its colours
	 * come from the theme themeId names.
	 */
	static void applyTheme(ActionBar actionBar, int themeId) {
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	/**
	 * Called again on every start (the bar may have been changed while another screen was shown).
	 */
	static void updateTheme(ActionBar actionBar, int themeId) {
		applyTheme(actionBar, themeId);
	}

	static void setHomeEnabled(ActionBar actionBar, boolean enabled) {
		actionBar.setHomeButtonEnabled(enabled);
	}

	static void setDisplayShowTitle(ActionBar actionBar, boolean show) {
		actionBar.setDisplayShowTitleEnabled(show);
	}

	static void setTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}

	/**
	 * The application's label (the manifest's app_name); the theme does not change it.
	 */
	static String getAppName(Audio20727 activity, int themeId) {
		return activity.getString(R.string.app_name);
	}

	/**
	 * Adds Settings and About after the screen's own items.
	 */
	static void addMenuItems(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.app_menu, menu);
	}

	/**
	 * Opens the screen of an item addMenuItems added; returns false for any other item.
	 */
	static boolean handleMenuItem(Audio20727 activity, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_settings) {
			activity.startActivity(new Intent(activity, MivorioPreferencesActivity.class));
			return true;
		} else if (id == R.id.menu_about) {
			activity.startActivity(new Intent(activity, About16702.class));
			return true;
		}
		return false;
	}
}
