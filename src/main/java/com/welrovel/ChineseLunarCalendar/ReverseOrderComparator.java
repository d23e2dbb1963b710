/*
 * Reverses EntryOrderComparator for descending lists while still keeping occurrences marked -1
 * last.
 */
package com.welrovel.ChineseLunarCalendar;

import java.util.Comparator;

final class ReverseOrderComparator implements Comparator {
    ReverseOrderComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object o1, Object o2) {
        HolidayOccurrence e1 = (HolidayOccurrence) o1;
        HolidayOccurrence e2 = (HolidayOccurrence) o2;
        int dayIndex1 = e1.dayIndex;
        int dayIndex2 = e2.dayIndex;
        // Entries marked -1 are handled before the swap, because passing e2, e1 to sortOrder alone
        // would move them first.
        return dayIndex1 == -1 ? dayIndex2 == -1 ? 0 : 1 : dayIndex2 == -1 ? -1 : HolidayRules.sortOrder.compare(e2, e1);
    }
}
