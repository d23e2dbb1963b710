/*
 * The position of each attribute id within its array is the index its value is read back at from a
 * TypedArray, so reordering an array changes every index read from it.
 */
package com.welrovel.ChineseLunarCalendar;

/**
 * Contains <code>styleable</code> attribute id arrays.
 */
public final class StyleableAttrs {

	public static final int[] attrsPair = {
	    R.attr.pairFirst, R.attr.pairSecond
	};
	
	public static final int[] attrsTriple = {
	    R.attr.items, R.attr.textColor, R.attr.textSize
	};
	
	public static final int[] attrsSingle = {
		R.attr.sortState
	};
	
	public static final int[] attrsWeekdays = {
	    R.attr.value, R.attr.minValue, R.attr.maxValue, R.attr.items,
	    R.attr.textColor, R.attr.textSize, R.attr.vertical
	};
	
}
