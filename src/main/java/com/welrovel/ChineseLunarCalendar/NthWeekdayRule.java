/*
 * Holiday rule for the nth given weekday of a month, read from the month, week and dow attributes.
 */
package com.welrovel.ChineseLunarCalendar;

import app.defaults.SolarDate;
import org.xmlpull.v1.XmlPullParser;

public final class NthWeekdayRule extends HolidayRule {
	
	private byte month;
	private int week;
	private byte dayOfWeek;

	@Override
	public final int computeDay(short year) {
		
		byte m = month;
		int n = week;
		// Weekday of the first day of the month.
		int d1 = SolarDate.dayOf(year, m, 1) + 1;
		// dow and dayOfWeek share the scale of (dayOf + 1) mod 7: if day 1 has dow 3 and dayOfWeek
		// is 1, adjustment becomes 5, the first match is day 6, and week 2 gives day 13.
		int dow = d1 % 7;
		
		int adjustment = dayOfWeek - dow;
		if (adjustment < 0)
			adjustment += 7; 
			
		int firstWeek = 1 + adjustment;
		int d2 = firstWeek + (n-1) * 7;
		return SolarDate.dayOf(year, m, d2);
	}

	@Override
	public final boolean parse(XmlPullParser parser) {
		String m = parser.getAttributeValue(null, "month");
		String n = parser.getAttributeValue(null, "week");
		String d = parser.getAttributeValue(null, "dow");
		// A missing or empty attribute rejects the rule; a non-numeric value throws
		// NumberFormatException from the parse calls.
		if (m == null || n == null || d == null ||
			m.length() == 0 || n.length() == 0 || d.length() == 0)
			return false;
		
		month = Byte.parseByte(m);
		week = Integer.parseInt(n);
		dayOfWeek = Byte.parseByte(d);
		return super.parse(parser);
	}
}
