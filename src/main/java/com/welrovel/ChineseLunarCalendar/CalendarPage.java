/*
 * Renders one calendar page as an Android Drawable in one of four layouts chosen by state.unit: 11
 * is a six-week month grid, 6 is a single day with double hours, compasses and events, 9 is a year
 * of twelve month tiles, and 99 is a decade of twelve year tiles. draw() paints the chosen layout
 * into an offscreen RGB_565 bitmap. It keeps that bitmap until it is null or renderedState no
 * longer matches state, then copies it to the canvas with any press highlight and selection
 * outline. animateToDay() keeps the old bitmap and the geometry of the current day's cell, so the
 * next draws zoom between the old and new layouts for 250 ms. swapState() lets two pages exchange
 * finished bitmaps. Paints, icons, event tables and holidays come from the owning activity.
 */
package com.welrovel.ChineseLunarCalendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import app.defaults.EventInfo;
import app.defaults.LunarDate;
import app.defaults.SolarDate;

import java.util.GregorianCalendar;
import java.util.List;

final class CalendarPage extends Drawable {
    /**
     * animateToDay sets previousBitmap to the page shown before the switch, and draw clears it
     * once the 250 ms zoom ends. bitmap is the cache for renderedState, and setting it to null
     * forces the next draw to re-render.
     */
    public Bitmap previousBitmap, bitmap;
    /**
     * When both times are zero, the zoom has not started yet. draw stamps the start on its first
     * frame, so the 250 ms runs from the first paint rather than from animateToDay.
     */
    private long animStartTime;
    private long animEndTime;
    /**
     * When true, the new page grows out of the day's cell. When false, the old page shrinks back
     * into it.
     */
    private boolean forward;
    /**
     * Zoom geometry: the start is the day's cell (or a title-sized fallback) and the end is the
     * whole page. animateToDay sets these values and draw interpolates between them.
     */
    private float startCenterX, startCenterY, endCenterX, endCenterY;
    private float startWidth, endWidth;
    private CalendarActivity activity;
    /**
     * Scratch dates reused across draws; each draw overwrites them before reading them.
     */
    private SolarDate solar = new SolarDate();
    private LunarDate lunar = new LunarDate();
    /**
     * state is the page the caller wants shown, and renderedState is the state the current bitmap
     * was painted for. draw compares the two to decide whether to re-render.
     */
    public CalendarState state = new CalendarState();
    private CalendarState renderedState = new CalendarState();
    /**
     * Press feedback code read by draw: -1 highlights the title, -2 the right-hand area, -3 the
     * top-left icon area and -4 the bottom strip. A positive value highlights the cell of that day
     * number, and any other value draws nothing.
     */
    public int highlightDay;
    /**
     * Header text of the last rendered page. draw repaints it for highlight -1, and swapState
     * moves it together with the bitmap.
     */
    private String title;
    /**
     * Tracks the month's solar terms while the month grid is rendered.
     */
    private EventInfo eventInfo = new EventInfo();
    /**
     * Shared scratch rectangle. cellRect fills and returns it, so a result must be used before the
     * next call that writes into it.
     */
    private RectF tempRect = new RectF();
    
    /**
     * The activity supplies the paints, icons, event tables and holiday list used when drawing.
     */
    public CalendarPage(CalendarActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Alpha is not applied here; fading during a view switch goes through the activity's bitmap
     * paints instead.
     */
    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
    }

    @Override
    public final int getOpacity() {
        // Reported as opaque because the cache bitmap is RGB_565, which has no alpha channel.
        return PixelFormat.OPAQUE;
    }

    // cell of the given day in the grid of the given view, or null if it is not shown
    private RectF cellRect(int day, int mode, RectF rect) {
        // u and v are one seventh of the page width and height. The month grid is seven columns by
        // six rows below a header row of height v.
        Rect bounds = getBounds();
        int X = bounds.width();
        int Y = bounds.height();
        float u = X*(1/7f);
        float v = Y*(1/7f);
        switch (mode) {
        // Month grid: cell 0 is firstWeekDay days before the 1st, so a month whose first weekday
        // comes out as 0 starts on the second row after a full week of the previous month.
        // Example: with firstWeekDay 3 the 1st has index 3, which is column 3 of the first grid
        // row, (3u, v) to (4u, 2v).
        case 11:
            int columnCount = 7;
            // state.index minus (state.day - 1) is the day number of the 1st of the shown month.
            SolarDate startDate = new SolarDate(state.index-state.day+1);
            int firstWeekDay = (startDate.dayNumber+1) % 7;
            if (firstWeekDay == 0)
                firstWeekDay = columnCount;
            int index = day - (startDate.dayNumber - firstWeekDay);
            if (index >= 0 && index < 42)
                rect.set((index%columnCount)*u, (index/columnCount+1)*v,
                        (1+index%columnCount)*u, (2+index/columnCount)*v);
            else
                return null;
            break;
        // Year view: twelve month tiles in four rows of three under the header. Only days in the
        // shown year have a tile; a May date maps to tile 4, which is column 1 of row 1.
        case 9:
            int rowCount = 4;
            columnCount = 3;
            float colWidth = X/(float)columnCount;
            float rowHeight = (Y-v)/(float)rowCount;
            SolarDate tempDate = new SolarDate(day);
            int column = tempDate.month-1;
            if (state.year != tempDate.year) {
                return null;
            } else {
                rect.set((column%columnCount)*colWidth, (column/columnCount)*rowHeight+v,
                        (1+column%columnCount)*colWidth, (1+column/columnCount)*rowHeight+v);
            }
            break;
        // Decade view: twelve year tiles starting one year before the decade. For state.year 2023,
        // firstYear is 2019 and the tiles cover 2019 to 2030, so a 2023 date lands on tile 4,
        // column 1 of row 1.
        case 99:
            rowCount = 4;
            columnCount = 3;
            colWidth = X/(float)columnCount;
            rowHeight = (Y-v)/(float)rowCount;
            int firstYear = state.year/10*10-1;
            tempDate = new SolarDate(day);
            if (tempDate.year < firstYear || tempDate.year >= firstYear+rowCount*columnCount) {
                return null;
            } else {
                column = tempDate.year - firstYear;
                rect.set((column%columnCount)*colWidth, (column/columnCount)*rowHeight+v,
                        (1+column%columnCount)*colWidth, (1+column/columnCount)*rowHeight+v);
            }
            break;
        // The day view (6) and any other unit have no cells.
        default:
            return null;
        }
        return rect;
    }

    /**
     * Moves the page's top-left corner to (x, y) and keeps its width and height.
     */
    public final void offsetBounds(int x, int y) {
        Rect bounds = getBounds();
        bounds.offsetTo(x, y);
        setBounds(bounds);
    }

    /**
     * Runs when either page already has a bitmap painted for the state the other page now wants.
     * It exchanges the rendered state, bitmap and title, so the next draw on the matching page
     * finds renderedState equal to state and skips re-rendering. Otherwise nothing changes and
     * each page re-renders itself.
     */
    public final void swapState(CalendarPage page2) {
        if (page2.state.sameAs(renderedState) 
                || state.sameAs(page2.renderedState)) {
            CalendarState tempState = page2.renderedState;
            page2.renderedState = renderedState;
            renderedState = tempState;
            
            Bitmap tempBmp = page2.bitmap;
            page2.bitmap = bitmap;
            bitmap = tempBmp;
            
            String tempTitle = page2.title;
            page2.title = title;
            title = tempTitle;
        }
    }

    public final boolean animateToDay(int newMode) {
        Rect bounds = getBounds();
        int X = bounds.width();
        int Y = bounds.height();
        // Zeroed times tell draw to start a fresh 250 ms zoom on its next frame.
        animEndTime = animStartTime = 0;

        // A zero distance means no zoom, only a re-render in the new unit; the sign of the
        // distance picks the direction.
        int distance = state.distanceTo(newMode);
        if (distance != 0) {
            forward = (distance > 0);
            // The current day's cell is looked up in the current layout when forward and in the
            // new layout otherwise. The lookup uses the state before the unit changes below.
            RectF dayBounds = cellRect(
                    state.index,
                    forward ? state.unit : newMode,
                    tempRect);
            if (dayBounds != null) {
                startCenterX = dayBounds.centerX();
                startCenterY = dayBounds.centerY();
                startWidth = dayBounds.width();
            } else {
                startCenterX = (X/7)*3.5f;
                startCenterY = (Y/7)*0.5f;
                startWidth = X/7;
            }
            endCenterX = bounds.centerX();
            endCenterY = bounds.centerY();
            endWidth = X;
            // The old page is kept for the zoom only when the distance is non-zero.
            previousBitmap = bitmap;
        }
        // Dropping the bitmap forces draw to render the new layout instead of reusing the old one,
        // which previousBitmap may still reference. The day number is saved first and reapplied
        // after the unit change, so the page stays on the same day. The method always returns
        // true.
        bitmap = null;
        int day = state.index;
        state.unit = newMode;
        state.setIndex(day);
        return true;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Skips all work, including rendering the cache, when the page lies outside the clip.
        if (!Rect.intersects(canvas.getClipBounds(), bounds))
            return;
        canvas.save();
        // Everything below is in page-local coordinates, with (0, 0) at the page's top-left.
        canvas.translate(bounds.left, bounds.top);

        // Shared text buffer of ten characters, filled by the LunarTables writers and by the hour
        // labels in the day view.
        char[] chars = new char[10];

        int X = bounds.width();
        int Y = bounds.height();

        float u = X*(1/7f);
        float v = Y*(1/7f);

        int day = state.getDayNumber();
        // Moves solar to the 1st of the month: the current day number minus (day of month - 1).
        solar.setJulianDay(day - state.day+1);
        short year = state.year;
        byte month = state.month;
        byte dayOfMonth = state.day;

        int daysInMonth = SolarDate.daysInMonth(year, month);
        int firstWeekDay = solar.getWeekDay();
        // A first weekday of 0 becomes 7, so such a month gets a full leading row of the previous
        // month, matching cellRect.
        if (firstWeekDay == 0)
            firstWeekDay += 7;

        int firstDayOfMonth = solar.getDayNumber();
        // endOfMonth is exclusive: it is the first day number of the next month.
        int endOfMonth = firstDayOfMonth + daysInMonth;
        // The bitmap is reused unchanged when it exists and was painted for the current state;
        // otherwise the full page is rendered into it below.
        if (bitmap != null && renderedState.sameAs(this.state))
            ;
        else {
            // renderedState is recorded before painting, so the next draw with an unchanged state
            // reuses this bitmap.
            renderedState.copyFrom(this.state);
            // A new bitmap is allocated only when none exists or the page size changed. Otherwise
            // the old pixels are painted over, starting with the background shape.
            if (bitmap == null || bitmap.getWidth() != X
                    || bitmap.getHeight() != Y)
                bitmap = Bitmap.createBitmap(X, Y, Bitmap.Config.RGB_565);
            Canvas canvas2 = new Canvas(bitmap);
            activity.cellShape.draw(canvas2, activity.whitePaint);
            // no corner icon in the decade view
            if (state.unit != 99) {
                tempRect.set(u * 6.1f, u * 0.1f, u * 6.5f, u * 0.5f);
                canvas2.drawBitmap(CalendarActivity.cornerIcon, null, tempRect, activity.iconPaint);
            }
            // Band under the title across the full width, from 0.6v to v.
            canvas2.drawRect(0, v * 0.6f, X, v, activity.gridPaint);

            boolean drawMonthViewOverbounds = (state.unit == 11);
            // Header icons are chosen by the active layout and drawn after it; a value of -1 or
            // null leaves that icon out.
            byte elementIndex = -1;
            byte animalIndex = -1;
            String iconText1 = null;
            String iconText2 = null;

            if (drawMonthViewOverbounds) {
                // === Draw Grid ===
                for (int i = 2; i < 7; i++) {
                    // Horizontal lines at 2v to 6v separate the six week rows, with the band above
                    // forming the first row's top edge. The vertical lines run from v to the
                    // bottom.
                    canvas2.drawLine(0, v * i, X, v * i, activity.gridPaint);
                }
                for (int i = 1; i < 7; i++) {
                    canvas2.drawLine(u * i, v, u * i, Y, activity.gridPaint);
                }

                // === Draw Week Day Headers ===
                for (int i = 0; i < 7; i++) {
                    // One weekday initial per column, taken as character i of the initials and
                    // centred in the column.
                    canvas2.drawText(CalendarActivity.weekDayInitials, i, 1, (i + 0.5f) * u,
                            v * 0.9f, activity.dayPaint);
                }

                // === Draw Month Title ===
                title = BaseCalendarActivity.formatMonthYear(year, month);
                canvas2.drawText(title, (3.5f) * u, v / 2f * 0.9f, activity.headerPaint);

                // === Draw Calendar Days ===
                int firstDay = firstDayOfMonth - firstWeekDay; // day number of the first cell
                // day of month shown in the cell, starting in the previous month
                byte k = (byte) ((month == 1 ? SolarDate.daysInMonth((short) (year - 1), (byte) 12)
                        : SolarDate.daysInMonth(year, (byte) (month - 1))) - firstWeekDay + 1);

                // Today is highlighted only if it falls in this month. Its cell index is today
                // minus the first cell's day number: the 10th of a month whose 1st is at index 3
                // is cell 12, which is column 5 of the second row.
                if (firstDayOfMonth <= CalendarActivity.today && endOfMonth > CalendarActivity.today) {
                    // highlight today
                    int tdIdx = CalendarActivity.today - firstDay;
                    this.tempRect.set(tdIdx % 7 * u, v * (1 + tdIdx / 7),
                            (1 + tdIdx % 7) * u, v * (2 + tdIdx / 7));
                    canvas2.drawRect(this.tempRect,
                            activity.cellFillPaint);
                    canvas2.drawRect(this.tempRect,
                            activity.cellStrokePaint);
                }

                // Two glyph positions for the vertical stem-branch label. x stays at the cell's
                // right edge, and the second character sits one text line below the first.
                float[] coordsArr = new float[] { 0, 0, 0, 0 };
                // Text line height of the corner paint: ascent is negative, so its absolute value
                // is added to descent.
                float rowHeight = Math.abs(activity.dimCornerTextPaint
                        .ascent()) + activity.dimCornerTextPaint.descent();

                // === Draw Pre-Month Days ===
                Paint textPaint = null;

                int cellIdx = 0;
                // Leading cells from the previous month, dimmed. k starts at the previous month's
                // length minus firstWeekDay plus 1, so with a 30-day previous month and
                // firstWeekDay 3 it runs 28, 29, 30 until firstDay reaches the 1st.
                for (; cellIdx < 42 && firstDay < firstDayOfMonth; cellIdx++, firstDay++, k++) {
                    // day of month
                    canvas2.drawText(chars, 0, LunarTables.writeNumber(k, chars),
                            (cellIdx % 7 + 0.6f) * u, (1.5f + cellIdx / 7) * v,
                            activity.dimNumberPaint);
                    lunar.setDay(firstDay);
                    // On lunar day 1 the lunar month's name is shown instead of the day's two
                    // characters.
                    if (lunar.day != 1) {
                        LunarTables.writeLunarDayChars(lunar.day, chars);
                        canvas2.drawText(chars, 0, 2, (cellIdx % 7 + 0.05f) * u,
                                (1.9f + cellIdx / 7) * v, activity.dimSmallTextPaint);
                    } else
                        canvas2.drawText(CalendarActivity.lunarMonthNames[lunar.month - 1],
                                (cellIdx % 7 + 0.05f) * u, (1.9f + cellIdx / 7) * v,
                                activity.dimSmallTextPaint);

                    // Day stem and branch, drawn top to bottom at the cell's right edge.
                    LunarTables.writeStemBranch(lunar.dayStem(), lunar.dayBranch(), chars);
                    coordsArr[0] = coordsArr[2] = (1f + cellIdx % 7) * u;
                    coordsArr[1] = rowHeight + (1 + cellIdx / 7) * v;
                    coordsArr[3] = coordsArr[1] + rowHeight;
                    canvas2.drawPosText(chars, 0, 2, coordsArr, activity.dimCornerTextPaint);
                }

                // Solar terms are tracked per month. The term slot starts at (month - 1) * 2, and
                // setTerm below moves it to month * 2 - 1 once the first term's day is reached;
                // for March these slots are 4 and 5.
                this.eventInfo.reset();
                // === Draw Month Days ===
                eventInfo.setYearTerm(year, (month - 1) * 2);
                // Holidays are looked up only in holiday mode 0. yearHolidays is a cursor into
                // holidays.entries, or -1 when no holiday applies.
                int yearHolidays = -1;
                if (CalendarActivity.holidayMode == 0)
                    yearHolidays = activity.holidays.findIndex(year, firstDayOfMonth);

                // Days of the shown month, counted from 1 again; the loop also stops at 42 cells.
                for (k = 1; cellIdx < 42 && firstDay < endOfMonth; cellIdx++, firstDay++, k++) {
                    // day of month
                    canvas2.drawText(chars, 0, LunarTables.writeNumber(k, chars),
                            (cellIdx % 7 + 0.6f) * u, (1.5f + cellIdx / 7) * v,
                            activity.numberPaint);

                    textPaint = activity.smallTextPaint;
                    lunar.setDay(firstDay);

                    // Private events are indexed by solar date with 31 slots per month, and public
                    // events by lunar date with 30 slots per lunar month. For example, 5 March is
                    // private slot 66, and lunar month 8 day 15 is public slot 224.
                    int privateActivityIndex = (month - 1) * 31 + (k - 1);
                    int publicActivityIndex = (lunar.month - 1) * 30
                            + lunar.day - 1;

                    // A marker is drawn when either table has an entry for the day whose firstYear
                    // is not after the shown year. Because && binds tighter than ||, each table is
                    // checked on its own.
                    if (activity.privateEvents != null && activity.privateEvents[privateActivityIndex] != null
                        && activity.privateEvents[privateActivityIndex].firstYear <= year
                            || activity.publicEvents != null && activity.publicEvents[publicActivityIndex] != null
                            && activity.publicEvents[publicActivityIndex].firstYear <= year) {
                        activity.drawEventMarker(canvas2, (cellIdx % 7 + 0.5f) * u, (0.9f + cellIdx / 7) * v, u * 0.4f);
                    }

                    // The cursor moves past holidays dated before this day. After the last entry
                    // it becomes -1, which stops further holiday lookups for the month.
                    if (yearHolidays >= 0) {
                        while (yearHolidays < activity.holidays.entries.length
                                && activity.holidays.entries[yearHolidays].dayIndex < firstDay)
                            yearHolidays++;
                        // past the last holiday?
                        if (yearHolidays == activity.holidays.entries.length)
                            yearHolidays = -1;
                    }

                    // trim is the number of characters in chars to draw below the day number; 0
                    // means the text was already drawn.
                    int trim;
                    // Priority for the small text: the lunar month name on lunar day 1, then a
                    // holiday's short name, then a solar term, and otherwise the lunar day.
                    if (lunar.day == 1) {
                        canvas2.drawText(CalendarActivity.lunarMonthNames[lunar.month - 1],
                                (cellIdx % 7 + 0.05f) * u, (1.9f + cellIdx / 7) * v,
                                activity.purpleTextPaint);
                        trim = 0;
                    } else {
                        if (yearHolidays >= 0
                                && activity.holidays.entries[yearHolidays].dayIndex == firstDay) {
                            textPaint = activity.pinkTextPaint;

                            // Copies the holiday's short name into chars and returns the number of
                            // characters to draw.
                            trim = LunarTables.copyWords(
                                    activity.holidays.entries[yearHolidays].holiday.shortName, chars, 3);
                        } else if (eventInfo.day == k) {
                            textPaint = activity.purpleTextPaint;

                            trim = LunarTables.writeSolarTerm(
                                    eventInfo.termIndex, chars);
                        } else {
                            LunarTables.writeLunarDayChars(
                                    lunar.day, chars);
                            trim = 2;
                        }
                    }

                    // This check runs for every day, even when the lunar month name took the text
                    // slot, so the term cursor still advances to the month's second term after the
                    // first term's day.
                    if (eventInfo.day == k) {
                        eventInfo.setTerm(month * 2 - 1);
                    }

                    if (trim > 0)
                        canvas2.drawText(chars, 0, trim,
                                (cellIdx % 7 + 0.05f) * u, (1.9f + cellIdx / 7) * v,
                                textPaint);

                    LunarTables.writeStemBranch(lunar.dayStem(), lunar.dayBranch(),
                            chars);
                    coordsArr[0] = coordsArr[2] = (1f + cellIdx % 7) * u;
                    coordsArr[1] = rowHeight + (1 + cellIdx / 7) * v;
                    coordsArr[3] = coordsArr[1] + rowHeight;
                    // Days of the shown month use the full-strength corner paint.
                    canvas2.drawPosText(chars, 0, 2, coordsArr, activity.cornerTextPaint);

                    // The first day of a non-leap first lunar month gets the year's animal icon,
                    // chosen by the year branch.
                    if (lunar.month == 1 && lunar.day == 1 && !lunar.leap) {
                        activity.drawAnimalIcon(canvas2, (int) (lunar.yearBranch()),
                                (cellIdx % 7 - 0.1f) * u, (0.7f + cellIdx / 7) * v, u * 0.6f);
                    }
                }
                // After the loop, lunar holds the last rendered day of the month, so the header
                // icons describe the lunar month current at month end. In January, a month index
                // whose remainder by 12 is 0 is looked up with year - 1.
                int monthIndex = lunar.monthCycleIndex();
                elementIndex = LunarDate.elementOf(monthIndex);
                animalIndex = LunarDate.monthAnimal(
                        month == 1 && monthIndex % 12 == 0 ? year - 1 : year, monthIndex % 12);
                iconText1 = CalendarActivity.zodiacSymbols[lunar.monthMansion()];

                // === Draw Post-Month Days ===
                for (k = 1; cellIdx < 42 ; cellIdx++, firstDay++, k++) {
                    // day of month
                    canvas2.drawText(chars, 0, LunarTables.writeNumber(k, chars),
                            (cellIdx % 7 + 0.6f) * u, (1.5f + cellIdx / 7) * v,
                            activity.dimNumberPaint);
                    // Trailing cells from the next month fill the grid up to 42 cells. They are
                    // dimmed like the leading cells, with k counting from 1 again.
                    lunar.setDay(firstDay);
                    if (lunar.day != 1) {
                        LunarTables.writeLunarDayChars(lunar.day, chars);
                        canvas2.drawText(chars, 0, 2, (cellIdx % 7 + 0.05f) * u,
                                (1.9f + cellIdx / 7) * v, activity.dimSmallTextPaint);
                    } else
                        canvas2.drawText(CalendarActivity.lunarMonthNames[lunar.month - 1],
                                (cellIdx % 7 + 0.05f) * u, (1.9f + cellIdx / 7) * v,
                                activity.dimSmallTextPaint);

                    LunarTables.writeStemBranch(lunar.dayStem(), lunar.dayBranch(), chars);
                    coordsArr[0] = coordsArr[2] = (1f + cellIdx % 7) * u;
                    coordsArr[1] = rowHeight + (1 + cellIdx / 7) * v;
                    coordsArr[3] = coordsArr[1] + rowHeight;
                    canvas2.drawPosText(chars, 0, 2, coordsArr, activity.dimCornerTextPaint);
                }
            } else if (state.unit == 6) {
                // Day view: the date header, an hours table on the right, compasses along the
                // bottom and events on the left.
                final float titleCenterX = 3.5f;
                final float symbolsY = v * 0.9f;

                // lunar is set to the shown day and drives every lunar value in this view.
                lunar.setDay(day);
                title = BaseCalendarActivity.formatLongDate(year,
                        month, dayOfMonth);
                canvas2.drawText(title, titleCenterX * u, v / 2f * 0.9f, activity.headerPaint);
                elementIndex = LunarDate.elementOf(lunar.dayCycleIndex());
                animalIndex = lunar.dayBranch();
                iconText1 = CalendarActivity.zodiacSymbols[lunar.mansionIndex()];
                iconText2 = CalendarActivity.extraSymbols[lunar.twelveSpiritIndex()];
                canvas2.drawText(
                        BaseCalendarActivity.weekdayName(state.getWeekDay()),
                        titleCenterX * u, symbolsY, activity.dayPaint);
                
                final int cycleIndex = lunar.dayCycleIndex();
                // Column positions for the hours table: the hour range at 5.5u, stem-branch at
                // 4.6u and the smile icon at 6.65u. The rows start 1.5v down.
                final float xHourRange = u * 5.5f;
                final float xStemBranch = u * 4.6f;
                final float xType = u * 6.65f;
                final float yOfs = (v * 1.5f);
                final float compassSize = u * 0.5f;

                // draw the twelve double hours
                {
                    final Paint dgGreen = activity.smallTextPaint, dgBlack = activity.largeLeftPaint;
                    float[] coordsArr = { 0, 0, 0 };

                    float rowHeight = Math.abs(dgBlack.ascent())
                            + dgBlack.descent();
                    coordsArr[0] = xHourRange;
                    coordsArr[1] = yOfs;
                    coordsArr[2] = xStemBranch;

                    // Layout of chars for one hour row: positions 0-1 hold stem and branch, 2-3
                    // the start hour, 4 a '-', 5-6 the end hour and 7-9 ':00'. Positions 4 and 7
                    // to 9 are set once, and the rest are rewritten per row.
                    chars[4] = '-';
                    chars[7] = ':';
                    chars[8] = '0';
                    chars[9] = '0';
                    // The cycle is reduced to 0-59, and stem and branch are its remainders by 10
                    // and 12; for example, cycle 25 gives stem 5 and branch 1.
                    byte dayCycle = (byte) (cycleIndex % 60);
                    byte dayStem = (byte) (dayCycle % 10);
                    byte dayBranch = (byte) (dayCycle % 12);
                    int hourStem = lunar.firstHourStem();
                    // Twelve two-hour rows with branches 0 to 11 and stems continuing from
                    // firstHourStem mod 10. Row i spans (2i - 1) mod 24 to 2i + 1, so row 0 reads
                    // 23-01:00 and row 11 reads 21-23:00.
                    for (int i = 0; i < 12; i++) {
                        LunarTables.writeStemBranch(
                                hourStem++ % 10, i, chars);
                        chars[2] = (char) (((i * 2 - 1 + 24) % 24) / 10 + '0');
                        chars[3] = (char) (((i * 2 - 1 + 24) % 24) % 10 + '0');
                        chars[5] = (char) ((i * 2 + 1) / 10 + '0');
                        chars[6] = (char) ((i * 2 + 1) % 10 + '0');
                        // Draws eight characters starting at index 2, which is the hour range
                        // text.
                        canvas2.drawText(chars, 2, 8, coordsArr[0],
                                coordsArr[1], dgGreen);
                        canvas2.drawText(chars, 0, 2, coordsArr[2],
                                coordsArr[1], dgBlack);
                        coordsArr[1] += rowHeight;
                        // A quarter-row gap separates the first six rows from the last six.
                        if (i == 5)
                            coordsArr[1] += rowHeight * 0.25;
                    }

                    // draw smile
                    byte hourGood = (byte) ((1218473912604790L >> (dayBranch*4)) & 0xf);
                    // hourGood is the 4-bit field at position dayBranch of the packed constant
                    // (bits dayBranch*4 and up) and selects the icon's row. Rows past 5 also shift
                    // by the quarter-row gap, so the icon stays aligned with the hours table.
                    tempRect.set(xType, v * 1.2f,
                            u * 6.95f, yOfs);
                    tempRect.offset(0, rowHeight * hourGood);
                    if (hourGood > 5)
                        tempRect.offset(0, rowHeight * 0.25f);
                    canvas2.drawBitmap(LunarTables.getSmileIcon((byte)4), null, tempRect,
                            activity.iconPaint);

                    // draw the direction compasses
                    tempRect.set(0, v * 6.45f, compassSize, v * 6.95f);
                    // An attribute from 0 to 7 becomes a compass angle in 45-degree steps; any
                    // other value passes -1 to drawCompass.
                    byte attribute = LunarTables.getDayAttribute(0, dayCycle);
                    RotatedDrawer.drawCompass(canvas2, 0, attribute >= 0 && attribute <= 7 ? attribute
                            * 45f : -1f, tempRect);
                    canvas2.drawText(CalendarActivity.firstCompassLabel, tempRect.right, tempRect.bottom - 0.1f*v,
                            dgGreen);
                    // Each compass group is placed 2.5 compass widths to the right of the previous
                    // one.
                    tempRect.offset(compassSize * 2.5f, 0);
                    attribute = LunarTables.getDayAttribute(1, dayCycle);
                    RotatedDrawer.drawCompass(canvas2, 0, attribute >= 0 && attribute <= 7 ? attribute
                            * 45f : -1f, tempRect);
                    canvas2.drawText(CalendarActivity.secondCompassLabel, tempRect.right, tempRect.bottom - 0.1f*v,
                            dgGreen);
                    // Stem and branch opposite the day's: stem + 4 mod 10 and branch + 6 mod 12.
                    // For example, stem 7 and branch 2 give stem 1 and branch 8, whose characters
                    // label this group.
                    byte oppositeStem = (byte) ((dayStem + 4) % 10);
                    byte oppositeBranch = (byte) ((dayBranch + 6) % 12);
                    LunarTables.writeStemBranch(oppositeStem, oppositeBranch, chars);
                    tempRect.offset(compassSize * 2.5f, 0);
                    activity.drawAnimalIcon(canvas2, CalendarActivity.directionIcon, 
                        tempRect.left, tempRect.top, compassSize);
                    tempRect.offset(compassSize * 0.7f, 0);
                    // Angle from the day branch in 90-degree steps: branch 0 gives 14 mod 4 = 2,
                    // so 180 degrees, and branch 3 gives 270.
                    RotatedDrawer.drawCompass(canvas2, 0, (14-dayBranch)%4 * 90f, tempRect);
                    tempRect.offset(compassSize * 0.5f, 0);
                    activity.drawAnimalIcon(canvas2, (int) oppositeBranch, 
                        tempRect.left+compassSize*0.15f, tempRect.top, compassSize);
                    canvas2.drawText(chars, 0, 2, tempRect.right, tempRect.bottom - 0.1f*v,
                            dgGreen);

                    // day view icon
                    this.tempRect.set(u * 6.4f, v * 1.05f, u
                            * 6.8f, v * 1.05f + 0.4f * u);
                    canvas2.drawBitmap(CalendarActivity.dayViewIcon, null, this.tempRect,
                            activity.iconPaint);

                    // draw the important events
                    float singleLineH = Math.abs(activity.pinkTextPaint
                            .ascent())
                            + activity.pinkTextPaint.descent();
                    // Same slot scheme as the month grid: 31 slots per solar month for private
                    // events and 30 per lunar month for public ones.
                    final int privateActvityIndex = (dayOfMonth - 1) + (month - 1)
                            * 31;
                    final int publicActivityIndex = (lunar.month - 1) * 30
                            + lunar.day - 1;
                    final boolean hasPrivateActivity = (activity.privateEvents != null
                            && activity.privateEvents[privateActvityIndex] != null
                            && activity.privateEvents[privateActvityIndex].firstYear <= year);
                    final boolean hasPublicActivity = (activity.publicEvents != null
                            && activity.publicEvents[publicActivityIndex] != null
                            && activity.publicEvents[publicActivityIndex].firstYear <= year);
                    // Each event section that is present reserves two and a half lines (a
                    // half-line gap, a header and one entry) above eventsLimit. eventsLimit sits
                    // just above the compass row at 6.45v.
                    float privateEventsH = hasPrivateActivity ? singleLineH * 2.5f : 0;
                    float publicEventsH = hasPublicActivity ? singleLineH * 2.5f : 0;
                    float totalEventsH = privateEventsH + publicEventsH;
                    float eventsLimit = v * 6.44f;
                    coordsArr[0] = u * 0.25f;
                    coordsArr[1] = yOfs;

                    // holIdx comes from holidays.findIndex in holiday mode 0 and is -1 otherwise.
                    int holIdx = CalendarActivity.holidayMode != 0 ? -1 : 
                        activity.holidays.findIndex(year, state.getDayNumber());
                    // write the holidays
                    if (holIdx >= 0) {
                        // Holidays may use only the space left after reserving room for the event
                        // sections.
                        float eventsLimit2 = eventsLimit - totalEventsH;
                        // Runs while the cursor points at an entry for this day. varCount counts
                        // this day's entries from the cursor on. When the next line would cross
                        // the limit and more than one entry remains, a single "more" line with
                        // that count replaces them; a lone remaining holiday is drawn anyway.
                        while (activity.holidays.entries[holIdx].dayIndex == day) {
                            boolean limitReached = coordsArr[1] + singleLineH >= eventsLimit2;
                            int endOfs = holIdx;
                            while (endOfs < activity.holidays.entries.length
                                    && activity.holidays.entries[endOfs].dayIndex == day) ++endOfs;
                            int varCount = endOfs - holIdx;
                            if (limitReached && varCount > 1) {
                                canvas2.drawText(
                                        String.format(CalendarActivity.moreEventsFormat, varCount), 
                                        coordsArr[0], coordsArr[1], activity.pinkTextPaint);
                                coordsArr[1] += singleLineH;
                                break;
                            }
                            canvas2.drawText(
                                    activity.holidays.entries[holIdx].holiday.name, 
                                    coordsArr[0], coordsArr[1], activity.pinkTextPaint);
                            // Stops at the end of the entries array, which also keeps the while
                            // condition from reading past it.
                            if (++holIdx >= activity.holidays.entries.length)
                                break;
                            coordsArr[1] += singleLineH;
                        }
                    }

                    // write the private events
                    if (hasPrivateActivity) {
                        // Private events may run down to the space reserved for public events.
                        float eventsLimit2 = eventsLimit - publicEventsH;
                        coordsArr[1] += singleLineH * 0.5f;
                        canvas2.drawText(CalendarActivity.privateEventsHeader, 
                                coordsArr[0], coordsArr[1],
                                activity.smallTextPaint);
                        coordsArr[1] += singleLineH;
                        // infoIdx is the number of entries that will not fit: entries not after
                        // the shown year minus the whole lines left. With 3.4 lines of room and 5
                        // such entries it is 2, so the loop draws three entries and then a "more"
                        // line showing 2.
                        int infoIdx = -(int) ((eventsLimit2 - coordsArr[1]) / singleLineH);
                        for (DateEntry d : (List<DateEntry>) activity.privateEvents[privateActvityIndex].entries) {
                            if (d.date.year <= year) ++infoIdx;
                        }

                        for (DateEntry entry : (List<DateEntry>) activity.privateEvents[privateActvityIndex].entries) {
                            // Entries dated after the shown year are skipped, matching the count
                            // above.
                            if (entry.date.year > year) continue;
                            // A "more" line replaces the remaining entries only when more than one
                            // would be hidden.
                            if (infoIdx > 1 && coordsArr[1] + singleLineH >= eventsLimit2) {
                                canvas2.drawText(
                                        String.format(CalendarActivity.moreEventsFormat, infoIdx), 
                                        coordsArr[0], coordsArr[1], activity.pinkTextPaint);
                                coordsArr[1] += singleLineH;
                                break;
                            }
                            canvas2.drawText(entry.name, 
                                    coordsArr[0], coordsArr[1],
                                    activity.pinkTextPaint);
                            coordsArr[1] += singleLineH;
                        }
                    }

                    // write the public events
                    if (hasPublicActivity) {
                        coordsArr[1] += singleLineH * 0.5f;
                        canvas2.drawText(CalendarActivity.publicEventsHeader, 
                                coordsArr[0], coordsArr[1],
                                activity.smallTextPaint);
                        coordsArr[1] += singleLineH;
                        // Same overflow count as for private events, but measured against the full
                        // eventsLimit, since nothing is reserved below the public section.
                        int infoIdx = -(int) ((eventsLimit - coordsArr[1]) / singleLineH);
                        for (DateEntry d : (List<DateEntry>) activity.publicEvents[publicActivityIndex].entries) {
                            if (d.date.year <= year) ++infoIdx;
                        }
                        for (DateEntry entry : (List<DateEntry>) activity.publicEvents[publicActivityIndex].entries) {
                            if (entry.date.year > year) continue;
                            if (infoIdx > 1 && 
                                    coordsArr[1] + singleLineH >= eventsLimit) {
                                canvas2.drawText(
                                        String.format(CalendarActivity.moreEventsFormat, infoIdx), 
                                        coordsArr[0], coordsArr[1], activity.pinkTextPaint);
                                coordsArr[1] += singleLineH;
                                break;
                            }
                            canvas2.drawText(entry.name, 
                                    coordsArr[0], coordsArr[1],
                                    activity.pinkTextPaint);
                            coordsArr[1] += singleLineH;
                        }
                    }
                } // draw hours
            } // end day view
            else if (state.unit == 9) {
                // Year view: twelve month tiles in three columns by four rows below the header,
                // each tile u3 wide and v3 tall.
                int Rows = 4;
                int Columns = 3;
                float u3 = X / (float) Columns;
                float v3 = (Y - v) / Rows;
                final float titleCenterX = 3.5f;

                // GregorianCalendar months start at 0, so month index 5 is June. This date only
                // feeds the year text and, below, the month names, which is why day 3 works in
                // every month.
                GregorianCalendar gc = new GregorianCalendar(year, 5, 3);
                title = BaseCalendarActivity.yearFormat.format(gc.getTime());
                canvas2.drawText(title, titleCenterX * u, v / 2f
                        * 0.9f, activity.headerPaint);

                LunarDate tempStateOfYear = lunar;
                // June 1 falls after the lunar new year, so the year name and icons describe the
                // lunar year that covers most of the solar year.
                tempStateOfYear.setDay(SolarDate.dayOf(year, 6, 1));
                canvas2.drawText(
                        String.format(CalendarActivity.yearNameFormat, 
                                CalendarActivity.stemNames[tempStateOfYear.yearStem()],
                                CalendarActivity.branchNames[tempStateOfYear.yearBranch()],
                                CalendarActivity.animalNames[tempStateOfYear.yearBranch()]),
                        titleCenterX * u,
                        0.9f * v, activity.dayPaint);

                elementIndex = LunarDate.elementOf(tempStateOfYear.yearCycleIndex());
                animalIndex = tempStateOfYear.yearBranch();
                iconText1 = CalendarActivity.zodiacSymbols[tempStateOfYear.yearMansion()];

                int currentMonthIdx = 0;
                SolarDate currentDate = new SolarDate(CalendarActivity.today);
                // Highlights the tile of today's month when the shown year is the current one.
                if (year == currentDate.getYear()) {
                    currentMonthIdx = currentDate.getMonth() - 1;
                    this.tempRect.set(currentMonthIdx % Columns * u3, currentMonthIdx
                            / Columns * v3 + v, (1 + currentMonthIdx % Columns)
                            * u3, (1 + currentMonthIdx / Columns) * v3 + v);
                    canvas2.drawRect(this.tempRect, activity.cellFillPaint);
                    canvas2.drawRect(this.tempRect, activity.cellStrokePaint);
                }

                // sb is kept at length 2 for writeLunarDay, and chars is replaced by a
                // two-character buffer for the month stem-branch.
                StringBuilder sb = new StringBuilder(2);
                sb.setLength(2);
                float[] coordsArr2 = { 0, 0, 0, 0 };
                chars = new char[] {0, 0};
                float singleLineH2 = Math.abs(activity.cornerTextPaint
                        .ascent())
                        + activity.cornerTextPaint.descent();
                // h and s are the stem and branch for the month tiles; -1 means they are not set
                // yet.
                int h = -1, s = -1;
                for (int k = 0; k < 12; k++) {
                    gc.set(GregorianCalendar.MONTH, k);
                    canvas2.drawText(
                            BaseCalendarActivity.monthFormat.format(gc.getTime()),
                            (k%Columns + 0.5f) * u3, (k/Columns + 0.35f) * v3 + v,
                            activity.centeredNumberPaint);

                    // The lunar dates of the 1st and of the last day of each solar month become
                    // the tile's second and third lines.
                    tempStateOfYear.setDay(SolarDate.dayOf(year, 1 + k, 1));
                    LunarTables.writeLunarDay(tempStateOfYear.day, sb);
                    canvas2.drawText(String.format(CalendarActivity.monthStartFormat, 
                            CalendarActivity.lunarMonthShortNames[tempStateOfYear.month - 1], 
                            tempStateOfYear.leap ? CalendarActivity.leapMarker : "", sb),
                        (k%Columns + 0.5f) * u3, (k/Columns + 0.65f) * v3 + v, activity.centeredSmallTextPaint);

                    tempStateOfYear.setDay(SolarDate.dayOf(year, 1 + k,
                            SolarDate.daysInMonth(year, (byte) (1 + k))));
                    LunarTables.writeLunarDay(tempStateOfYear.day, sb);
                    canvas2.drawText(String.format(CalendarActivity.monthEndFormat, 
                            CalendarActivity.lunarMonthShortNames[tempStateOfYear.month - 1], 
                            tempStateOfYear.leap ? CalendarActivity.leapMarker : "", sb),
                        (k%Columns + 0.5f) * u3, (k/Columns + 0.85f) * v3 + v, activity.centeredSmallTextPaint);

                    // The first tile takes the stem and branch of the lunar month in effect on 31
                    // January. Each later tile advances both by one, mod 10 and mod 12, one step
                    // per solar month.
                    if (h == -1) {
                        h = tempStateOfYear.monthStem();
                        s = tempStateOfYear.monthBranch();
                    } else {
                        h = (h + 1) % 10;
                        s = (s + 1) % 12;
                    }
                    LunarTables.writeStemBranch(h, s, chars);
                    coordsArr2[0] = coordsArr2[2] = (0.9f + k % Columns) * u3;
                    coordsArr2[1] = singleLineH2 + (k/Columns) * v3 + v;
                    coordsArr2[3] = coordsArr2[1] + singleLineH2;
                    canvas2.drawPosText(chars, 0, 2, coordsArr2, activity.cornerTextPaint);
                }
            } // year view
            else if (state.unit == 99) {
                // Decade view: the same 3-by-4 tile layout, with tile k showing year startYear + k
                // - 1. Tiles 0 and 11 are the years just outside the decade and are dimmed.
                int Rows = 4;
                int Columns = 3;
                float u3 = X / (float) Columns;
                float v3 = (Y - v) / Rows;
                final float titleCenterX = 3.5f;
                // startYear is the year rounded down to a multiple of ten; for example, 2023 gives
                // 2020 and the title 2020 - 2029.
                final int startYear = year / 10 * 10;

                GregorianCalendar gc = new GregorianCalendar(startYear, 5, 3);
                StringBuilder b = new StringBuilder(BaseCalendarActivity.yearFormat.format(gc.getTime()));
                gc.set(GregorianCalendar.YEAR, startYear+9);
                b.append(" - ").append(BaseCalendarActivity.yearFormat.format(gc.getTime()));
                canvas2.drawText(b.toString(), titleCenterX * u, v / 2f * 0.9f, activity.headerPaint);

                LunarDate ds = lunar;
                // The year names in the title come from June 1 of the decade's first and last
                // years.
                ds.setDay(SolarDate.dayOf(startYear, 6, 1));
                canvas2.drawRect(0, v * 0.6f, X, v, activity.gridPaint);
                b.setLength(0);

                b.append(String.format(CalendarActivity.yearNameFormat, 
                        CalendarActivity.stemNames[ds.yearStem()],
                        CalendarActivity.branchNames[ds.yearBranch()],
                        CalendarActivity.animalNames[ds.yearBranch()]));
                ds.setDay(SolarDate.dayOf(startYear+9, 6, 1));
                canvas2.drawText(b.append(" - ").append(String.format(CalendarActivity.yearNameFormat, 
                            CalendarActivity.stemNames[ds.yearStem()],
                            CalendarActivity.branchNames[ds.yearBranch()],
                            CalendarActivity.animalNames[ds.yearBranch()])).toString(),
                        titleCenterX * u,
                        0.9f * v, activity.dayPaint);

                short todayYear = SolarDate.yearOf(CalendarActivity.today);
                // Today's year is on tile todayYear mod 10 + 1, because tile 0 is the year before
                // the decade; 2027 is tile 8, which is column 2 of row 2.
                if (year/10 == todayYear/10) {
                    int currentYearIdx = todayYear % 10 + 1;
                    this.tempRect.set(currentYearIdx % Columns * u3, currentYearIdx / Columns * v3 + v,
                            (1 + currentYearIdx % Columns) * u3, (1 + currentYearIdx / Columns) * v3 + v);
                    canvas2.drawRect(this.tempRect, activity.cellFillPaint);
                    canvas2.drawRect(this.tempRect, activity.cellStrokePaint);
                }

                StringBuilder sb = new StringBuilder(2);
                sb.setLength(2);
                float[] coordsArr2 = { 0, 0, 0, 0 };
                chars = new char[] {0, 0};
                float singleLineH2 = Math.abs(activity.cornerTextPaint.ascent())
                        + activity.cornerTextPaint.descent();
                for (int k = 0; k < 12; k++) {
                    // Tiles 1 to 10 lie in the decade and use the full-strength paints; tiles 0
                    // and 11 use the dim ones.
                    boolean inDecade = k > 0 && k < 11;
                    gc.set(GregorianCalendar.YEAR, startYear + k - 1);
                    canvas2.drawText(
                            BaseCalendarActivity.yearFormat.format(gc.getTime()),
                            (k%Columns + 0.5f) * u3, (k/Columns + 0.35f) * v3 + v,
                            inDecade ? activity.centeredNumberPaint : activity.dimCenteredNumberPaint);

                    // Lunar dates of 1 January and 31 December of the tile's year.
                    ds.setDay(SolarDate.dayOf(startYear + k - 1, 1, 1));
                    LunarTables.writeLunarDay(ds.day, sb);
                    canvas2.drawText(String.format(CalendarActivity.monthStartFormat, 
                            CalendarActivity.lunarMonthShortNames[ds.month - 1], 
                            ds.leap ? CalendarActivity.leapMarker : "", sb),
                            (k%Columns + 0.5f) * u3, (k/Columns + 0.65f) * v3 + v,
                            inDecade ? activity.centeredSmallTextPaint : activity.dimCenteredSmallTextPaint);

                    ds.setDay(SolarDate.dayOf(startYear + k - 1, 12,
                            SolarDate.daysInMonth((short) (startYear+k-1), (byte) 12)));
                    LunarTables.writeLunarDay(ds.day, sb);
                    canvas2.drawText(String.format(CalendarActivity.monthEndFormat, 
                            CalendarActivity.lunarMonthShortNames[ds.month - 1], 
                            ds.leap ? CalendarActivity.leapMarker : "", sb),
                            (k%Columns + 0.5f) * u3, (k/Columns + 0.85f) * v3 + v, 
                            inDecade ? activity.centeredSmallTextPaint : activity.dimCenteredSmallTextPaint);

                    // Stem and branch are read after ds was set to 31 December, so they belong to
                    // the lunar year running on that date. The branch also picks the tile's animal
                    // icon.
                    int s = ds.yearBranch();
                    int h = ds.yearStem();
                    LunarTables.writeStemBranch(h, s, chars);
                    coordsArr2[0] = coordsArr2[2] = (0.9f + k % Columns) * u3;
                    coordsArr2[1] = singleLineH2 + (k/Columns) * v3 + v;
                    coordsArr2[3] = coordsArr2[1] + singleLineH2;
                    canvas2.drawPosText(chars, 0, 2, coordsArr2,
                            inDecade ? activity.cornerTextPaint : activity.dimCornerTextPaint);
                    activity.drawAnimalIcon(canvas2, s, u3 * (k%Columns + 0.02f),
                            v3 * (k/Columns + 0.02f) + v, u3 * 0.25f);
                }
            } // decade view
            // Shared header icons set by the layout above: the month grid sets three, the day view
            // four, the year view three and the decade view none.
            if (elementIndex >= 0) {
                activity.drawElementIcon(canvas2, elementIndex, 0.09f * v, 0.45f * u);
            }
            if (animalIndex >= 0) {
                activity.drawAnimalIcon(canvas2, animalIndex, 0.38f * u, 0.05f * v, u * 0.5f);
            }
            if (iconText1 != null) {
                canvas2.drawText(iconText1, 0, 1, 0.83f * u, 0.47f * v,
                        activity.labelPaint);
            }
            if (iconText2 != null) {
                canvas2.drawText(iconText2, 0, 1, 1.2f * u, 0.47f * v,
                        activity.labelPaint);
            }
        }
        // draw the cached bitmap, zoomed while switching views
        long now = SystemClock.elapsedRealtime();
        // The zoom timer starts on the first frame after animateToDay and lasts 250 ms. Once a
        // frame arrives at or after the end time, the old page is dropped and the plain bitmap is
        // drawn.
        if (previousBitmap != null) {
            if (animEndTime == 0 && animStartTime == 0) {
                animStartTime = now;
                animEndTime = animStartTime + 250;
            } else if (now >= animEndTime) {
                previousBitmap = null;
            }
        }
        if (previousBitmap != null) {
            // Progress runs from 0 to below 1, since a frame at or past the end time never reaches
            // this point.
            float val = (now - animStartTime)
                    / (float) (animEndTime - animStartTime);
            // Hi is the page that grows out of the day's cell and lo is the page it covers. Hi is
            // the new page when zooming in and the old one when zooming out, with progress
            // reversed so the old page shrinks back.
            final Bitmap cachedHiBmp = forward ? bitmap : previousBitmap;
            final Bitmap cachedLoBmp = forward ? previousBitmap : bitmap;
            float progressHi = val;
            if (!forward) {
                progressHi = 1 - progressHi;
            }
            float widthHi, widthLo;
            widthLo = startWidth;
            widthHi = endWidth;
            float widthDiff = widthHi - widthLo;
            // Scale of the hi page relative to the cell: 1 at progress 0 and endWidth / startWidth
            // at progress 1. With a cell X/7 wide this ends at 7, so the cell-sized page fills the
            // whole width.
            float scaledHiWidth = 1 + (widthDiff/widthLo) * progressHi;
            float centerX = (endCenterX - startCenterX) * progressHi + startCenterX;
            float centerY = (endCenterY - startCenterY) * progressHi + startCenterY;
            // The hi page's half-height follows its half-width through the page's aspect ratio Y /
            // X.
            float destOfsX2 = startWidth * scaledHiWidth / 2 ;
            float destOfsY2 = ((float)Y / X) * destOfsX2 ;
            // Hi's opacity rises with its size and lo's falls, so the larger hi is, the more
            // opaque it is.
            activity.overlayBitmapPaint.setAlpha((int) (progressHi * 255));
            float destOfsW = (bounds.width() * scaledHiWidth);
            activity.pageBitmapPaint.setAlpha((int) (255 - progressHi * 255));
            // Lo is scaled by the same factor about the cell centre, so the cell stays under the
            // hi page while both expand.
            float destOfsX = (startCenterX * scaledHiWidth);
            float destOfsY = (startCenterY * scaledHiWidth);
            tempRect.set(centerX - destOfsX, centerY - destOfsY, centerX
                    - destOfsX + destOfsW, centerY - destOfsY
                    + ((float)Y / X) * destOfsW);
            canvas.drawBitmap(cachedLoBmp, null, tempRect, activity.pageBitmapPaint);

            tempRect.set(centerX - destOfsX2, centerY - destOfsY2, centerX + destOfsX2, centerY + destOfsY2);
            // Shifts the rectangle back by the bounds origin, since the canvas is already
            // translated by it.
            tempRect.offset(-bounds.left, -bounds.top);
            canvas.drawBitmap(cachedHiBmp, null, tempRect, activity.overlayBitmapPaint);
        } else {
            // Without a zoom the cached page is copied as is, and the press highlight and
            // selection are drawn over it.
            canvas.drawBitmap(bitmap, 0, 0, activity.whitePaint);

            RectF highlightBounds = tempRect;
            if (highlightDay == -2) {
                // -2 covers the right-hand area from 4.5u, where the day view draws its hours
                // table.
                highlightBounds.set(4.5f * u, 1 * v, 6.7f * u, 7 * v);
            } else if (highlightDay == -3) {
                // -3 covers the top-left header icons. The area is wider in the day view, where a
                // fourth icon sits at 1.2u.
                highlightBounds.set(0, 0, (state.unit == 6 ? 1.7f : 1.2f)
                        * u, 1 * v / 1.7f);
            } else if (highlightDay == -4) {
                // -4 covers the bottom strip from 6.45v, which is the day view's compass row.
                highlightBounds.set(0, 6.45f * v, 4.5f * u, 7 * v);
            } else if (highlightDay > 0) {
                // A positive value is a day number mapped to its cell in the current layout;
                // cellRect returns null when that day is not shown.
                highlightBounds = cellRect(highlightDay, state.unit,
                        highlightBounds);
            } else {
                highlightBounds = null;
                // -1 redraws the title with the fill and stroke highlight paints instead of
                // drawing a rectangle.
                if (highlightDay == -1) {
                    canvas.drawText(title, 3.5f * u, v / 2f
                            * 0.9f, activity.highlightFillPaint);
                    canvas.drawText(title, 3.5f * u, v / 2f
                            * 0.9f, activity.highlightStrokePaint);
                }
            }
            if (highlightBounds != null) {
                canvas.drawRect(highlightBounds, activity.pressedPaint);
            }

            // Outlines the selected day's cell or tile; the day view is skipped because it has no
            // cells.
            if (state.unit != 6)
            {
                RectF dayBounds = cellRect(state.getDayNumber(), state.unit, tempRect);
                if (dayBounds != null)
                    canvas.drawRoundRect(dayBounds, 3f, 3f, activity.selectionStrokePaint);
            }
        }
        // Undoes the translate applied at the start.
        canvas.restore();
    }
}
