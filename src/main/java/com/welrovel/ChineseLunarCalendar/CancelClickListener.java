/*
 * Click handler that cancels the GotoDateDialog it was built with; the dialog wires it to its
 * cancel button.
 */
package com.welrovel.ChineseLunarCalendar;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private GotoDateDialog dialog;

	CancelClickListener(GotoDateDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		dialog.cancel();
	}
}
