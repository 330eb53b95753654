/*
 * Settings screen built from the settings XML, plus static helpers that read the folder style and
 * theme from the default shared preferences. The style is stored as an int used as an index into
 * FOLDER_STYLE_ARRAY. The theme is stored as a numeric string used as an index into
 * FOLDER_THEME_ARRAY.
 */
package com.galnovan.droidappfolder;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SystemSettings extends PreferenceActivity {

	/**
	 * Folder Settings
	 */
	public static final String PREF_KEY_FOLDER_STYLE = "default_folder_icon";
	public static final int PREF_DEFAULT_FOLDER_STYLE = 0;
	public static final String PREF_KEY_FOLDER_THEME = "folder_theme";
	public static final String PREF_DEFAULT_FOLDER_THEME = "0";

	/**
	 * Each id equals the position of its drawable in FOLDER_STYLE_ARRAY, so the ids must stay 0 to
	 * 7 in this order.
	 */
	public static final int FOLDER_STYLE_ID_BLACK = 0;
	public static final int FOLDER_STYLE_ID_RED = 1;
	public static final int FOLDER_STYLE_ID_GREEN = 2;
	public static final int FOLDER_STYLE_ID_YELLOW = 3;
	public static final int FOLDER_STYLE_ID_WHITE = 4;
	public static final int FOLDER_STYLE_ID_BROWN = 5;
	public static final int FOLDER_STYLE_ID_BLUE = 6;
	public static final int FOLDER_STYLE_ID_ORANGE = 7;

	public static final int[] FOLDER_STYLE_ARRAY = {
			R.drawable.folder_icon_black, R.drawable.folder_icon_red,
			R.drawable.folder_icon_green, R.drawable.folder_icon_yellow,
			R.drawable.folder_icon_white, R.drawable.folder_icon_brown,
			R.drawable.folder_icon_blue, R.drawable.folder_icon_orange };

	public static final int[] FOLDER_THEME_ARRAY = { R.style.DarkTheme,
			R.style.LightTheme };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	public static int getFolderStyle(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(SystemSettings.PREF_KEY_FOLDER_STYLE,
				SystemSettings.PREF_DEFAULT_FOLDER_STYLE);
	}

	public static int getFolderTheme(Context context) {
		// The theme is kept as a string and parsed, e.g. "1" gives index 1 and LightTheme; a
		// non-numeric value throws NumberFormatException and a number outside 0 to 1 throws on the
		// array lookup.
		int themeId = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(SystemSettings.PREF_KEY_FOLDER_THEME,
				SystemSettings.PREF_DEFAULT_FOLDER_THEME));
		return SystemSettings.FOLDER_THEME_ARRAY[themeId];
	}

	public static String getDefaultFolderName(Context context) {
		return context.getResources().getString(R.string.folder_default_name);
	}
}
