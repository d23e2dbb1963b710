/*
 * Maps a fixed month and day from XML to a solar day number for any year. LeapMonthRule reuses the
 * fields and this parse, treating them as a lunar month and day.
 */
package com.welrovel.ChineseLunarCalendar;

import app.defaults.SolarDate;

import org.xmlpull.v1.XmlPullParser;

public class FixedDateRule extends HolidayRule {
    int day;
    int month;

    @Override // com.welrovel.ChineseLunarCalendar.HolidayRule
    public int computeDay(short year) {
        return SolarDate.dayOf(year, this.month, this.day);
    }

    @Override // com.welrovel.ChineseLunarCalendar.HolidayRule
    public boolean parse(XmlPullParser xpp) {
        String monStr = xpp.getAttributeValue(null, "month");
        String dayStr = xpp.getAttributeValue(null, "day");
        // Both attributes must be present and non-empty. Integer.parseInt throws on other text,
        // and the calling parseEntry turns that into a failed load.
        if (monStr != null && dayStr != null && monStr.length() != 0 && dayStr.length() != 0) {
            this.month = Integer.parseInt(monStr);
            this.day = Integer.parseInt(dayStr);
            return super.parse(xpp);
        }
        return false;
    }
}
