/*
 * Finishes the given activity when any button of its dialog is clicked, as in the licence-error
 * dialog.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.DialogInterface;

final class QuitClickListener implements DialogInterface.OnClickListener {
	
	private BaseCalendarActivity activity;
	
	QuitClickListener(BaseCalendarActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
