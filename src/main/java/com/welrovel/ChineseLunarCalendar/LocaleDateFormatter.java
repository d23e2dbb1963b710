/*
 * Formats dates with the platform DateFormat of one style and locale, reusing one
 * GregorianCalendar; m is 1-based and shifted to the calendar's 0-based month.
 */
package com.welrovel.ChineseLunarCalendar;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

final class LocaleDateFormatter implements DateFormatter {
	
	private DateFormat dateFormat;
	private GregorianCalendar calendar;
	
	public LocaleDateFormatter(int style, Locale l) {
		this.dateFormat = DateFormat.getDateInstance(style, l);
		this.calendar = new GregorianCalendar();
	}
	
	@Override
	public final String formatDate(int y, int m, int d) {
		calendar.set(y, m-1, d);
		return dateFormat.format(calendar.getTime());
	}
	
}
