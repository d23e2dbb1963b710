/*
 * Builds the activity's license checker on a background thread, then starts the check on the main
 * thread with a LicenseCallback. doInBackground stores the activity in a field and the checker in
 * the activity's licenseChecker. onPostExecute then reads both, so it depends on that state.
 */
package com.welrovel.ChineseLunarCalendar;

import android.os.AsyncTask;
import android.provider.Settings;

import com.android.vending.licensing.g;
import com.android.vending.licensing.n;

public final class LicenseCheckTask extends AsyncTask {
	private BaseCalendarActivity activity;

    protected LicenseCheckTask() {
    }

    protected final Object doInBackground(Object[] objects) {
    	// Callers must pass a BaseCalendarActivity[] whose first element is the activity; any
    	// other array type throws ClassCastException.
    	activity = ((BaseCalendarActivity[])objects)[0];
	    String serialNumber = Settings.Secure.getString(activity.getContentResolver(), "android_id");
	    // When the device id is unavailable, a fixed fallback string is used, so a non-null value
	    // is always passed on with the package name and key data.
	    if(serialNumber == null) serialNumber = "jd";
		activity.licenseChecker = new g(activity, new n(((BaseCalendarActivity[])objects)[0], new SaltedObfuscator(LicenseHelper.keyData, activity.getPackageName(), serialNumber)), "MIIBIjANBgkqhkiG9w0GLNODSSNHEY5ECYGVPaYAMLNIclmtZUvfTEiODqEMqBExvN1gQWCLxduxmMKSk9VTvKDqujUkSs3w27J34R4NdJnLOg5chvIBCLsQF8LpGf6XNFf/Xl0c2hmYiet7RPPJn57yTlu5O/uesRgpA33CkNUWstbfFJ2Li5PFI0pSjRaQq3wTeBezTbqRT3PTD3M4lrrsN6K+B5r4STUNZZaTjcdxAF91Fiql6/RR+Xi+YdH0tQhaq9pALmso49c4QzLtrkBDVEJrK7qxGa5i9LCDmm8X0nYaqaMEMwenVlyumNtEwIXwmmgtDH6P0pzRXlZtT686PJ0IEpkzS/V4cX3c8aPdNqREcffhmXkPPoS65M8G1cONNOTD");
		return activity.licenseChecker;
    }

    protected final void onPostExecute(Object obj) {
		// The check is not started if the activity began finishing while the checker was being
		// built.
		if( ! activity.isFinishing())
			activity.licenseChecker.a(new LicenseCallback(activity));
    }
}
