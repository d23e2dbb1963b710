/*
 * Exercises the main calendar pager under Robolectric with legacy graphics. A shadow Canvas
 * records every drawn text and every rect filled with the activity's cell paint while the pager
 * draws into a bitmap. A fake contacts provider supplies one birthday, and AsyncTasks run inline,
 * so the activity's loading ends within setup. Tests start the activity fresh or from a saved
 * Bundle of unit and day index. They then drive it with synthetic touches on a grid of width/7
 * cells below a one-cell header, and check the pager's state, title and detail views, the drawn
 * texts, the dialogs and the activities it starts.
 */
package com.welrovel.ChineseLunarCalendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.TextView;

import app.defaults.LunarDate;
import app.defaults.SolarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CalendarActivityTest.DrawLog.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CalendarActivityTest {

    /** Notes the texts drawn on any canvas, and the rects drawn with one paint. */
    @Implements(Canvas.class)
    public static class DrawLog extends ShadowLegacyCanvas {
        /**
         * Static, so the logs outlive each Canvas instance; draw() clears them before each pass,
         * and otherwise they would carry over between tests.
         */
        static final StringBuilder texts = new StringBuilder();
        static final List<RectF> rects = new ArrayList<RectF>();
        /**
         * Only rects drawn with this exact Paint instance are kept; draw() sets it to the
         * activity's cellFillPaint, so the list holds the filled cells in drawing order.
         */
        static Paint rectPaint;

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            // Each drawn text goes on its own line, so a search with contains finds it whole.
            texts.append(text).append('\n');
        }

        @Implementation
        protected void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            // Only the count characters from index are recorded, the part actually drawn.
            texts.append(text, index, count).append('\n');
        }

        @Implementation
        protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            texts.append(text, start, end).append('\n');
        }

        @Implementation
        protected void drawRect(RectF rect, Paint paint) {
            if (paint == rectPaint) {
                // Copied so later changes to the caller's RectF leave the logged one as drawn.
                rects.add(new RectF(rect));
            }
        }
    }

    /** The contacts: one birthday on the lunar new year of 2000. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with the same single row, whatever the uri, projection or
            // selection, under the columns display_name and data1.
            MatrixCursor cursor = new MatrixCursor(new String[] { "display_name", "data1" });
            cursor.addRow(new Object[] { "Ada", "2000-02-05" });
            return cursor;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<CalendarActivity> controller;
    private CalendarActivity activity;

    @Before
    public void before() {
        // AsyncTasks now run at once on the calling thread, so work the activity hands to them is
        // done before setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the fake under the contacts authority, so the activity's contact queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    private void start(Bundle saved) {
        controller = Robolectric.buildActivity(CalendarActivity.class);
        // With a saved Bundle the activity starts as if restored, taking the unit and day index
        // that at() stores.
        controller = saved == null ? controller.setup() : controller.setup(saved);
        activity = controller.get();
        // Runs work posted during setup before the test looks at the activity.
        shadowOf(getMainLooper()).idle();
    }

    /** Draws the pager and returns the texts drawn. */
    private String draw() {
        DrawLog.texts.setLength(0);
        DrawLog.rects.clear();
        DrawLog.rectPaint = activity.cellFillPaint;
        LunarPagerView pager = activity.pager;
        // The bitmap matches the pager's laid-out size, so drawn positions share the coordinates
        // the touch helpers use.
        pager.draw(new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888)));
        return DrawLog.texts.toString();
    }

    /**
     * Builds a saved state from a unit and the day index of a date; at(11, 2024, 2, 10) restores
     * unit 11 on that day.
     */
    private static Bundle at(int unit, int year, int month, int day) {
        Bundle saved = new Bundle();
        saved.putInt("unit", unit);
        saved.putInt("jd", SolarDate.dayOf(year, month, day));
        return saved;
    }

    private void touch(int action, long down, long time, float x, float y) {
        activity.pager.onTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    /** Taps the cell of the given day of the shown month. */
    private void tapDay(int day) {
        CalendarState state = activity.pager.state;
        // leading is the weekday of the month's first day; a 0 becomes 7, so such a month begins
        // with a full row of the previous month. For example, a first day on weekday 4 and day 10
        // give cell 13, which is column 6 and row 1.
        int leading = new SolarDate(state.index - state.day + 1).getWeekDay();
        int cell = day - 1 + (leading == 0 ? 7 : leading);
        // Cells are width/7 square; the touch goes to the cell's middle, and y adds one cell for
        // the header row, so cell 13 is touched at x = 6.5u, y = 2.5u.
        float u = activity.pager.getWidth() / 7f;
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, now, now, (cell % 7 + 0.5f) * u, (cell / 7 + 1.5f) * u);
        // The release comes 50 ms after the press at the same point, which the tests expect the
        // pager to treat as a tap.
        touch(MotionEvent.ACTION_UP, now, now + 50, (cell % 7 + 0.5f) * u, (cell / 7 + 1.5f) * u);
    }

    /** Taps the header's right part, which zooms out. */
    private void tapHeader() {
        long now = SystemClock.uptimeMillis();
        // x at 60% of the width lies in the header's right part, and y = width/14 is half a cell,
        // inside the one-cell header row.
        float x = activity.pager.getWidth() * 0.6f, y = activity.pager.getWidth() / 14f;
        touch(MotionEvent.ACTION_DOWN, now, now, x, y);
        touch(MotionEvent.ACTION_UP, now, now + 50, x, y);
    }

    /** Lets a zoom or a scroll run to its end, the window laying itself out as it goes. */
    private void settle() {
        // 40 rounds of 50 ms give the animation 2 seconds of clock time; each round draws, so
        // steps driven by drawing advance, and then runs the looper's due work.
        for (int i = 0; i < 40; i++) {
            draw();
            SystemClock.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void startShowsTodaysMonth() {
        start(null);
        Calendar now = Calendar.getInstance();
        // Today comes from the JVM's calendar, with its 0-based month moved to 1-based.
        SolarDate today = new SolarDate((short) now.get(Calendar.YEAR), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH));
        LunarDate lunar = new LunarDate(today.dayNumber);
        // A fresh start must be on unit 11 with today's day index selected.
        assertEquals(11, activity.pager.state.unit);
        assertEquals(today.dayNumber, activity.pager.state.index);
        assertEquals(BaseCalendarActivity.formatShortDate(today.year, today.month, today.day),
                activity.pager.titleView.getText().toString());
        String detail = activity.pager.detailView.getText().toString();
        // The detail line must name the lunar year by stem and branch and the lunar day by name;
        // lunar.day is 1-based, hence the -1.
        assertTrue(detail, detail.contains(CalendarActivity.stemNames[lunar.yearStem()] + "-"
                + CalendarActivity.branchNames[lunar.yearBranch()])
                && detail.contains(CalendarActivity.lunarDayNames[lunar.day - 1]));

        String texts = draw();
        assertTrue(texts, texts.contains(BaseCalendarActivity.formatMonthYear(today.year, today.month)));
        // today's cell is filled: its column is its weekday, its row counts from the first week
        int leading = new SolarDate(today.dayNumber - today.day + 1).getWeekDay();
        int cell = today.day - 1 + (leading == 0 ? 7 : leading);
        // The first page's bounds give the cell size, and rects.get(0), the first rect filled with
        // the cell paint, must be today's cell.
        float u = activity.pager.pages[0].getBounds().width() / 7f;
        RectF rect = DrawLog.rects.get(0);
        assertEquals(cell % 7 * u, rect.left, 0.5f);
        // Grid row 0 starts one seventh of the page height down, below the header, so top = (1 +
        // cell / 7) × height / 7.
        assertEquals((1 + cell / 7) * activity.pager.pages[0].getBounds().height() / 7f, rect.top, 0.5f);
    }

    @Test
    public void tapSelectsThenZoomsInAndHeaderZoomsOutAndRestartKeepsThePage() {
        start(at(11, 2024, 2, 1));
        // A tap on a day that is not selected only selects it: the unit stays 11 and the title
        // shows the date.
        tapDay(10);
        assertEquals(SolarDate.dayOf(2024, 2, 10), activity.pager.state.index);
        assertEquals(11, activity.pager.state.unit);
        assertEquals(BaseCalendarActivity.formatShortDate(2024, 2, 10), activity.pager.titleView.getText().toString());

        // A second tap on the selected day must zoom in to unit 6.
        tapDay(10);
        assertEquals(6, activity.pager.state.unit);

        // Recreation must keep both unit and day, so the saved instance state has to carry both.
        controller.recreate();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        assertEquals(6, activity.pager.state.unit);
        assertEquals(SolarDate.dayOf(2024, 2, 10), activity.pager.state.index);

        // The header tap must zoom back out to unit 11.
        tapHeader();
        assertEquals(11, activity.pager.state.unit);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void zoomAfterAScrolledInMonthAndARelayoutStillAnswers() {
        start(at(11, 2025, 7, 20));
        // 2 August stands in July's trailing row, so August scrolls in on the other page
        tapDay(33);
        // settle lets the scroll to the next month end; the title must then be the tapped day.
        settle();
        assertEquals(BaseCalendarActivity.formatShortDate(2025, 8, 2), activity.pager.titleView.getText().toString());
        tapHeader();
        // the emptied detail line changes height on a device, and the window lays out again
        activity.pager.requestLayout();
        settle();
        // After the relayout, the zoom out must still reach unit 9 with a month-year title, and a
        // further header tap must give 99.
        assertEquals(9, activity.pager.state.unit);
        assertEquals(BaseCalendarActivity.formatMonthYear(2025, 8), activity.pager.titleView.getText().toString());
        tapHeader();
        assertEquals(99, activity.pager.state.unit);
    }

    @Test
    public void dragTurnsToTheNextMonth() {
        start(at(11, 2024, 2, 10));
        // The drag goes from 90% to 20% of the width, leftwards across most of the page.
        float w = activity.pager.getWidth(), y = w / 2;
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, now, now, w * 0.9f, y);
        touch(MotionEvent.ACTION_MOVE, now, now + 10, w * 0.85f, y);
        touch(MotionEvent.ACTION_MOVE, now, now + 20, w * 0.2f, y);
        // held still, so it is let go with no speed and snaps to the nearer page
        touch(MotionEvent.ACTION_MOVE, now, now + 500, w * 0.2f, y);
        touch(MotionEvent.ACTION_UP, now, now + 510, w * 0.2f, y);
        settle();
        // The nearer page after that drag is the next month, March 2024.
        assertEquals(3, activity.pager.state.month);
        assertEquals(2024, activity.pager.state.year);
    }

    @Test
    public void footerAndDayPageDrawTheComputedTexts() {
        start(at(11, 2024, 2, 10));
        String month = draw();
        // the month's two solar terms and its holidays from the selected day on
        assertTrue(month, month.contains(LunarTables.solarTerms[2]) && month.contains(LunarTables.solarTerms[3]));
        HolidayRules holidays = activity.holidays;
        // findIndex with the year and day index gives the first holiday entry from the selected
        // day on, which the drawn footer must include.
        String first = holidays.entries[holidays.findIndex((short) 2024, SolarDate.dayOf(2024, 2, 10))].holiday.name;
        assertTrue(month, first.startsWith("Spring Festival") && month.contains(first));

        // Starts again on unit 6 for the same date, the day page.
        start(at(6, 2024, 2, 10));
        String day = draw();
        List<String> dos = new ArrayList<String>(), donts = new ArrayList<String>();
        LunarDate l = new LunarDate(SolarDate.dayOf(2024, 2, 10));
        // Computes the day's good and bad items directly with RuleMatcher, using the day's cycle
        // index modulo 60, and collects their names through the listener; the first of each must
        // appear on the drawn page with its prefix.
        new RuleMatcher().compute(l.yearCycleIndex(), l.monthCycleIndex(), (byte) (l.dayCycleIndex() % 60), null,
                l.mansionIndex(), l.twelveSpiritIndex(), new DayChangeListener() {
                    public void onDo(int i) { dos.add(LunarTables.luckNames[i]); }
                    public void onDont(int i) { donts.add(LunarTables.luckNames[i]); }
                    public void onSpecial(int d, int f) { }
                });
        assertTrue(day, day.contains(CalendarActivity.notePrefix + dos.get(0))
                && day.contains(CalendarActivity.lunarNotePrefix + donts.get(0)));
        // the day page: the day's holiday, the hours, the compasses and the contact's lunar birthday
        assertTrue(day, day.contains(first) && day.contains("23-01") && day.contains(CalendarActivity.firstCompassLabel)
                && day.contains(CalendarActivity.publicEventsHeader) && day.contains("Ada"));
    }

    @Test
    public void contactsBirthdayIsAPrivateAndAPublicEvent() {
        start(null);
        // 5 February 2000 is the first day of the first lunar month
        CalendarActivity.EventDay solar = activity.privateEvents[(2 - 1) * 31 + 5 - 1];
        // publicEvents index 0 is the first day of the first lunar month, where the same contact
        // must also appear.
        CalendarActivity.EventDay lunar = activity.publicEvents[0];
        assertEquals("Ada", solar.entries.get(0).name);
        // firstYear keeps the birth year, 2000, from the contact's date.
        assertEquals(2000, solar.firstYear);
        assertEquals("Ada", lunar.entries.get(0).name);
        assertEquals(2000, lunar.firstYear);
    }

    @Test
    public void whatsNewAtStartAboutLegendAndSettings() {
        start(null);
        // The first dialog shown at start must be the what's-new dialog, with a details text
        // beginning "Version".
        Dialog whatsNew = ShadowDialog.getShownDialogs().get(0);
        assertTrue(whatsNew instanceof WhatsNewDialog);
        assertTrue(((TextView) whatsNew.findViewById(R.id.details)).getText().toString().startsWith("Version"));
        whatsNew.dismiss();

        shadowOf(activity).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing() && about.getClass() == AboutDialog.class);
        about.findViewById(R.id.ok).performClick();
        // Closing About must bring the dismissed what's-new dialog back as the latest showing
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() == whatsNew && whatsNew.isShowing() && !about.isShowing());

        // The icon-legend menu item must open IconLegendDialog, and the settings item must start
        // CalPrefActivity.
        shadowOf(activity).clickMenuItem(R.id.tbl_icon_d);
        assertTrue(ShadowDialog.getLatestDialog() instanceof IconLegendDialog);

        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(CalPrefActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsReachTheResumedScreen() {
        // The language preference can change the JVM default locale, so it is saved here and
        // restored in finally.
        Locale before = Locale.getDefault();
        start(at(11, 2024, 2, 10));
        String title = activity.pager.titleView.getText().toString();
        assertTrue(draw().contains("Spring Festival"));

        // Settings change while the activity is stopped, and the restart and resume must pick them
        // up without recreating it.
        controller.pause().stop();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("holiday_list", "US").putString("pref_item_lang", "zh_CN").commit();
        controller.restart().start().resume();
        try {
            String texts = draw();
            // the US holidays only, named in Chinese, and the title in the Chinese date format
            assertTrue(texts, texts.contains("华盛顿诞辰") && !texts.contains("春节") && !texts.contains("Spring Festival"));
            assertEquals(BaseCalendarActivity.formatShortDate(2024, 2, 10), activity.pager.titleView.getText().toString());
            // The new locale must also change how the date title is formatted.
            assertTrue(!title.equals(activity.pager.titleView.getText().toString()));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void openScreenAndPickerStartTheDayAndYearPages() {
        start(at(11, 2024, 2, 10));
        // openScreen(2) must start CalDayActivity on the selected day index with page 2.
        activity.openScreen(2);
        Intent day = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalDayActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(SolarDate.dayOf(2024, 2, 10), day.getIntExtra("jd", 0));
        assertEquals(2, day.getIntExtra("page", -1));

        // openPicker(1) must start CalYearActivity with the year as a short extra and page 1.
        activity.openPicker(1);
        Intent year = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalYearActivity.class.getName(), year.getComponent().getClassName());
        assertEquals(2024, year.getShortExtra("year", (short) 0));
        assertEquals(1, year.getIntExtra("page", -1));
    }
}
