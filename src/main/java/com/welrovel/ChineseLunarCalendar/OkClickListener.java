/*
 * Click handler for the dialog's OK button: sends the selected date's day number to the dialog's
 * listener, then dismisses the dialog.
 */
package com.welrovel.ChineseLunarCalendar;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
	private GotoDateDialog dialog;

	OkClickListener(GotoDateDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		dialog.listener.goToDay(dialog.selectedDate.dayNumber);
		dialog.dismiss();
	}
}
