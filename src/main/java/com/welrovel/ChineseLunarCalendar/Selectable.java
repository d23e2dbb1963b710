package com.welrovel.ChineseLunarCalendar;

/**
 * The go-to-date dialog's target: currentDay gives the day number the dialog opens on, and goToDay
 * moves to the chosen one.
 */
public interface Selectable {
	
	boolean goToDay(int julianDay);

	int currentDay();
}
