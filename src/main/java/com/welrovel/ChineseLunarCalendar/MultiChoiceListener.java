/*
 * Mirrors each checkbox toggle of a multi-choice dialog into the preference's checked array, at
 * the clicked item's position.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	private MultiselectDialogPreference preference;

	MultiChoiceListener(MultiselectDialogPreference pref) {
		this.preference = pref;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		preference.checked[which] = isChecked;
	}

}
