/*
 * On click, opens the icon legend dialog, which the activity's onCreateDialog builds for the
 * tbl_icon_d id.
 */
package com.welrovel.ChineseLunarCalendar;

import android.view.View;

final class DescIconClickListener implements View.OnClickListener {
	
	private BaseCalendarActivity activity;

	DescIconClickListener(BaseCalendarActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.showDialog(R.id.tbl_icon_d);
	}
	
}
