/*
 * Dialog button listener that finishes the BaseCalendarActivity passed at construction, whichever
 * button was pressed.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    private BaseCalendarActivity activity;

    FinishClickListener(BaseCalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
