package com.welrovel.ChineseLunarCalendar;

public interface ItemLabelProvider {

	/**
	 * Returns the display text for the item at index.
	 */
	public String labelFor(int index);
	
}
