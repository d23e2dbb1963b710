package com.welrovel.ChineseLunarCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalDayActivityTest {
    // 10 February 2024: lunar new year of 2024, a Jia Chen day in a Jia Chen year, Bing Yin month
    private static final int NEW_YEAR_2024 = 2460351;

    private static CalDayActivity open(int jd, int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalDayActivity.class)
                .putExtra("jd", jd).putExtra("page", page);
        CalDayActivity a = Robolectric.buildActivity(CalDayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String[] array(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    private static View root(CalDayActivity a) {
        return a.getWindow().getDecorView();
    }

    /** Each entry of a list text (icons are a leading space) is one of names. */
    private static void assertEntriesFrom(String text, String separators, int namesId) {
        List<String> names = Arrays.asList(array(namesId));
        for (String entry : text.split(separators)) {
            if (entry.trim().length() > 0) {
                assertTrue(entry, names.contains(entry.trim()));
            }
        }
    }

    @Test
    public void showsTheDayAndThePage() {
        CalDayActivity a = open(NEW_YEAR_2024, 3);
        View r = root(a);
        assertEquals("2024", text(r, R.id.lunar));
        assertEquals("1", text(r, R.id.lunar1));
        assertEquals("1", text(r, R.id.lunar2));
        assertEquals("甲辰", text(r, R.id.stembranch));
        assertEquals("丙寅", text(r, R.id.stembranch1));
        assertEquals("甲辰", text(r, R.id.stembranch2));
        assertEquals("Lamp Fire", text(r, R.id.element2));
        assertEquals("Wood", text(r, R.id.element_stem2));
        assertEquals("Earth", text(r, R.id.element_branch2));
        // the day star runs up from One White on the Jia Zi day after the winter solstice (31 Dec 2023)
        assertEquals("Five Yellow", text(r, R.id.ninestar2));
        // a Chen day in the Yin month: the third officer
        assertEquals(array(R.array.arr_twelvespirit_symbol)[2], text(r, R.id.twelve));
        String mansion = text(r, R.id.mansion2);
        String[] animals = array(R.array.arr_mansion_animal), symbols = array(R.array.arr_mansion_symbol);
        boolean found = false;
        for (int i = 0; i < 28; i++) {
            found |= mansion.equals(animals[i] + " (" + symbols[i] + ")");
        }
        assertTrue(mansion, found);

        String lucky = text(r, R.id.calendar_detail_lucklist);
        assertTrue(lucky.length() > 0);
        assertEntriesFrom(lucky, ",", R.array.arr_day_names);
        String luck = text(r, R.id.calendar_detail_do) + "\n" + text(r, R.id.calendar_detail_dont);
        assertNotEquals("--\n--", luck);
        for (String line : luck.split("\n")) {
            // lines of the special rules read "spirit: note"; the rest are lists of activities
            if (!line.equals("--") && line.indexOf(": ") < 0) {
                assertEntriesFrom(line, ", ", R.array.arrLuckNames);
            }
        }
        assertEquals("Jia: do not open the granary, or wealth is scattered; Chen: do not weep, or another mourning follows",
                text(r, R.id.calendar_detail_pengzu));
        assertEquals("Dog", text(r, R.id.against_sign));
        assertEquals("戊戌", text(r, R.id.against));
        assertEquals("Fertility god: Door and roost, inside the room, south", text(r, R.id.fmt_fertility_summary));
        // 0.8 (Jia Chen year) + 0.6 (first month) + 0.5 (first day) + 1.6 (Zi hour)
        assertEquals("3.5 liang", text(r, R.id.bone_weight_0));
        assertEquals("Summary for a bone weight of 3.5 liang", text(r, R.id.bone_summary_0));
        assertEquals("甲子", text(r, R.id.bone_hour_0));

        ListView hours = (ListView) r.findViewById(R.id.hours);
        assertEquals(13, hours.getAdapter().getCount());
        assertEquals("23-01", text(row(hours, 0), R.id.hour));
        assertEquals("甲子", text(row(hours, 0), R.id.stembranch));
        assertEquals("戊午", text(row(hours, 0), R.id.against));
        assertEquals("21-23", text(row(hours, 11), R.id.hour));
        assertEquals("乙亥", text(row(hours, 11), R.id.stembranch));
        assertTrue(text(row(hours, 0), R.id.spirits).length() > 0);

        FlickableLayout pager = (FlickableLayout) r.findViewById(R.id.view);
        assertEquals(3, ((FlickableTab) r.findViewById(R.id.tab)).getSelectedItemId());
        assertTrue(pager.getWidth() > 0);
        assertEquals(3 * pager.getWidth(), pager.getScrollX());
    }

    /** Row i of the hours list, past its header. */
    private static View row(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    @Test
    public void aTapOnTheSpinnersRightThirdMovesToTheNextDay() {
        CalDayActivity a = open(NEW_YEAR_2024, 0);
        SpinListView spinner = (SpinListView) a.findViewById(R.id.SpinYear);
        float x = spinner.getWidth() * 0.9f, y = spinner.getHeight() / 2f;
        spinner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        spinner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(spinner.getWidth(), spinner.getHeight(), Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the wheel reports the value it comes to rest on while it draws
        spinner.draw(canvas);
        assertEquals(NEW_YEAR_2024 + 1, spinner.selectedIndex);
        assertEquals("2", text(root(a), R.id.lunar2));
        assertEquals("乙巳", text(root(a), R.id.stembranch2));
    }

    @Test
    public void aSidewaysFlingTurnsThePageAndTheTabTurnsItBack() {
        CalDayActivity a = open(NEW_YEAR_2024, 0);
        FlickableLayout pager = (FlickableLayout) a.findViewById(R.id.view);
        FlickableTab tab = (FlickableTab) a.findViewById(R.id.tab);
        int w = pager.getWidth();
        float y = pager.getHeight() / 2f;
        // through the view tree, so the page under the finger sees the touch first
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w * 0.6f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, w * 0.4f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, w * 0.4f, y, 0));
        settle(a);
        assertEquals(w, pager.getScrollX());
        assertEquals(1, tab.getSelectedItemId());

        tab.setSelection(3);
        settle(a);
        assertEquals(3 * w, pager.getScrollX());
    }

    /** Runs the page animation to its end, a drawn frame each 100 ms. */
    private static void settle(CalDayActivity a) {
        View root = root(a);
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(canvas);
        }
    }

    private static GotoDateDialog gotoDialog(CalDayActivity a) {
        shadowOf(a).clickMenuItem(R.id.goto_date);
        shadowOf(Looper.getMainLooper()).idle();
        return (GotoDateDialog) ShadowDialog.getLatestDialog();
    }

    private static SpinListView spin(GotoDateDialog d, int id, int value) {
        SpinListView s = (SpinListView) d.findViewById(id);
        s.setValue(value);
        d.onSpin(s.selectedIndex, s);
        return s;
    }

    private static int value(GotoDateDialog d, int id) {
        return ((SpinListView) d.findViewById(id)).selectedIndex;
    }

    @Test
    public void goToDateConvertsBothWaysAndOkMovesTheAlmanac() {
        CalDayActivity a = open(NEW_YEAR_2024 - 100, 0);
        GotoDateDialog d = gotoDialog(a);
        // solar 20 April 2023 is the first day of the third lunar month, after the leap second
        spin(d, R.id.SpinYear, 2023);
        spin(d, R.id.SpinMonth, 4);
        spin(d, R.id.SpinDay, 20);
        assertEquals(2023, value(d, R.id.SpinLunarYear));
        assertEquals(3, value(d, R.id.SpinLunarMonth));
        assertEquals(0, value(d, R.id.SpinLunarLeapMonth));
        assertEquals(1, value(d, R.id.SpinLunarDay));
        assertTrue(((TextView) d.findViewById(R.id.details)).getText().toString().contains("癸卯 year"));

        // lunar 2023, second month, first day: 20 February; the leap second month: 22 March
        spin(d, R.id.SpinLunarMonth, 2);
        assertEquals(2, value(d, R.id.SpinMonth));
        assertEquals(20, value(d, R.id.SpinDay));
        spin(d, R.id.SpinLunarLeapMonth, 1);
        assertEquals(2023, value(d, R.id.SpinYear));
        assertEquals(3, value(d, R.id.SpinMonth));
        assertEquals(22, value(d, R.id.SpinDay));

        d.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!d.isShowing());
        assertEquals("2" + a.getString(R.string.leap_month), text(root(a), R.id.lunar1));
        assertEquals("1", text(root(a), R.id.lunar2));
    }

    @Test
    public void goToDateLunarYearFollowsTheSolarRangeToBothEnds() {
        GotoDateDialog d = gotoDialog(open(NEW_YEAR_2024, 0));
        // 30 September 2089 is in lunar 2089, a Ji You year
        spin(d, R.id.SpinYear, 2089);
        spin(d, R.id.SpinMonth, 9);
        spin(d, R.id.SpinDay, 30);
        assertEquals(2089, value(d, R.id.SpinLunarYear));
        assertTrue(((TextView) d.findViewById(R.id.details)).getText().toString().contains("己酉 year"));
        // 17 January 1910 is the seventh day of the twelfth month of lunar 1909
        spin(d, R.id.SpinYear, 1910);
        spin(d, R.id.SpinMonth, 1);
        spin(d, R.id.SpinDay, 17);
        assertEquals(1909, value(d, R.id.SpinLunarYear));
        assertEquals(12, value(d, R.id.SpinLunarMonth));
        assertEquals(7, value(d, R.id.SpinLunarDay));
    }

    @Test
    public void goToDateCancelLeavesTheDay() {
        CalDayActivity a = open(NEW_YEAR_2024, 0);
        GotoDateDialog d = gotoDialog(a);
        spin(d, R.id.SpinYear, 2000);
        d.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NEW_YEAR_2024, ((SpinListView) a.findViewById(R.id.SpinYear)).selectedIndex);
        assertEquals("甲辰", text(root(a), R.id.stembranch2));
    }

    @Test
    public void menuTodayAndViewYear() {
        CalDayActivity a = open(NEW_YEAR_2024, 0);
        shadowOf(a).clickMenuItem(R.id.goto_today);
        // the Julian day number of 1 January 1970 is 2440588
        assertEquals(LocalDate.now().toEpochDay() + 2440588, ((SpinListView) a.findViewById(R.id.SpinYear)).selectedIndex);

        a = open(NEW_YEAR_2024, 0);
        shadowOf(a).clickMenuItem(R.id.view_year);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(CalYearActivity.class.getName(), started.getComponent().getClassName());
        assertEquals((short) 2024, started.getShortExtra("year", (short) 0));
    }

    @Test
    public void descriptionIconOpensTheLegend() {
        CalDayActivity a = open(NEW_YEAR_2024, 0);
        a.findViewById(R.id.desc_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof IconLegendDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
