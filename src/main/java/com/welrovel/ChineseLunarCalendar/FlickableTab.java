package com.welrovel.ChineseLunarCalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A strip of page labels that can be flung or tapped; the selected label is the page shown by
 * the FlickableLayout it is set on.
 */
public final class FlickableTab extends Gallery {
	/**
	 * Read by TabLabelAdapter for each label: the size in sp and the colour.
	 */
	public float textSize;
	public int textColor;

	public FlickableTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrsTriple is the label array, the text colour and the text size, in that order.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.attrsTriple);
		textColor = a.getColor(1, 0xffffffff);
		// TextView.setTextSize takes sp, so the pixel size is scaled back.
		textSize = a.getDimension(2, 18) / getResources().getDisplayMetrics().scaledDensity;
		setAdapter(new TabLabelAdapter(this, context, a));
		a.recycle();
	}
}
