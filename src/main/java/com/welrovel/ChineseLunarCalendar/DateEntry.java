/*
 * Pairs a name with a SolarDate taken from the year, month and day of a GregorianCalendar.
 */
package com.welrovel.ChineseLunarCalendar;

import app.defaults.SolarDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DateEntry {
	public SolarDate date;
	public String name;

	public DateEntry(String name, GregorianCalendar calendar) {
		super();
		this.name = name;
		// Calendar months count from 0, so one is added to get months 1 to 12; MONTH 0 becomes 1.
		this.date = new SolarDate((short)calendar.get(Calendar.YEAR), (byte)(calendar.get(Calendar.MONTH) + 1),
				(byte)calendar.get(Calendar.DAY_OF_MONTH));
	}
}
