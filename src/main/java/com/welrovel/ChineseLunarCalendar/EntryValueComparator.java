/*
 * Orders Map entries by their values in String.compareTo order; a value that is not a String
 * throws ClassCastException.
 */
package com.welrovel.ChineseLunarCalendar;

import java.util.Comparator;
import java.util.Map;

final class EntryValueComparator implements Comparator {
	public final int compare(Object o1, Object o2) {
		return ((String)((Map.Entry)o1).getValue()).compareTo((String)((Map.Entry)o2).getValue());
	}
}
