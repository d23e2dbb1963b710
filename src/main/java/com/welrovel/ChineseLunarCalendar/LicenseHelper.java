package com.welrovel.ChineseLunarCalendar;

/**
 * Starts the licence check off the UI thread.
 */
final class LicenseHelper {

	/**
	 * Salt of the obfuscator that keeps the licence replies; not a key.
	 */
	static final byte[] keyData = {
		-46, 65, 30, -128, -103, -57, 74, -64, 51, 88,
		-95, -45, 77, -117, -36, -113, -11, 32, -64, 89
	};

	/**
	 * LicenseCheckTask casts the parameter array itself, so it must be a BaseCalendarActivity[].
	 */
	static void startCheck(BaseCalendarActivity activity) {
		new LicenseCheckTask().execute((Object[]) new BaseCalendarActivity[] { activity });
	}
}
