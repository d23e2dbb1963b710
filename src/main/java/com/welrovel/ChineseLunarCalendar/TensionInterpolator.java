/*
 * Animation interpolator that overshoots past the end by an amount set by tension, then settles
 * back at 1.
 */
package com.welrovel.ChineseLunarCalendar;

import android.view.animation.Interpolator;

final class TensionInterpolator implements Interpolator {
	private float tension;

	public TensionInterpolator() {
		tension = 1.3F;
	}

	public final void disableOvershoot() {
		tension = 0.0F;
	}

	/**
	 * Spreads the default tension over the duration: time 13 gives 0.1, while zero or a negative
	 * time keeps 1.3.
	 */
	public final void setOvershootForDuration(int time) {
		if(time > 0)
			tension = 1.3F / (float)time;
		else
			tension = 1.3F;
	}

	// overshoot curve: t*t*((tension + 1)*t + tension) + 1 with t = f - 1
	public final float getInterpolation(float f) {
		f = f - 1.0F;
		// At f = 1 the result is exactly 1. With tension 0 it reduces to the cubic t*t*t + 1,
		// which does not overshoot.
		return (f * f * (((1.0F + tension) * f) + tension) + 1.0F);
	}
}
