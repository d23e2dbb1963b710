/*
 * On click, asks the activity to show its dialog id 4, then dismisses the current AboutDialog so
 * the new dialog takes its place.
 */
package com.welrovel.ChineseLunarCalendar;

import android.app.Activity;
import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {
	
	private AboutDialog dialog;
	private Activity activity;
	
	ShowDialogClickListener(AboutDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.showDialog(4);
		dialog.dismiss();
	}
	
	
}
