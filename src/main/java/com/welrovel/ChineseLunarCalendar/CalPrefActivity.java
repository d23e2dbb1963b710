/*
 * Settings screen that applies the stored language choice to its own resources before loading the
 * preference XML. It shows each list preference's chosen entry as its summary, and relaunches
 * itself when the language changes. The change listener is added in onResume and removed in
 * onPause, so edits only trigger updates while the screen is visible.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Locale;

public class CalPrefActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Captured once at class load, which comes after the launcher's initLocale has applied the
     * language preference; an empty preference keeps this locale.
     */
    private static Locale defaultLocale = Locale.getDefault();

	/**
	 * Preferences that are not lists keep their summary; a null from findPreference also fails the
	 * instanceof test.
	 */
	private void updateSummary(String key) {
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference) {
			final ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}

	@Override
	protected void onCreate(Bundle devState) {
		super.onCreate(devState);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// apply language settings
		final String lang = prefs.getString("pref_item_lang", "");
		// A value such as "zh_TW" gives language and country, while "zh" gives one part; three or
		// more parts match no case and keep the default locale.
		final String[] langs = lang.split("_");

		Locale locale = defaultLocale;
		if (lang.length() > 0) {
			switch (langs.length) {
				case 1:
					locale = new Locale(langs[0]);
					break;
				case 2:
					locale = new Locale(langs[0], langs[1]);
					break;
			}
		}

		Locale.setDefault(locale);

		final Configuration config = new Configuration();
		config.locale = locale;

		// This must come before addPreferencesFromResource so that the preference titles load in
		// the chosen language.
		getBaseContext().getResources().updateConfiguration(config, null);

		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateSummary("pref_item_lang");
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("pref_item_lang")) {
			// Starting a fresh copy of this activity and finishing the current one makes onCreate
			// run again with the new language.
			final Intent intent = new Intent(getApplicationContext(), getClass()); 
			intent.setAction(Intent.ACTION_CONFIGURATION_CHANGED);
			startActivity(intent);
			finish();
		}

		updateSummary(key);
	}
}
