/*
 * Cancels the AboutDialog it was built with whenever its view is clicked.
 */
package com.welrovel.ChineseLunarCalendar;

import android.view.View;

final class DialogCancelListener implements View.OnClickListener {
	
	private AboutDialog dialog;
	
	DialogCancelListener(AboutDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.cancel();
	}

}
