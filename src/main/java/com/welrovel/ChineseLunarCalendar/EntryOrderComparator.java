/*
 * Orders holiday occurrences for display. Occurrences marked -1 go last. The rest are ordered by
 * short name, full name or day, according to the static HolidayRules.sortMode.
 */
package com.welrovel.ChineseLunarCalendar;

import java.util.Comparator;

final class EntryOrderComparator implements Comparator {
    EntryOrderComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object o1, Object o2) {
        int result;
        HolidayOccurrence e1 = (HolidayOccurrence) o1;
        HolidayOccurrence e2 = (HolidayOccurrence) o2;
        int dayIndex1 = e1.dayIndex;
        int dayIndex2 = e2.dayIndex;
        // rebuild uses -1 to mark an occurrence that falls outside the requested year. Such
        // entries compare equal to each other and sort after every dated entry.
        if (dayIndex1 == -1) {
            result = dayIndex2 == -1 ? 0 : 1;
        } else if (dayIndex2 == -1) {
            result = -1;
        } else {
            // sortMode is static, so the mode set by the latest sortEntries or setYear call
            // applies to the sorts of every instance.
            switch (HolidayRules.sortMode) {
                case 0:
                    result = e1.holiday.shortName.compareTo(e2.holiday.shortName);
                    if (result == 0) {
                        result = e1.dayIndex - e2.dayIndex;
                        break;
                    }
                    break;
                case 1:
                    result = e1.holiday.name.compareTo(e2.holiday.name);
                    if (result == 0) {
                        result = e1.dayIndex - e2.dayIndex;
                        break;
                    }
                    break;
                // Any mode other than 0 or 1 sorts by day first. Holidays on the same day fall
                // back to their full names.
                default:
                    int result2 = e1.dayIndex - e2.dayIndex;
                    result = result2 != 0 ? result2 : e1.holiday.name.compareTo(e2.holiday.name);
                    break;
            }
        }
        return result;
    }
}
