/*
 * Computes Easter Sunday plus a day offset for a year. The id attribute, read at parse time,
 * chooses between the Gregorian and the Julian computus.
 */
package com.welrovel.ChineseLunarCalendar;

import app.defaults.SolarDate;

import org.xmlpull.v1.XmlPullParser;

public final class EasterRule extends HolidayRule {
    /**
     * Stays 0 until parse succeeds. 1 selects the Gregorian branch, 2 the Julian branch, and any
     * other value makes computeDay return 0.
     */
    private int easterKind;
    /**
     * Number of days added to Easter. It stays 0 when the attribute is missing or empty.
     */
    private int offset;

    @Override // com.welrovel.ChineseLunarCalendar.HolidayRule
    public final int computeDay(short year) {
        switch (this.easterKind) {
            case 1: {
                // Gregorian computus
                int a = year % 19;
                int b = year / 100;
                int c = year % 100;
                int d = b / 4;
                int e = b % 4;
                int h = (b + a * 19 - d - (b - (b + 8) / 25 + 1) / 3 + 15) % 30;
                int l = (c / 4 * 2 + (e * 2 + 32) - h - c % 4) % 7;
                int m = (a + h * 11 + l * 22) / 451;
                // Month and day both come from one value. For 2024, h = 4, l = 5 and m = 0 give
                // 123, so month = 123 / 31 = 3 and day = 123 % 31 + 1 = 31.
                return SolarDate.dayOf(year, (h + l - m * 7 + 114) / 31, (h + l - m * 7 + 114) % 31 + 1) + this.offset;
            }
            case 2: {
                // Julian computus, converted to a Julian day number
                int a = year % 4;
                int b = year % 7;
                int c = (year % 19 * 19 + 15) % 30;
                int d = (a * 2 + b * 4 - c + 34) % 7;
                int month = (c + d + 114) / 31;
                int day = (d + c + 114) % 31 + 1;
                // For 2024, c = 25 and d = 6 give Julian April 22. The conversion then uses a2 = 0
                // and y2 = 6824.
                int a2 = (14 - month) / 12;
                int y2 = year + 4800 - a2;
                return day + ((month + a2 * 12 - 3) * 153 + 2) / 5 + y2 * 365 + y2 / 4 - 32083 + this.offset;
            }
            default:
                return 0;
        }
    }

    @Override // com.welrovel.ChineseLunarCalendar.HolidayRule
    public final boolean parse(XmlPullParser xpp) {
        String id = xpp.getAttributeValue(null, "id");
        // The offset is parsed before the id is checked, so a non-numeric offset throws even for
        // an unsupported id.
        String offsetStr = xpp.getAttributeValue(null, "offset");
        if (id == null) {
            return false;
        }
        if (offsetStr != null && !offsetStr.equals("")) {
            this.offset = Integer.parseInt(offsetStr);
        }
        if (id.equals("westerneastersunday")) {
            this.easterKind = 1;
        } else if (!id.equals("orthodoxeastersunday")) {
            return false;
        } else {
            this.easterKind = 2;
        }
        return super.parse(xpp);
    }
}
