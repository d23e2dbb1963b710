/*
 * Represents one listed occurrence of a holiday. resolveDay picks the first rule whose year range
 * covers the year and stores that rule's day number in dayIndex. rebuild may later overwrite
 * dayIndex with -1, and the comparators sort on it.
 */
package com.welrovel.ChineseLunarCalendar;

public final class HolidayOccurrence {
    public int dayIndex;
    private boolean fromPreviousYear;
    public HolidayEntry holiday;

    public HolidayOccurrence(HolidayEntry holiday, boolean fromPreviousYear) {
        this.holiday = holiday;
        this.fromPreviousYear = fromPreviousYear;
    }

    public final void resolveDay(short year) {
        // the extra occurrence is computed from the previous year's rules
        if (this.fromPreviousYear) {
            year = (short) (year - 1);
        }
        HolidayEntry holiday = this.holiday;
        // Stays Integer.MAX_VALUE when no rule covers the year. rebuild's restricted pass then
        // marks such an occurrence -1.
        int day = Integer.MAX_VALUE;
        int nRules = holiday.rules.size();
        int index = 0;
        while (true) {
            if (index >= nRules) {
                break;
            }
            HolidayRule rule = (HolidayRule) holiday.rules.get(index);
            // Bounds of 0 or less are open. With one rule ending 1999 and one starting 2000, year
            // 2005 skips the first and uses the second.
            if (rule.endYear > 0 && year > rule.endYear) {
                index++;
            } else if (rule.startYear <= 0 || year >= rule.startYear) {
                day = rule.computeDay(year);
                break;
            } else {
                index++;
            }
        }
        this.dayIndex = day;
    }
}
