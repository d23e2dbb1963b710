/*
 * Receives the results of the activity's license check and shows the matching dialog, unless the
 * activity is finishing.
 */
package com.welrovel.ChineseLunarCalendar;

import com.android.vending.licensing.k;

final class LicenseCallback implements k {
    private BaseCalendarActivity activity;

    public LicenseCallback(BaseCalendarActivity activity) {
    	this.activity = activity;
    }

    public final void a() {
		if( ! activity.isFinishing())
			activity.showDialog(-1);
    }

    /**
     * The code is stored in licenseErrorCode before dialog -2 is shown, so it is set by then.
     */
    public final void a(int i) {
		if( ! activity.isFinishing()) {
			String error = "Application Error" + Integer.toString(i);
			activity.licenseErrorCode = i;
			activity.showDialog(-2);
		}
    }
}
