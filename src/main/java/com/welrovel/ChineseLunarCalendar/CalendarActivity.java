/*
 * Builds the main calendar screen: title and detail texts stacked above a frame that holds the
 * pager. It also keeps the static strings, icons and per-instance paints the pager draws with.
 * onCreate loads the localized texts first, restores the saved page, computes today, loads the
 * holiday rules and contacts' events, then builds the views. onResume reloads whatever Settings
 * changed. The pager's state supplies the day and year that saving, the almanac intent and the
 * year-page intent carry.
 */
package com.welrovel.ChineseLunarCalendar;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.defaults.LunarDate;
import app.defaults.SolarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The launcher: the title and detail lines above the pager. It holds what the pages draw with:
 * the paints LunarPagerView.onLayout creates, the holidays, the contacts' events and the names.
 */
public class CalendarActivity extends BaseCalendarActivity {

    /**
     * The contacts' entries of one calendar day; the pages show them from firstYear on.
     */
    static final class EventDay {
        /**
         * Stays MAX_VALUE until addEvent lowers it to the earliest entry year in the slot.
         */
        int firstYear = Integer.MAX_VALUE;
        List<DateEntry> entries = new ArrayList<DateEntry>();
    }

    /**
     * Day number of the device's current date, set in onCreate.
     */
    static int today;
    /**
     * Both axes use the same scaled touch slop.
     */
    static int touchSlopX, touchSlopY;
    // 0 shows the holidays; nothing sets another mode
    static int holidayMode = 0;
    // an index for drawAnimalIcon (the animals 0..11); 0 is the plainest
    static int directionIcon = 0;
    static Bitmap cornerIcon, dayViewIcon;
    static char[] weekDayInitials;
    static String[] lunarMonthNames, lunarMonthShortNames, lunarDayNames, stemNames, branchNames,
            animalNames, zodiacSymbols, extraSymbols, pillarLabels;
    static String firstCompassLabel, secondCompassLabel, privateEventsHeader, publicEventsHeader,
            leapMarker, leapMonthLabel, notePrefix, lunarNotePrefix;
    static String moreEventsFormat, yearNameFormat, monthStartFormat, monthEndFormat, lunarDateFormat;

    // created by LunarPagerView.onLayout
    Paint whitePaint, gridPaint, headerPaint, dayPaint, numberPaint, smallTextPaint,
            centeredNumberPaint, centeredSmallTextPaint, dimCenteredNumberPaint,
            dimCenteredSmallTextPaint, purpleTextPaint, pinkTextPaint, cornerTextPaint,
            largeLeftPaint, dimNumberPaint, dimSmallTextPaint, dimCornerTextPaint,
            highlightStrokePaint, highlightFillPaint, cellFillPaint, cellStrokePaint,
            selectionStrokePaint, pressedPaint, stemBranchPaint, stemBranchLabelPaint,
            footerFillPaint, labelPaint, iconPaint, pageBitmapPaint, overlayBitmapPaint;
    TextPaint numberTextPaint, noteTextPaint, lunarTextPaint, highlightTextPaint;
    Shape cellShape;
    GradientDrawable footerGradient;

    // The first page: unit 11 (month) on day 0, which means today
    int startUnit = 11;
    int startDay = 0;
    HolidayRules holidays;
    // by solar (month-1)*31+day-1 and by lunar (month-1)*30+day-1
    EventDay[] privateEvents, publicEvents;
    LunarPagerView pager;
    private RectF iconRect = new RectF();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before the holidays, so their names are read in the chosen language.
        refreshLocale();

        // Values come from onSaveInstanceState; with no saved state, the defaults, month unit on
        // today, are kept.
        if (savedInstanceState != null) {
            startUnit = savedInstanceState.getInt("unit");
            startDay = savedInstanceState.getInt("jd");
        }
        // Calendar.MONTH is 0-based
        Calendar calendar = Calendar.getInstance();
        today = SolarDate.dayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        touchSlopX = touchSlopY = ViewConfiguration.get(this).getScaledTouchSlop();

        holidays = new HolidayRules(false, null);
        // #ALL# is used when the preference was never set.
        holidays.setRegions(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("holiday_list", "#ALL#"), false);
        holidays.load(getAssets());
        loadEvents();

        // The pager draws from its own (0, 0), so it gets a parent of its own below the texts.
        pager = new LunarPagerView(this, this);
        pager.titleView = new TextView(this);
        pager.titleView.setTextSize(20);
        pager.detailView = new TextView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(pager.titleView);
        content.addView(pager.detailView);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(pager);
        // Height 0 with weight 1 gives the frame all the height left below the two texts.
        content.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
        setContentView(content);

        checkLicense();
        if (WhatsNewDialog.isNewVersion(this)) {
            // Id 4 is built in onCreateDialog as the new-version dialog.
            showDialog(4);
        }
    }

    @Override
    protected final void refreshLocale() {
        super.refreshLocale();

        Resources res = getResources();
        LunarTables.loadResources(res);

        // One character per weekday.
        weekDayInitials = res.getString(R.string.weekDayInitials).toCharArray();
        lunarMonthNames = res.getStringArray(R.array.lunarMonthNames);
        lunarMonthShortNames = res.getStringArray(R.array.lunarMonthShortNames);
        lunarDayNames = res.getStringArray(R.array.lunarDayNames);
        stemNames = res.getStringArray(R.array.stemNames);
        branchNames = res.getStringArray(R.array.branchNames);
        animalNames = res.getStringArray(R.array.animalNames);
        zodiacSymbols = res.getStringArray(R.array.zodiacSymbols);
        extraSymbols = res.getStringArray(R.array.extraSymbols);
        pillarLabels = res.getStringArray(R.array.pillarLabels);
        firstCompassLabel = res.getString(R.string.firstCompassLabel);
        secondCompassLabel = res.getString(R.string.secondCompassLabel);
        privateEventsHeader = res.getString(R.string.privateEventsHeader);
        publicEventsHeader = res.getString(R.string.publicEventsHeader);
        leapMarker = res.getString(R.string.leapMarker);
        leapMonthLabel = res.getString(R.string.leapMonthLabel);
        notePrefix = res.getString(R.string.notePrefix);
        lunarNotePrefix = res.getString(R.string.lunarNotePrefix);
        moreEventsFormat = res.getString(R.string.moreEventsFormat);
        yearNameFormat = res.getString(R.string.yearNameFormat);
        monthStartFormat = res.getString(R.string.monthStartFormat);
        monthEndFormat = res.getString(R.string.monthEndFormat);
        lunarDateFormat = res.getString(R.string.lunarDateFormat);
        // The icons are decoded again on each locale refresh.
        cornerIcon = BitmapFactory.decodeResource(res, R.drawable.corner_icon);
        dayViewIcon = BitmapFactory.decodeResource(res, R.drawable.day_view_icon);
    }

    /**
     * Files each contact's date twice: by its solar day, and by the lunar day it fell on.
     */
    private void loadEvents() {
        ContactManager contacts = ContactManager.getInstance();
        // null when the contacts cannot be read on this system
        if (contacts == null) {
            // With no contacts, both event arrays stay null.
            return;
        }
        contacts.setContentResolver(getContentResolver());
        // 12 * 31 slots give every solar month-day its own slot, even in short months; 12 * 30
        // does the same for lunar dates.
        privateEvents = new EventDay[372];
        publicEvents = new EventDay[360];
        for (DateEntry entry : contacts.getEntries()) {
            LunarDate lunar = new LunarDate(entry.date.dayNumber);
            // 3 March goes to slot 2 * 31 + 2 = 64.
            addEvent(privateEvents, (entry.date.month - 1) * 31 + entry.date.day - 1, entry);
            // Only month and day are used, so a leap month shares its slots with the plain month
            // of the same number.
            addEvent(publicEvents, (lunar.month - 1) * 30 + lunar.day - 1, entry);
        }
    }

    private static void addEvent(EventDay[] days, int slot, DateEntry entry) {
        // Slots are created only when an entry lands in them, so days without entries stay null.
        if (days[slot] == null) {
            days[slot] = new EventDay();
        }
        days[slot].firstYear = Math.min(days[slot].firstYear, entry.date.year);
        days[slot].entries.add(entry);
    }

    /**
     * Brings back what Settings changed while this screen was behind it: the language, then the
     * holiday regions, reparsed in full when the language changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset language preference reads as the empty string and is compared with
        // languagePref.
        boolean languageChanged = !prefs.getString("pref_item_lang", "").equals(languagePref);
        if (languageChanged) {
            refreshLocale();
            // the holidays' names and the device country follow the new default locale
            HolidayRules.setLocale(null);
        }
        // The rules are cleared and reloaded only when setRegions reports true; the pages are then
        // rebuilt and the texts redrawn.
        if (holidays.setRegions(prefs.getString("holiday_list", "#ALL#"), languageChanged)) {
            holidays.clear();
            holidays.load(getAssets());
            pager.resetPages();
            pager.refreshTexts(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate as startUnit and startDay.
        outState.putInt("unit", pager.state.unit);
        outState.putInt("jd", pager.state.index);
    }

    /**
     * Opens the day almanac on the selected day at the given page.
     */
    final void openScreen(int page) {
        Intent intent = new Intent(this, CalDayActivity.class);
        // Carries the selected day number under the same key, jd, that the saved state uses.
        intent.putExtra("jd", pager.state.index);
        intent.putExtra("page", page);
        startActivity(intent);
    }

    /**
     * Opens the year page of the selected day's year at the given page.
     */
    final void openPicker(int page) {
        Intent intent = new Intent(this, CalYearActivity.class);
        intent.putExtra("year", pager.state.year);
        intent.putExtra("page", page);
        startActivity(intent);
    }

    /**
     * The animal of branch index, as a size x size square at (x, y).
     */
    final void drawAnimalIcon(Canvas canvas, int index, float x, float y, float size) {
        // One rectangle is shared by all the draw methods and overwritten on every call; the null
        // source rectangle draws the whole bitmap scaled into it.
        iconRect.set(x, y, x + size, y + size);
        canvas.drawBitmap(LunarTables.getAnimalIcon((byte) index), null, iconRect, iconPaint);
    }

    /**
     * The element icon as a size x size square, inset from the page's top left corner.
     */
    final void drawElementIcon(Canvas canvas, int index, float inset, float size) {
        iconRect.set(inset, inset, inset + size, inset + size);
        canvas.drawBitmap(LunarTables.getElementIcon((byte) index), null, iconRect, iconPaint);
    }

    /**
     * Marks a day with contacts' dates: the first star icon, centred on x, its top at y.
     */
    final void drawEventMarker(Canvas canvas, float x, float y, float size) {
        iconRect.set(x - size / 2, y, x + size / 2, y + size);
        canvas.drawBitmap(LunarTables.getStarIcon((byte) 0), null, iconRect, iconPaint);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The base class gets the first chance; only ids it returns null for are built here.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog == null) {
            switch (id) {
                // shown by the about box's first button and once per new version
                case 4: dialog = new WhatsNewDialog(this); break;
                case R.id.about: dialog = new AboutDialog(this); break;
                default: dialog = null; break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cal_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens the preference screen; the about box is shown through showDialog, so
        // onCreateDialog builds it.
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(this, CalPrefActivity.class));
                return true;
            case R.id.about:
                showDialog(R.id.about);
                return true;
        }
        // the icon legend is the base's
        return super.onOptionsItemSelected(item);
    }
}
