package com.welrovel.ChineseLunarCalendar;

public interface ItemLabelProvider {

	/**
	 * Returns the display text for the item with this value.
	 */
	public String labelFor(int value);
	
}
