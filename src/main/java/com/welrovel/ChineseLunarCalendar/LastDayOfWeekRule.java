/*
 * Computes the day number of the last given weekday in a solar month of a year, with the month and
 * weekday read from XML.
 */
package com.welrovel.ChineseLunarCalendar;

import app.defaults.SolarDate;

import org.xmlpull.v1.XmlPullParser;

public final class LastDayOfWeekRule extends HolidayRule {
    private byte dayOfWeek;
    private byte month;

    @Override // com.welrovel.ChineseLunarCalendar.HolidayRule
    public final int computeDay(short year) {
        byte mon = this.month;
        byte dow = this.dayOfWeek;
        byte lastDay = SolarDate.daysInMonth(year, mon);
        // Steps back from the month's last day by that day's weekday minus dow, then subtracts a
        // week when the result overshoots. A 31-day month ending on weekday 2 with dow 5 gives 31
        // - (2 - 5) = 34, so day 27 is used.
        int day = lastDay - ((SolarDate.dayOf(year, mon, lastDay) + 1) % 7 - dow);
        return SolarDate.dayOf(year, mon, day > lastDay ? day - 7 : day);
    }

    @Override // com.welrovel.ChineseLunarCalendar.HolidayRule
    public final boolean parse(XmlPullParser xpp) {
        String monStr = xpp.getAttributeValue(null, "month");
        String dowStr = xpp.getAttributeValue(null, "dow");
        if (monStr == null || dowStr == null || monStr.length() == 0 || dowStr.length() == 0) {
            return false;
        }
        this.month = Byte.parseByte(monStr);
        this.dayOfWeek = Byte.parseByte(dowStr);
        return super.parse(xpp);
    }
}
