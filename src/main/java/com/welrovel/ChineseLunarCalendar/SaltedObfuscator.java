package com.welrovel.ChineseLunarCalendar;

/**
 * Obfuscator of the stored licence replies, keyed by the salt, the package name and the device id.
 * The licensing policy in use stores no replies, so nothing more is asked of it.
 */
final class SaltedObfuscator {

	SaltedObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
