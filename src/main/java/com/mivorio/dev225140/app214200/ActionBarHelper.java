package com.mivorio.dev225140.app214200;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
	 * activity names none); 0 when neither is known.
	 */
	static int getThemeId(Audio20727 activity) {
		int themeId = 0;
		try {
			ActivityInfo info = activity.getPackageManager().getActivityInfo(
					activity.getComponentName(), 0);
			themeId = info.getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			themeId = activity.getApplicationInfo().theme;
		}
		return themeId;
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
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(enabled);
		}
	}

	static void setDisplayShowTitle(ActionBar actionBar, boolean show) {
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(show);
		}
	}

	static void setTitle(ActionBar actionBar, String title) {
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	/**
	 * The application's label from the manifest; the theme does not change it.
	 */
	static String getAppName(Audio20727 activity, int themeId) {
		CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		return label != null ? label.toString() : activity.getString(R.string.app_name);
	}

	/**
	 * Adds Settings and About after the screen's own items.
	 */
	static void addMenuItems(MenuInflater inflater, Menu menu) {
		if (inflater != null && menu != null) {
			inflater.inflate(R.menu.app_menu, menu);
		}
	}

	/**
	 * Opens the screen of an item addMenuItems added; returns false for any other item.
	 */
	static boolean handleMenuItem(Audio20727 activity, MenuItem item) {
		if (item == null) {
			return false;
		}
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
