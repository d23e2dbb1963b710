/*
 * Computes the day number of the first given weekday falling on or after a fixed solar month and
 * day. parse reads the month, day and weekday from XML attributes, and computeDay uses them for
 * any year.
 */
package com.welrovel.ChineseLunarCalendar;

import app.defaults.SolarDate;

import org.xmlpull.v1.XmlPullParser;

public class DayOfWeekOnOrAfterRule extends HolidayRule {
    /**
     * Package-private so that DayOfWeekOnOrBeforeRule reuses the same parsed month, day and
     * weekday.
     */
    byte day;
    byte dayOfWeek;
    byte month;

    @Override // com.welrovel.ChineseLunarCalendar.HolidayRule
    public int computeDay(short year) {
        byte mon = this.month;
        byte dayOfMonth = this.day;
        // (dayOf + 1) % 7 is the anchor date's weekday in the numbering dow uses. A negative gap
        // wraps forward: anchor weekday 5 and dow 1 give -4 + 7 = 3 days later. Equal weekdays
        // give the anchor itself.
        int offset = this.dayOfWeek - (SolarDate.dayOf(year, mon, dayOfMonth) + 1) % 7;
        if (offset < 0) {
            offset += 7;
        }
        return SolarDate.dayOf(year, mon, dayOfMonth) + offset;
    }

    @Override // com.welrovel.ChineseLunarCalendar.HolidayRule
    public final boolean parse(XmlPullParser xpp) {
        String monStr = xpp.getAttributeValue(null, "month");
        String dayStr = xpp.getAttributeValue(null, "day");
        String dowStr = xpp.getAttributeValue(null, "dow");
        if (monStr == null || dayStr == null || dowStr == null || monStr.length() == 0 || dayStr.length() == 0 || dowStr.length() == 0) {
            return false;
        }
        this.month = Byte.parseByte(monStr);
        this.day = Byte.parseByte(dayStr);
        this.dayOfWeek = Byte.parseByte(dowStr);
        return super.parse(xpp);
    }
}
