/*
 * Formats dates from a resource format string that takes the year, a month name and the day in
 * that order; m is 1-based.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.res.Resources;

final class TemplateDateFormatter implements DateFormatter {
	
	private String template;
	private String[] monthNames;
	
	public TemplateDateFormatter(Resources res, int templateFmtKey, int arrMonthKey) {
		this.template = res.getString( templateFmtKey );
		this.monthNames = res.getStringArray(arrMonthKey);
		// A month array that is missing, not exactly 12 long or starting with null is replaced by
		// the numbers 1 to 12.
		if (this.monthNames == null || this.monthNames.length != 12 || this.monthNames[0] == null) {
			this.monthNames = new String[12];
			for (int i = 0; i < 12; i++) {
				this.monthNames[i] = Integer.toString(1 + i);
			}
		}
	}

	@Override
	public final String formatDate(int y, int m, int d) {
		return String.format(template, y, monthNames[m-1], d);
	}
	
}
