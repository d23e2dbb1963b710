package com.welrovel.ChineseLunarCalendar;

import android.view.View;

/**
 * Cancels the dialog it was built with on any click.
 */
final class CancelClickListener2 implements View.OnClickListener {
    private AboutDialog dialog;

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.dialog.cancel();
    }

    CancelClickListener2(AboutDialog aboutDialog) {
        this.dialog = aboutDialog;
    }
}
