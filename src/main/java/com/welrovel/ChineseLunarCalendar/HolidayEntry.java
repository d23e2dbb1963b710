/*
 * Collects all parsed rules and the best-matching localized name for one holiday id, together with
 * the country the holiday is filed under.
 */
package com.welrovel.ChineseLunarCalendar;

import java.util.ArrayList;

public final class HolidayEntry {
    public String countryId;
    public String name;
    /**
     * -2 means no name has been accepted yet. matchLocale scores range from -1 to 3, so the first
     * name with non-empty texts always replaces it.
     */
    public byte priority = -2;
    /**
     * Null until parseEntry adds the first rule. List order decides which rule resolveDay tries
     * first.
     */
    public ArrayList rules;
    public String shortName;

    public HolidayEntry(HolidayRules holidayRules, String countryId) {
        this.countryId = countryId;
    }

    public final boolean hasLeapRule() {
        int nRules = this.rules.size();
        for (int index = 0; index < nRules; index++) {
            if (((HolidayRule) this.rules.get(index)).isLeapMonth()) {
                return true;
            }
        }
        return false;
    }
}
