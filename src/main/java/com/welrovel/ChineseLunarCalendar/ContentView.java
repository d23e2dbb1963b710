/*
 * Base view that sizes itself from the content size its subclass reports. Each constructor calls
 * the subclass's initAttributes. onMeasure adds padding to the reported width and height and
 * resolves the result against the parent's measure specs.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class ContentView extends View {

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initAttributes runs inside this superclass constructor, before the subclass's own field
		// initializers, so a subclass field with an initializer would be reset after being set
		// here.
		initAttributes(context, attrs);
	}

	public ContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	protected abstract int getContentWidth();
	protected abstract int getContentHeight();
	protected abstract void initAttributes(Context context, AttributeSet attrs);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int contentWidth = 0, preferredWidth = 0, widthSize = 0;
	    int contentHeight = 0, preferredHeight = 0, heightSize = 0;

	    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	    widthSize = MeasureSpec.getSize(widthMeasureSpec);

	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	    heightSize = MeasureSpec.getSize(heightMeasureSpec);

	    // With an EXACTLY spec the given size is used as is. Otherwise the content size plus
	    // padding is used, raised to the suggested minimum, and capped at the given size under
	    // AT_MOST. For example, content 100 with padding 10 and 10 under AT_MOST 80 gives 80;
	    // under UNSPECIFIED it gives 120.
	    if(widthMode != MeasureSpec.EXACTLY) {
		    contentWidth = getContentWidth();
		    preferredWidth = contentWidth + getPaddingLeft() + getPaddingRight();
		    if(preferredWidth < getSuggestedMinimumWidth()) preferredWidth = getSuggestedMinimumWidth();
		    if ((widthMode == MeasureSpec.AT_MOST) && (widthSize <= preferredWidth)) {       
		    	preferredWidth = widthSize;
		    }
	    } else {
	    	preferredWidth = widthSize;
	    }

	    // Height follows the same rules as width.
	    if(heightMode != MeasureSpec.EXACTLY) {
		    contentHeight = getContentHeight();
		    preferredHeight = contentHeight + getPaddingTop() + getPaddingBottom();
		    if(preferredHeight < getSuggestedMinimumHeight()) preferredHeight = getSuggestedMinimumHeight();
		    if ((heightMode == MeasureSpec.AT_MOST) && (heightSize <= preferredHeight)) {       
		    	preferredHeight = heightSize;
		    }
	    } else {
	    	preferredHeight = heightSize;
	    }

	    setMeasuredDimension(preferredWidth, preferredHeight);
	}
}
