/*
 * Resolves named holidays for chosen years and compares each one with a day number from SolarDate.
 * Each lookup first rebuilds the rule set's entries for that year, so the checks depend only on
 * the regions and the rules loaded once at the start.
 */
package com.welrovel.ChineseLunarCalendar;

import static org.junit.Assert.assertEquals;

import app.defaults.SolarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every rule type of assets/holidays.xml resolves to the day the holiday really falls on.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayRulesTest {
    /**
     * One instance serves every check, and each lookup recomputes its entries for the year asked.
     */
    private final HolidayRules rules = new HolidayRules(false, null);

    /** The day of the named holiday in that year, -1 when it falls outside the year. */
    private int day(int year, String name) {
        // The scan returns the first entry with the name and a day inside the year. An entry of -1
        // is passed over in favour of a later rule with the same name.
        rules.setYear((short) year, 2, true);
        for (HolidayOccurrence o : rules.entries) {
            if (o.holiday.name.equals(name) && o.dayIndex != -1) {
                return o.dayIndex;
            }
        }
        return -1;
    }

    private void check(String name, int y, int m, int d) {
        // Both sides are SolarDate day numbers, so no conversion is needed. The name and year form
        // the failure message.
        assertEquals(name + " " + y, SolarDate.dayOf(y, m, d), day(y, name));
    }

    @Test
    public void eachRuleTypeGivesTheRightDay() {
        // The regions are set first, and then the rules are read through the Robolectric
        // application's AssetManager.
        rules.setRegions("ANY;US;CA;HK;GR", true);
        rules.load(RuntimeEnvironment.getApplication().getAssets());

        // builtin Easter, western and orthodox, with and without an offset
        check("Easter Sunday", 2024, 3, 31);
        // Good Friday is two days before Easter, so Mar 31 2024 gives Mar 29.
        check("Good Friday", 2024, 3, 29);
        check("Easter Monday", 2025, 4, 21);
        check("Orthodox Easter Sunday", 2024, 5, 5);
        // Clean Monday is 48 days before Orthodox Easter, so May 5 2024 gives Mar 18.
        check("Clean Monday", 2024, 3, 18);
        check("Orthodox Easter Sunday", 2025, 4, 20);
        // NthDOW, also on Sundays (dow 0)
        check("Thanksgiving Day", 2024, 11, 28);
        check("Mother's Day", 2024, 5, 12);
        check("Martin Luther King Jr. Day", 2023, 1, 16);
        // LastDOW
        check("Memorial Day", 2024, 5, 27);
        check("Memorial Day", 2021, 5, 31);
        // DOWOnOrAfter: the Tuesday after the first Monday of November
        check("Election Day", 2024, 11, 5);
        check("Election Day", 2022, 11, 8);
        // DOWOnOrBefore, including the anchor day itself
        check("Victoria Day", 2024, 5, 20);
        check("Victoria Day", 2021, 5, 24);
        // exact and exact_lunar
        check("Independence Day", 2024, 7, 4);
        check("Spring Festival", 2024, 2, 10);
        check("Mid-Autumn Festival", 2023, 9, 29);
        // lunar leap months: 2023's leap second month and 2025's leap sixth month
        check("Leap month begins", 2023, 3, 22);
        check("Leap month begins", 2025, 7, 25);
        // 2024 has no leap month, so no entry of that name gets a day in the year.
        assertEquals(-1, day(2024, "Leap month begins"));
        // month 12 of the lunar year before, falling in January; day 30 = the 29th of a short month
        check("Laba Festival", 2024, 1, 18);
        // The eve falls on the day before the Spring Festival, so Feb 10 2024 gives Feb 9.
        check("Chinese New Year's Eve", 2024, 2, 9);
        check("Chinese New Year's Eve", 2025, 1, 28);
        // startYear/endYear: the first rule whose years hold the year wins
        check("Veterans Day", 1975, 10, 27);
        check("Veterans Day", 2024, 11, 11);
        check("Thanksgiving Day", 1940, 11, 21);
        check("Thanksgiving Day", 1935, 11, 28);
        // No Juneteenth rule covers 2020, so the lookup gives -1.
        assertEquals(-1, day(2020, "Juneteenth"));
        check("Juneteenth", 2021, 6, 19);
    }
}
