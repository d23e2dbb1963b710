/*
 * Orders occurrences by ascending day number for findIndex's search. Ties on the same day are
 * broken by region and then by name.
 */
package com.welrovel.ChineseLunarCalendar;

import java.util.Comparator;

final class PriorityOrderComparator implements Comparator {
    PriorityOrderComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object o1, Object o2) {
        int result;
        HolidayOccurrence e1 = (HolidayOccurrence) o1;
        HolidayOccurrence e2 = (HolidayOccurrence) o2;
        int dayIndex1 = e1.dayIndex;
        int dayIndex2 = e2.dayIndex;
        result = dayIndex1 - dayIndex2;
        if (result == 0) {
            // On the same day, entries filed under a country id starting with ANY go after
            // country-specific ones; for example, a local holiday sorts before an ANY2 one. After
            // that, full names decide.
            boolean e1all = e1.holiday.countryId.startsWith("ANY");
            boolean e2all = e2.holiday.countryId.startsWith("ANY");
            if (e1all && !e2all) {
                result = 1;
            } else if (!e1all && e2all) {
                result = -1;
            } else {
                result = e1.holiday.name.compareTo(e2.holiday.name);
            }
        }
        return result;
    }
}
