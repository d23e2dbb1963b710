/*
 * Checks the dialogs that the activity shows for the licence answers. The checker g shown here
 * always calls callback.a() from a(k), so every fresh activity ends with the refusal dialog. The
 * error path is driven by calling LicenseCallback's a(int) directly.
 */
package com.welrovel.ChineseLunarCalendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

	private CalendarActivity activity;

	@Before
	public void start() {
		// Runs the check's background part in place; its answer arrives through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The override comes before building, so the check started during setup already runs in
		// place. Each test gets a new activity.
		activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void refusalShowsNotLicensedDialogWhoseButtonFinishes() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.lic_body_bad), shadowOf(dialog).getMessage().toString());
		// The dialog is not cancelable, so the back key or an outside tap cannot dismiss it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(activity.licensed);
		assertFalse(activity.isFinishing());

		// The button's click handling goes through the main looper, so the looper is idled before
		// isFinishing is read.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void errorCodeShowsErrorDialogWithThatCode() {
		// 291 is an arbitrary code. The second check confirms that the number really reaches the
		// text, not only that it matches the format.
		new LicenseCallback(activity).a(291);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(String.format(activity.getString(R.string.lic_body_error), 291),
				shadowOf(dialog).getMessage().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("291"));
	}
}
