/*
 * Maps a lunar month and day, taken from the inherited FixedDateRule fields, plus a leap flag to a
 * day number through LunarDate for a given lunar year.
 */
package com.welrovel.ChineseLunarCalendar;

import app.defaults.LunarDate;

import org.xmlpull.v1.XmlPullParser;

public final class LeapMonthRule extends FixedDateRule {
    /**
     * Set only when the leap attribute is exactly "1". The month and day still come from
     * FixedDateRule.parse, which this parse calls.
     */
    private boolean leap;

    @Override // com.welrovel.ChineseLunarCalendar.FixedDateRule, com.welrovel.ChineseLunarCalendar.HolidayRule
    public final int computeDay(short year) {
        int day = this.day;
        // day 30 stands for the last day of the lunar month
        if (this.day == 30) {
            // Uses the length of that exact month with the leap flag included, so a 29-day month
            // yields day 29.
            day = LunarDate.daysInMonth(year, this.month, this.leap);
        }
        return LunarDate.toJulianDay(year, this.month, this.leap, day);
    }

    @Override // com.welrovel.ChineseLunarCalendar.HolidayRule
    public final boolean isLeapMonth() {
        // True for month numbers above 10. rebuild then gives the holiday a second occurrence
        // resolved from the previous year.
        return this.month > 10;
    }

    @Override // com.welrovel.ChineseLunarCalendar.FixedDateRule, com.welrovel.ChineseLunarCalendar.HolidayRule
    public final boolean parse(XmlPullParser xpp) {
        String isLeap = xpp.getAttributeValue(null, "leap");
        if (isLeap != null && isLeap.equals("1")) {
            this.leap = true;
        }
        return super.parse(xpp);
    }
}
