/*
 * Drives the settings screen under Robolectric to check three behaviours. The region list must
 * offer the asset countries with their ids. A tick cancelled in the region dialog must leave no
 * trace when the dialog opens again. Choosing a language must finish the screen and restart it in
 * that locale. That last test changes the JVM default locale, so every test restores the locale
 * captured when its instance was built.
 */
package com.welrovel.ChineseLunarCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;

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
    /**
     * JUnit builds a fresh instance for each test, so this holds the default locale as it was just
     * before that test runs.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void regionsListTheCountriesOfTheAssets() {
        CalPrefActivity a = Robolectric.buildActivity(CalPrefActivity.class).setup().get();
        HolidayListDialogPreference regions = (HolidayListDialogPreference) a.findPreference("holiday_list");

        // Entries and entry values are parallel arrays, so a name's index in one gives its id in
        // the other; the index of "United States" must hold "US".
        List<CharSequence> names = Arrays.asList(regions.getEntries());
        List<CharSequence> ids = Arrays.asList(regions.getEntryValues());
        assertTrue(names.containsAll(Arrays.asList("United States", "China", "Hong Kong", "Taiwan", "Deities' birthdays")));
        assertEquals("US", ids.get(names.indexOf("United States")));
        assertEquals("ANY2", ids.get(names.indexOf("Deities' birthdays")));
    }

    @Test
    public void aCancelledRegionTickIsGoneWhenTheDialogOpensAgain() {
        CalPrefActivity a = Robolectric.buildActivity(CalPrefActivity.class).setup().get();
        HolidayListDialogPreference regions = (HolidayListDialogPreference) a.findPreference("holiday_list");
        String stored = regions.getValue();
        int canada = Arrays.asList(regions.getEntryValues()).indexOf("CA");
        // Precondition: the stored selection must not already hold CA, or the final check would
        // prove nothing.
        assertTrue(!stored.contains("CA"));

        AlertDialog dialog = open(a, regions);
        // Clicks Canada's row by its index, and the preference's checked array must follow the
        // click at once.
        dialog.getListView().performItemClick(null, canada, canada);
        assertTrue(regions.checked[canada]);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the cancel's queued work so the dialog is fully dismissed before it is opened
        // again.
        shadowOf(Looper.getMainLooper()).idle();

        dialog = open(a, regions);
        // Both the preference's own array and the list view's check state must have dropped the
        // cancelled tick.
        assertTrue(!regions.checked[canada]);
        assertTrue(!dialog.getListView().isItemChecked(canada));
        // Confirming the reopened dialog must still store no CA.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(!regions.getValue().contains("CA"));
    }

    /** Opens the preference's dialog by a click on its row. */
    private static AlertDialog open(CalPrefActivity a, Preference pref) {
        // Finds the preference's position among the screen's rows and clicks it there, as a user
        // would; a preference not on the screen gets no click.
        ListAdapter rows = a.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == pref) {
                a.getPreferenceScreen().onItemClick(a.getListView(), null, i, i);
            }
        }
        // Lets the click's posted work run so the dialog is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogPreference) pref).getDialog();
    }

    @Test
    public void languageChoiceRestartsTheSettingsInThatLocale() {
        CalPrefActivity a = Robolectric.buildActivity(CalPrefActivity.class).setup().get();
        ListPreference lang = (ListPreference) a.findPreference("pref_item_lang");
        assertEquals(4, lang.getEntryValues().length);

        // Setting the value runs the preference's change handling as a user's pick would, after
        // which the activity must be finishing and must have started itself again.
        lang.setValue("zh_TW");

        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(CalPrefActivity.class.getName(), restart.getComponent().getClassName());
        // Builds the restarted screen from the captured intent; the default locale and the new
        // resources must both be on traditional Chinese for Taiwan, with the matching summary.
        CalPrefActivity b = Robolectric.buildActivity(CalPrefActivity.class, restart).setup().get();
        assertEquals(Locale.TAIWAN, Locale.getDefault());
        assertEquals(Locale.TAIWAN, b.getResources().getConfiguration().locale);
        assertEquals("Chinese (Traditional)", ((ListPreference) b.findPreference("pref_item_lang")).getSummary());
    }
}
