package com.welrovel.ChineseLunarCalendar;

/**
 * Selection state by position; count gives how many positions there are.
 */
public interface Selectable {
	
	boolean isSelected(int position);

	int count();
}
