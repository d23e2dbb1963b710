package com.welrovel.ChineseLunarCalendar;

/**
 * Contains <code>styleable</code> attribute id arrays.
 */
public final class StyleableAttrs {

	/**
	 * A TypedArray index equals the position in these arrays, so the order must stay fixed.
	 * attrsTriple repeats positions 3 to 5 of attrsWeekdays.
	 */
	public static final int[] attrsPair = {
	    2130771975, 2130771976
	};
	
	public static final int[] attrsTriple = {
	    2130771971, 2130771972, 2130771973
	};
	
	public static final int[] attrsSingle = {
		2130771977
	};
	
	public static final int[] attrsWeekdays = {
	    2130771968, 2130771969, 2130771970, 2130771971,
	    2130771972, 2130771973, 2130771974
	};
	
}
