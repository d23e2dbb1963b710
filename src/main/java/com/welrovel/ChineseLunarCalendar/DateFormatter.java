/*
 * Turns a year, 1-based month and day into display text.
 */
package com.welrovel.ChineseLunarCalendar;

interface DateFormatter {

	String formatDate(int y, int m, int d);

}
