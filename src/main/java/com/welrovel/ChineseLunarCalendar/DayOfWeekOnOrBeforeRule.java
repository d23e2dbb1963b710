/*
 * Mirrors DayOfWeekOnOrAfterRule but picks the given weekday on or before the anchor date, reusing
 * its parsed fields and its parse method.
 */
package com.welrovel.ChineseLunarCalendar;

import app.defaults.SolarDate;

public final class DayOfWeekOnOrBeforeRule extends DayOfWeekOnOrAfterRule {
    @Override // com.welrovel.ChineseLunarCalendar.DayOfWeekOnOrAfterRule, com.welrovel.ChineseLunarCalendar.HolidayRule
    public final int computeDay(short year) {
        byte mon = this.month;
        byte dayOfMonth = this.day;
        int offset = this.dayOfWeek - (SolarDate.dayOf(year, mon, dayOfMonth) + 1) % 7;
        // A positive gap moves back a week: anchor weekday 1 and dow 5 give 4 - 7 = -3, so the
        // result is three days earlier.
        if (offset > 0) {
            offset -= 7;
        }
        return SolarDate.dayOf(year, mon, dayOfMonth) + offset;
    }
}
