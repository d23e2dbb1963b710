package com.welrovel.ChineseLunarCalendar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Reads the contacts' birthdays and anniversaries through ContactsContract (API level 5).
 */
public final class ContactManager_v5 extends ContactManager {

	@Override
	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	@Override
	public DateEntry[] getEntries() {
		ArrayList<DateEntry> entries = new ArrayList<DateEntry>();
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.DISPLAY_NAME, Event.START_DATE },
				ContactsContract.Data.MIMETYPE + "=? AND " + Event.TYPE + " IN (?,?)",
				new String[] { Event.CONTENT_ITEM_TYPE, String.valueOf(Event.TYPE_BIRTHDAY),
						String.valueOf(Event.TYPE_ANNIVERSARY) }, null);
		if (cursor != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			try {
				while (cursor.moveToNext()) {
					GregorianCalendar calendar = new GregorianCalendar();
					try {
						calendar.setTime(format.parse(cursor.getString(1)));
					} catch (ParseException e) {
						// A date without a year ("--MM-dd") has no lunar date, so it is left out.
						continue;
					}
					entries.add(new DateEntry(cursor.getString(0), calendar));
				}
			} finally {
				cursor.close();
			}
		}
		return entries.toArray(new DateEntry[entries.size()]);
	}
}
