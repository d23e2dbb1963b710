/*
 * Lazily creates one shared ContactManager by loading the ContactManager_v5 subclass by name, so
 * that subclass is only loaded on API level 5 or later. Subclasses supply the content resolver and
 * the date entries.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.ContentResolver;
import android.os.Build;

public abstract class ContactManager {
	protected ContentResolver contentResolver;
	private static ContactManager instance = null;

	public abstract void setContentResolver(ContentResolver contentResolver);
	public abstract DateEntry[] getEntries();

	public static ContactManager getInstance() {
		if(instance == null) {
			// the implementation needs API level 5 or later
			if(Integer.parseInt(Build.VERSION.SDK) < 5) return null;
			try {
				// If loading or construction throws, instance stays null, so this call returns
				// null and a later call tries again.
				instance = Class.forName("com.welrovel.ChineseLunarCalendar.ContactManager_v5").asSubclass(ContactManager.class).newInstance();
			} catch(Exception e) {}
		}
    	return instance;
    }
}
