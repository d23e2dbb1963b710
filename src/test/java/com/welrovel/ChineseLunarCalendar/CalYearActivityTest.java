/*
 * Opens the yearly view for lunar year 2024 on a chosen page and checks what it shows: the year's
 * signs on page 0, the holidays of the chosen regions on page 1 and the deities' birthdays on page
 * 2. The helpers work in a fixed order. They store the region choice in the default shared
 * preferences before the activity is built. They unwrap each holiday list's adapter to read its
 * HolidayOccurrence items. They tap the header's columns to check the sort order each tap leaves.
 */
package com.welrovel.ChineseLunarCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.defaults.LunarDate;
import app.defaults.SolarDate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalYearActivityTest {

    /**
     * A null region string keeps whatever is already stored; otherwise commit writes
     * synchronously, so the value is in place before the activity is built.
     */
    private CalYearActivity open(String regions, int page) {
        if (regions != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("holiday_list", regions).commit();
        }
        // The year goes in as a short and the page as an int, the same extras CalendarActivity's
        // picker sends, as the last test in its test class checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalYearActivity.class)
                .putExtra("year", (short) 2024).putExtra("page", page);
        return Robolectric.buildActivity(CalYearActivity.class, intent).setup().get();
    }

    private static String text(CalYearActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static HolidayListLoader loader(CalYearActivity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        // The list carries a header view, so its adapter is a HeaderViewListAdapter wrapping the
        // HolidayListLoader; the cast fails if the header is gone.
        return (HolidayListLoader) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Copies the loader's items in their current order, so a call made after a sort tap reads the
     * new order.
     */
    private static List<HolidayOccurrence> entries(HolidayListLoader loader) {
        List<HolidayOccurrence> list = new ArrayList<HolidayOccurrence>();
        for (int i = 0; i < loader.getCount(); i++) {
            list.add((HolidayOccurrence) loader.getItem(i));
        }
        return list;
    }

    /**
     * Sends a press and a release at the same point and time straight to the view's own touch
     * handling.
     */
    private static void tap(View v) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void yearPageShowsTheYearOfTheDragon() {
        CalYearActivity a = open(null, 0);

        assertEquals("Lunar year 2024: " + BaseCalendarActivity.formatShortDate(2024, 2, 10) + " to "
                + BaseCalendarActivity.formatShortDate(2025, 1, 28), text(a, R.id.fmt_detail_year_summary));
        assertEquals("甲辰", text(a, R.id.sign_stembranch));
        assertEquals("甲辰", text(a, R.id.stembranch));
        assertEquals("Dragon", text(a, R.id.sign_animal));
        assertEquals("Lamp Fire", text(a, R.id.element));
        assertEquals("Wood", text(a, R.id.element_stem));
        assertEquals("Earth", text(a, R.id.element_branch));
        assertEquals("Three Jade", text(a, R.id.ninestar));
        String[] animals = a.getResources().getStringArray(R.array.arr_mansion_animal);
        String[] symbols = a.getResources().getStringArray(R.array.arr_mansion_symbol);
        // The mansion index picks from two parallel resource arrays, animal and symbol, which the
        // view must join as "animal (symbol)".
        int m = LunarDate.getMansion(2024);
        assertEquals(animals[m] + " (" + symbols[m] + ")", text(a, R.id.mansion));
        // The first argument is the failure message, so a mismatch shows the whole text.
        assertTrue(text(a, R.id.taisui), text(a, R.id.taisui).contains("Li Cheng (李诚)"));
        assertTrue(text(a, R.id.taisui).contains("Dog"));
        assertEquals("Poem of the Jia-Chen year (41 of 60)", text(a, R.id.calendar_detail_poem_text));
        assertEquals("Outlook for the Jia-Chen year (41 of 60)", text(a, R.id.calendar_detail_future_text));
    }

    @Test
    public void holidayListHoldsTheYearsHolidaysAndSortsByItsColumns() {
        // Regions are joined by semicolons; ANY with US must not bring in the ANY2 list or China's
        // holidays, as the loop below checks.
        CalYearActivity a = open("ANY;US", 1);
        HolidayListLoader loader = loader(a, R.id.holidays);
        ListView list = (ListView) a.findViewById(R.id.holidays);

        // first shown by date, ascending: New Year's Day, then Martin Luther King Jr. Day
        View row = loader.getView(0, null, list);
        assertEquals(BaseCalendarActivity.formatShortDate(2024, 1, 1),
                ((TextView) row.findViewById(R.id.hol_date)).getText().toString());
        assertEquals("New Year's Day", ((TextView) row.findViewById(R.id.hol_name)).getText().toString());
        List<HolidayOccurrence> byDate = entries(loader);
        // Entry 1 in date order must fall on the day index of 15 January.
        assertEquals(SolarDate.dayOf(2024, 1, 15), byDate.get(1).dayIndex);
        String[] expected = { "Spring Festival", "Chinese New Year's Eve", "Laba Festival", "Thanksgiving Day" };
        int[][] dates = { { 2, 10 }, { 2, 9 }, { 1, 18 }, { 11, 28 } };
        // Each expected name must occur on its paired month and day wherever it stands in the
        // list; for example, Laba Festival must fall on SolarDate.dayOf(2024, 1, 18).
        for (int i = 0; i < expected.length; i++) {
            boolean found = false;
            for (HolidayOccurrence o : byDate) {
                found |= o.holiday.name.equals(expected[i]) && o.dayIndex == SolarDate.dayOf(2024, dates[i][0], dates[i][1]);
            }
            assertTrue(expected[i], found);
        }
        for (HolidayOccurrence o : byDate) {
            assertFalse(o.holiday.countryId, o.holiday.countryId.equals("ANY2") || o.holiday.countryId.equals("CN"));
        }

        // the header is the wrapped list's position 0
        View header = list.getAdapter().getView(0, null, list);
        View nameColumn = header.findViewById(R.id.hol_name), dateColumn = header.findViewById(R.id.hol_date);
        // The first tap on a column must sort by it ascending and a second tap on the same column
        // must reverse it; switching columns starts ascending again.
        tap(nameColumn);
        assertSorted(entries(loader), true, true);
        tap(nameColumn);
        assertSorted(entries(loader), true, false);
        tap(dateColumn);
        assertSorted(entries(loader), false, true);
        tap(dateColumn);
        assertSorted(entries(loader), false, false);
        // Sorting only reorders, so the count still matches the date-ordered list.
        assertEquals(byDate.size(), loader.getCount());
    }

    private static void assertSorted(List<HolidayOccurrence> list, boolean byName, boolean ascending) {
        for (int i = 1; i < list.size(); i++) {
            HolidayOccurrence p = list.get(i - 1), q = list.get(i);
            // Dates compare by day-index difference and names by String.compareTo; equal
            // neighbours pass in both directions because the check allows zero.
            int c = byName ? p.holiday.name.compareTo(q.holiday.name) : p.dayIndex - q.dayIndex;
            assertTrue(p.holiday.name + " / " + q.holiday.name, ascending ? c <= 0 : c >= 0);
        }
    }

    @Test
    public void deitiesListHoldsOnlyDeitiesBirthdays() {
        HolidayListLoader loader = loader(open(null, 2), R.id.deitybdays);
        List<HolidayOccurrence> list = entries(loader);

        // More than ten entries, all from the ANY2 list, so page 2 shows that list alone whatever
        // regions are stored.
        assertTrue(list.size() > 10);
        for (HolidayOccurrence o : list) {
            assertEquals(o.holiday.name, "ANY2", o.holiday.countryId);
        }
        // lunar 3/23 of 2024
        assertEquals(SolarDate.dayOf(2024, 5, 1), list.get(loaderIndex(list, "Birthday of Mazu")).dayIndex);
    }

    private static int loaderIndex(List<HolidayOccurrence> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).holiday.name.equals(name)) {
                return i;
            }
        }
        // A missing name gives -1, and list.get(-1) then throws, failing the test.
        return -1;
    }

    @Test
    public void chosenRegionsChangeTheList() {
        List<String> cn = new ArrayList<String>();
        // Each call stores its region and then builds a fresh activity, so the two lists differ
        // only by region.
        for (HolidayOccurrence o : entries(loader(open("CN", 1), R.id.holidays))) {
            cn.add(o.holiday.name);
        }
        List<String> us = new ArrayList<String>();
        for (HolidayOccurrence o : entries(loader(open("US", 1), R.id.holidays))) {
            us.add(o.holiday.name);
        }

        assertTrue(cn.contains("National Day"));
        assertFalse(cn.contains("Thanksgiving Day"));
        assertTrue(us.contains("Thanksgiving Day"));
        assertFalse(us.contains("National Day"));
    }
}
