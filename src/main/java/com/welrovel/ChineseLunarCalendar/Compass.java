package com.welrovel.ChineseLunarCalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compass face whose needle points angle degrees round from north. -1 draws the face alone.
 */
public final class Compass extends View {
	float angle = -1;
	private RectF rect = new RectF();

	public Compass(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		RotatedDrawer.drawCompass(canvas, 0, angle, rect);
	}
}
