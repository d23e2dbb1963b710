package com.welrovel.ChineseLunarCalendar;

/**
 * Starts the licence check off the UI thread.
 */
final class LicenseHelper {

	/**
	 * Salt of the obfuscator that keeps the licence replies; not a key.
	 */
	static final byte[] keyData = {
		-89, 96, -24, 126, 115, -47, 0, -97, -103, 109,
		29, 82, 32, -112, 92, 95, -58, 48, -61, -53
	};

	/**
	 * LicenseCheckTask casts the parameter array itself, so it must be a BaseCalendarActivity[].
	 */
	static void startCheck(BaseCalendarActivity activity) {
		new LicenseCheckTask().execute((Object[]) new BaseCalendarActivity[] { activity });
	}
}
