/*
 * Boots the real activity under Robolectric on a phone-sized screen and finds the pager view by
 * walking the window's views. It then prints the pager's title and detail texts and every dialog
 * still open, and renders the window into a PNG. The executor override and the looper idle must
 * both run before anything is read, so that the licence answer and its dialog are already in
 * place.
 */
package com.welrovel.ChineseLunarCalendar;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: Robolectric hosts CalendarActivity, this prints its texts and dialogs and writes a
 * picture of its window to target/calendar.png. Not a test (the name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a phone-sized screen, so the footer below the month has room
@Config(qualifiers = "w360dp-h740dp")
public final class LaunchCalendar {

	@Test
	public void start() throws Exception {
		// The licence check's background part runs in place, so its answer is in when the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() takes the activity through create, start, resume and visible. Idling the main
		// looper then delivers the messages queued along the way, the licence answer among them.
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();

		// The decor view is the root of the activity's window. Dialogs have windows of their own,
		// so they are printed but do not appear in the picture.
		View window = activity.getWindow().getDecorView();
		LunarPagerView pager = findPager(window);
		System.out.println("Title:  " + pager.titleView.getText());
		System.out.println("Detail: " + pager.detailView.getText());
		// Only dialogs that are still open are printed, and AlertDialogs print their message as
		// well.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("Dialog: " + shadowOf(dialog).getTitle()
						+ (dialog instanceof AlertDialog ? " / " + shadowOf((AlertDialog) dialog).getMessage() : ""));
			}
		}

		// The bitmap takes the window's laid-out size, which setup() has produced. Drawing real
		// pixels relies on the NATIVE graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist.
		// The stream is closed even if compressing fails, and PNG is lossless, so the quality of
		// 100 has no effect.
		try (OutputStream out = new FileOutputStream("target/calendar.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window: target/calendar.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/**
	 * Searches depth first and returns the first pager in child order, or null if there is none.
	 */
	private static LunarPagerView findPager(View view) {
		if (view instanceof LunarPagerView)
			return (LunarPagerView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				LunarPagerView pager = findPager(((ViewGroup) view).getChildAt(i));
				if (pager != null)
					return pager;
			}
		}
		return null;
	}
}
