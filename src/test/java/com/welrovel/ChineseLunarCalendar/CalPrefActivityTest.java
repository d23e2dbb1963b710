package com.welrovel.ChineseLunarCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalPrefActivityTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void regionsListTheCountriesOfTheAssets() {
        CalPrefActivity a = Robolectric.buildActivity(CalPrefActivity.class).setup().get();
        HolidayListDialogPreference regions = (HolidayListDialogPreference) a.findPreference("holiday_list");

        List<CharSequence> names = Arrays.asList(regions.getEntries());
        List<CharSequence> ids = Arrays.asList(regions.getEntryValues());
        assertTrue(names.containsAll(Arrays.asList("United States", "China", "Hong Kong", "Taiwan", "Deities' birthdays")));
        assertEquals("US", ids.get(names.indexOf("United States")));
        assertEquals("ANY2", ids.get(names.indexOf("Deities' birthdays")));
    }

    @Test
    public void languageChoiceRestartsTheSettingsInThatLocale() {
        CalPrefActivity a = Robolectric.buildActivity(CalPrefActivity.class).setup().get();
        ListPreference lang = (ListPreference) a.findPreference("pref_item_lang");
        assertEquals(4, lang.getEntryValues().length);

        lang.setValue("zh_TW");

        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(CalPrefActivity.class.getName(), restart.getComponent().getClassName());
        CalPrefActivity b = Robolectric.buildActivity(CalPrefActivity.class, restart).setup().get();
        assertEquals(Locale.TAIWAN, Locale.getDefault());
        assertEquals(Locale.TAIWAN, b.getResources().getConfiguration().locale);
        assertEquals("Chinese (Traditional)", ((ListPreference) b.findPreference("pref_item_lang")).getSummary());
    }
}
