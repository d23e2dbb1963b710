/*
 * Base for holiday rules. Each subclass reads its own XML attributes, then calls parse here for
 * the optional startYear and endYear range that resolveDay checks before calling computeDay.
 */
package com.welrovel.ChineseLunarCalendar;

import org.xmlpull.v1.XmlPullParser;

public abstract class HolidayRule {
    /**
     * 0 when the attribute is absent, which resolveDay treats as no bound.
     */
    int endYear;
    int startYear;

    public abstract int computeDay(short year);

    public boolean isLeapMonth() {
        return false;
    }

    public boolean parse(XmlPullParser xpp) {
        boolean ok = true;
        String start = xpp.getAttributeValue(null, "startYear");
        String end = xpp.getAttributeValue(null, "endYear");
        if (!(start == null || start.length() == 0)) {
            this.startYear = Integer.parseInt(start);
        }
        if (!(end == null || end.length() == 0)) {
            this.endYear = Integer.parseInt(end);
        }
        // Always true when reached; malformed numbers throw instead of returning false.
        return ok;
    }
}
