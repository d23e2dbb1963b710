/*
 * Shows two calendar pages that slide horizontally or vertically above a lunar footer, and turns
 * touches into page moves, cell selections and screen openings. onLayout must run before any draw
 * or touch, because it creates the shared CalendarState, the rectangles, the paints and the page
 * states. A press stores a cell code in the current page's highlightDay. Drags move the pages
 * through shiftHorizontal or shiftVertical, and a release either starts a DragFlingTracker fling
 * or passes the code to selectCell. onDraw advances the tracker, flips currentIndex when the other
 * page lands, and repaints the cached footer when needsRedraw is set.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.defaults.EventInfo;
import app.defaults.LunarDate;
import app.defaults.SolarDate;

/**
 * Acts as the DayChangeListener that RuleMatcher.compute reports to, collecting special, do and
 * don't notes for the footer during onDraw.
 */
final class LunarPagerView extends View implements DayChangeListener {
    /**
     * Which press area is lit: 0 for none, and -1 for the left 65% of the footer, which is set on
     * ACTION_DOWN only for units 6 and 11.
     */
    private int pressZone;
    /**
     * Unit and day index that the titles and footer describe. refreshTexts copies the current
     * page's state into it whenever they differ, so it can lag behind a page during a drag.
     */
    public CalendarState state;
    /**
     * Index into pages of the page treated as in view. It is flipped with (i + 1) % 2 once the
     * other page has settled on pageBounds, or when a selection scrolls to it.
     */
    int currentIndex;
    private CalendarActivity activity;
    /**
     * Neither text view is assigned here, yet refreshTexts writes to both from onLayout on, so
     * they must be set before the first layout.
     */
    public TextView titleView;
    public TextView detailView;
    /**
     * Year branch index taken from lunarDate while the footer is painted, then used to pick the
     * animal icon.
     */
    private int iconIndex;
    /**
     * Exactly two pages: one in view and one placed beside it on the side a drag is heading, with
     * their roles swapped through currentIndex.
     */
    CalendarPage[] pages;
    /**
     * Whole view area. Its width scales the footer layout and the press rectangle, and its bottom
     * ends the footer.
     */
    private Rect viewBounds;
    /**
     * Resting place of the page in view, inset from the clip by one pixel on each side and five at
     * the top. A page sitting exactly here is the one currentIndex should name.
     */
    private Rect pageBounds;
    /**
     * Area the pages may paint into. Its width and height are the distance one page step moves in
     * a drag, and its bottom is where the footer begins.
     */
    private Rect clipBounds;
    DragFlingTracker gesture;
    /**
     * Footer image kept between frames and repainted only when needsRedraw is set or no buffer
     * exists yet.
     */
    private Bitmap buffer;
    /**
     * Set by onLayout, resetPages and refreshTexts whenever the selected state changes, and
     * cleared as soon as the footer is repainted.
     */
    private boolean needsRedraw;
    /**
     * Scratch lunar date reused by refreshTexts and onDraw; each sets it with setDay before
     * reading it.
     */
    private LunarDate lunarDate;
    /**
     * The three builders are cleared at the start of each footer note pass, then filled by
     * onSpecial, onDo and onDont.
     */
    private StringBuilder infoText;
    private StringBuilder doText;
    private StringBuilder dontText;
    private RuleMatcher ruleMatcher;
    /**
     * Scratch record for the two solar-term rows, reset before each footer paint that uses it.
     */
    private EventInfo solarTerm;
    /**
     * Shared scratch rectangle, used first for the icon and then for the pressed footer area in
     * the same frame.
     */
    private RectF tempRect;

    public LunarPagerView(CalendarActivity activity, Context context) {
        super(context);
        this.infoText = new StringBuilder();
        this.doText = new StringBuilder();
        this.dontText = new StringBuilder();
        this.ruleMatcher = new RuleMatcher();
        this.tempRect = new RectF();
        this.pages = new CalendarPage[2];
        this.activity = activity;
        pages[0] = new CalendarPage(activity);
        pages[1] = new CalendarPage(activity);
        this.gesture = new DragFlingTracker();
        this.pageBounds = new Rect();
        this.clipBounds = new Rect();
        this.viewBounds = new Rect();
        this.lunarDate = new LunarDate();
        this.solarTerm = new EventInfo();
    }

    /**
     * Moves the horizontal pair so the page in view sits at x. It wraps x back inside the clip and
     * steps a copy of state once per page width crossed. For example, with the clip from 0 to 480
     * and x = -500, one step(1) gives x = -20. The current page gets that state at -20, and the
     * other page gets one more step(1) and sits at 460 to fill the gap on the right. swapState is
     * then called on the pair, and the wrapped x is returned.
     */
    private int shiftHorizontal(int x) {
        Rect bounds = pageBounds;
        Rect clip = clipBounds;
        int top = bounds.top;
        int pageWidth = clip.width();
        // The copy starts from the selected state, not from a page's own state, so each call
        // recomputes both pages from state and the total offset.
        CalendarState shifted = new CalendarState(this.state);
        while (x < clip.left) {
            x += pageWidth;
            shifted.step(1);
        }
        while (x >= clip.right) {
            x -= pageWidth;
            shifted.step(17);
        }
        CalendarPage curPage = this.pages[this.currentIndex];
        CalendarPage altPage = this.pages[(this.currentIndex + 1) % 2];
        curPage.state.unit = shifted.unit;
        curPage.state.setIndex(shifted.index);
        curPage.offsetBounds(x, top);
        // A negative x leaves a gap on the right, so the other page goes one width right with one
        // more step(1). A zero or positive x leaves a gap on the left, which is filled one width
        // left with step(17).
        if (x < 0) {
            shifted.step(1);
            altPage.offsetBounds(pageWidth + x, top);
        } else {
            shifted.step(17);
            altPage.offsetBounds(x - pageWidth, top);
        }
        altPage.state.unit = shifted.unit;
        altPage.state.setIndex(shifted.index);
        curPage.swapState(altPage);
        return x;
    }

    /**
     * Vertical counterpart of shiftHorizontal. pos is wrapped into the clip height with step(0)
     * per height above the clip top and step(16) per height at or below its bottom, and the
     * current page is placed at pos. The other page fills the gap above or below with one further
     * step. With a clip from 0 to 482 and pos 500, one step(16) leaves pos at 18, and the other
     * page sits at 18 - 482 = -464.
     */
    private int shiftVertical(int pos) {
        Rect bounds = pageBounds;
        Rect clip = clipBounds;
        int left = bounds.left;
        int pageHeight = clip.height();
        CalendarPage curPage = this.pages[this.currentIndex];
        CalendarPage altPage = this.pages[(this.currentIndex + 1) % 2];
        CalendarState shifted = new CalendarState(state);
        while (pos < clip.top) {
            pos += pageHeight;
            shifted.step(0);
        }
        while (pos >= clip.bottom) {
            pos -= pageHeight;
            shifted.step(16);
        }
        curPage.state.unit = shifted.unit;
        curPage.state.setIndex(shifted.index);
        curPage.offsetBounds(left, pos);
        if (pos < 0) {
            shifted.step(0);
            altPage.offsetBounds(left, pageHeight + pos);
        } else {
            shifted.step(16);
            altPage.offsetBounds(left, pos - pageHeight);
        }
        altPage.state.unit = shifted.unit;
        altPage.state.setIndex(shifted.index);
        curPage.swapState(altPage);
        return pos;
    }

    /**
     * Clears each page's bitmap reference and marks the footer for repainting, then requests a
     * frame so both are drawn again from the current state.
     */
    public final void resetPages() {
        this.needsRedraw = true;
        int len = this.pages.length;
        for (int i = 0; i < len; i++) {
            CalendarPage page = this.pages[i];
            page.bitmap = null;
        }
        this.invalidate();
    }

    /**
     * Called back by ruleMatcher.compute during onDraw. It appends to doText, which onDraw
     * clears before each compute.
     */
    @Override
    public final void onDo(int activity) {
        LunarTables.appendSeparated(this.doText, LunarTables.luckNames[activity]);
    }

    /**
     * Brings state in line with the page in view and rewrites the title and detail texts. Without
     * force it does nothing unless the page's state differs by sameAs, or by matches on the index.
     * In that case it copies the unit and index, marks the footer dirty and goes on as if forced.
     * Units 6 and 11 show a short date plus a lunar detail line, unit 9 a month and year, unit 99
     * a year, and any other unit clears both views.
     */
    public final void refreshTexts(boolean force) {
        if (!force && (!this.state.sameAs(this.pages[this.currentIndex].state)
                || !this.state.matches(this.pages[this.currentIndex].state.index))) {
            CalendarState current = this.pages[this.currentIndex].state;
            this.state.unit = current.unit;
            this.state.setIndex(current.index);
            this.needsRedraw = true;
            force = true;
        }
        if (force) {
            switch (this.state.unit) {
                case 6:
                case 11: {
                    this.titleView.setText(BaseCalendarActivity.formatShortDate(this.state.year, this.state.month, this.state.day));
                    // The detail line is filled from the lunar date of the selected day index. It
                    // holds the year and month numbers, the year's stem and branch names, the day
                    // name, the leap label only for a leap month, and the two characters written
                    // by writeLunarDay.
                    LunarDate detailDate = this.lunarDate;
                    detailDate.setDay(this.state.index);
                    // Sized to two characters before writeLunarDay receives it.
                    StringBuilder sb = new StringBuilder(2);
                    sb.setLength(2);
                    LunarTables.writeLunarDay(detailDate.day, sb);
                    String text = String.format(CalendarActivity.lunarDateFormat, Integer.valueOf(detailDate.year),
                            Integer.valueOf(detailDate.month), CalendarActivity.stemNames[detailDate.yearStem()],
                            CalendarActivity.branchNames[detailDate.yearBranch()],
                            CalendarActivity.lunarDayNames[detailDate.day - 1],
                            detailDate.leap ? CalendarActivity.leapMonthLabel : "", sb);
                    this.detailView.setText(text);
                    break;
                }
                case 9:
                    this.titleView.setText(BaseCalendarActivity.formatMonthYear(this.state.year, this.state.month));
                    this.detailView.setText("");
                    break;
                case 99:
                    this.titleView.setText(BaseCalendarActivity.formatYear(this.state.year));
                    this.detailView.setText("");
                    break;
                default:
                    this.titleView.setText("");
                    this.detailView.setText("");
                    break;
            }
        }
    }

    /**
     * Acts on a cell code from a tap and reports whether a move or animation was started, so the
     * caller knows to redraw. Negative codes are commands: -4 and -2 open screens 1 and 2, -3
     * opens screen 0 for units 6 and 11 and otherwise picker 0, and -1 animates out by one unit. A
     * non-negative code is a day index. One outside the LunarTables range returns false at once
     * and leaves the texts untouched.
     */
    protected final boolean selectCell(int code, boolean selectOnly) {
        boolean moving;
        if (code < 0) {
            switch (code) {
                case -4:
                    this.activity.openScreen(1);
                    moving = false;
                    break;
                case -3:
                    if (this.state.unit != 6 && this.state.unit != 11) {
                        this.activity.openPicker(0);
                        moving = false;
                        break;
                    }
                    this.activity.openScreen(0);
                    moving = false;
                    break;
                case -2:
                    this.activity.openScreen(2);
                    moving = false;
                    break;
                case -1: {
                    CalendarPage page = this.pages[this.currentIndex];
                    int unit = this.state.unit;
                    // zoom out to the next wider unit
                    for (int i = 0; i <= 0; i++) {
                        switch (unit) {
                            case 9:
                                unit = 99;
                                break;
                            case 11:
                                unit = 9;
                                break;
                            case 6:
                                unit = 11;
                                break;
                            default:
                                break;
                        }
                    }
                    moving = page.animateToDay(unit);
                    break;
                }
                default:
                    moving = false;
                    break;
            }
        } else {
            if (code < LunarTables.firstDay || code > LunarTables.lastDay) {
                return false;
            }
            // 256 means the day lies on the current page. 0, 1, 16 and 17 each start a scroll that
            // brings the other page in from one side.
            int rangeFlags = this.state.rangeFlags(code);
            if (rangeFlags != 256) {
                this.gesture.reset();
                switch (rangeFlags) {
                    case 0:
                        // Each start offset lies one pixel more than a full clip height or width
                        // past the page edge, so the first shift wraps at least once and steps the
                        // state. pageBounds.top or left fills both remaining position arguments.
                        this.gesture.startScroll(this.pageBounds.top + this.clipBounds.height() + 1, this.pageBounds.top, this.pageBounds.top, DragFlingTracker.STATE_HEADER_SCROLL);
                        break;
                    case 1:
                        this.gesture.startScroll(this.pageBounds.left + this.clipBounds.width() + 1, this.pageBounds.left, this.pageBounds.left, DragFlingTracker.STATE_CONTENTS_SCROLL);
                        break;
                    case 16:
                        this.gesture.startScroll(-this.clipBounds.height() - 1, this.pageBounds.top, this.pageBounds.top, DragFlingTracker.STATE_HEADER_SCROLL);
                        break;
                    case 17:
                        this.gesture.startScroll(-this.clipBounds.width() - 1, this.pageBounds.left, this.pageBounds.left, DragFlingTracker.STATE_CONTENTS_SCROLL);
                        break;
                    default:
                        break;
                }
                CalendarPage curPage = this.pages[this.currentIndex];
                // The old page's pressed cell is cleared before the flip, so it is not drawn lit
                // as it slides out.
                if (curPage.highlightDay != 0) {
                    curPage.highlightDay = 0;
                }
                // The incoming page first takes the outgoing page's state. The setIndex below then
                // moves it to the tapped day, and currentIndex now names it.
                CalendarPage altPage = this.pages[(this.currentIndex + 1) % 2];
                altPage.state.unit = curPage.state.unit;
                altPage.state.setIndex(curPage.state.index);
                this.currentIndex = (this.currentIndex + 1) % 2;
                moving = true;
            } else {
                moving = false;
            }
            this.pages[this.currentIndex].state.setIndex(code);
            // A tap on a day already on the page zooms in, unless selectOnly asks only to select
            // it.
            if (rangeFlags == 256 && !selectOnly) {
                CalendarPage page = this.pages[this.currentIndex];
                int unit = this.state.unit;
                // zoom in to the next narrower unit
                for (int i = 0; i <= 0; i++) {
                    switch (unit) {
                        case 11:
                            unit = 6;
                            break;
                        case 99:
                            unit = 9;
                            break;
                        case 9:
                            unit = 11;
                            break;
                        default:
                            break;
                    }
                }
                moving = page.animateToDay(unit);
            }
        }
        // Called without force, so any change made above to the page in view reaches state and the
        // titles.
        this.refreshTexts(false);
        return moving;
    }

    /**
     * Don't callback from compute. It appends to dontText.
     */
    @Override
    public final void onDont(int activity) {
        LunarTables.appendSeparated(this.dontText, LunarTables.luckNames[activity]);
    }

    /**
     * A negative spirit skips the day-name prefix. value is offset by 3, so values down to -3
     * are valid.
     */
    @Override
    public final void onSpecial(int spirit, int value) {
        // One row holds them all, so each note after the first is set off by a comma.
        if (this.infoText.length() > 0) {
            this.infoText.append(", ");
        }
        if (spirit >= 0) {
            this.infoText.append(LunarTables.dayNames[spirit]);
            this.infoText.append(": ");
        }
        this.infoText.append(LunarTables.specialLuckNames[value + 3]);
    }

    /**
     * Paints one frame. It advances the gesture, places both pages, draws them inside clipBounds,
     * then draws the footer bitmap below the clip, repainting it first when needed. It requests
     * another frame while anything still moves.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        boolean gestureTerminated = false;
        boolean animating;
        // The CONTENTS states move pages horizontally and the HEADER states vertically. The FLING
        // states mark a gesture that has ended and may chain a settling scroll.
        switch (gesture.state) {
            case DragFlingTracker.STATE_CONTENTS_FLING:
                gestureTerminated = true;
                // fall through
            case DragFlingTracker.STATE_CONTENTS_SCROLL: {
                // Moves the pair to the tracker's position for this frame. The wrapped offset is
                // kept as the start of any settling scroll.
                int offset = shiftHorizontal(Math.round(gesture.currentPosition()));
                // A tracker in any state other than STATE_INITIAL is still in motion, so another
                // frame is needed.
                if (gesture.state != DragFlingTracker.STATE_INITIAL) {
                    animating = true;
                } else if (gestureTerminated && gesture.startScroll(offset, pageBounds.left, clipBounds.width() + pageBounds.left, DragFlingTracker.STATE_CONTENTS_SCROLL)) {
                    refreshTexts(false);
                    animating = true;
                } else {
                    // Motion is over. If the page named current is not at pageBounds, the other
                    // page has landed there, so currentIndex flips before the titles are synced to
                    // it.
                    if (!pageBounds.equals(this.pages[this.currentIndex].getBounds())) {
                        this.currentIndex = (this.currentIndex + 1) % 2;
                    }
                    refreshTexts(false);
                    animating = false;
                }
                break;
            }
            case DragFlingTracker.STATE_HEADER_FLING:
                gestureTerminated = true;
                // fall through
            case DragFlingTracker.STATE_HEADER_SCROLL: {
                int offset = shiftVertical(Math.round(gesture.currentPosition()));
                if (gesture.state != DragFlingTracker.STATE_INITIAL) {
                    animating = true;
                    break;
                }
                // Same settling step as the horizontal case, using pageBounds.top and one clip
                // height below it.
                if (gestureTerminated && gesture.startScroll(offset, pageBounds.top, pageBounds.top + clipBounds.height(), DragFlingTracker.STATE_HEADER_SCROLL)) {
                    refreshTexts(false);
                    animating = true;
                    break;
                }
                if (!pageBounds.equals(this.pages[this.currentIndex].getBounds())) {
                    this.currentIndex = (this.currentIndex + 1) % 2;
                }
                // After the refresh, control falls into default, which marks the frame as still.
                refreshTexts(false);
            }
            // fall through
            default:
                animating = false;
                break;
        }
        canvas.save();
        // Both pages are drawn in full; the clip hides whatever part of either lies outside
        // clipBounds.
        canvas.clipRect(this.clipBounds);
        CalendarPage[] pages = this.pages;
        int len = pages.length;
        for (int i = 0; i < len; i++) {
            CalendarPage page = pages[i];
            page.draw(canvas);
        }
        canvas.restore();
        int viewWidth = this.viewBounds.width();
        // The footer geometry scales with the view width. With a width of 480, iconArea is 108,
        // the icon's bottom sits at 86.4 and bufferOffset is -21.6. bufferHeight is the footer
        // height plus 21, because the negative offset is cut to -21 before it is subtracted. That
        // extra band lets the buffer start above the clip bottom.
        float iconArea = viewWidth * 0.225F;
        float iconBottom = iconArea * 0.8F;
        float bufferOffset = -iconArea * 0.2F;
        int bufferHeight = this.viewBounds.bottom - this.clipBounds.bottom - (int) bufferOffset;
        if (this.buffer == null || this.needsRedraw) {
            this.needsRedraw = false;
            // A buffer of the right size is cleared to transparent and reused. Any change of size,
            // as after a new layout, allocates a new ARGB_8888 bitmap.
            if (this.buffer != null && this.buffer.getWidth() == viewWidth && this.buffer.getHeight() == bufferHeight) {
                this.buffer.eraseColor(0);
            } else {
                this.buffer = Bitmap.createBitmap(viewWidth, bufferHeight, Bitmap.Config.ARGB_8888);
            }
            Canvas bufCanvas = new Canvas(buffer);
            // Drawing shifts down by the overlap band, so footer coordinates start at the clip
            // bottom. height is the footer height in those coordinates: 321 + (-21.6) cut to 299
            // for a 300 px footer.
            bufCanvas.translate(0.0F, -bufferOffset);
            int height = (int) (bufferHeight + bufferOffset);
            // The gradient covers the top four fifths of the footer, as bounded in onLayout. The
            // rectangle fills the rest down to height with footerFillPaint.
            activity.footerGradient.draw(bufCanvas);
            bufCanvas.drawRect(0.0F, this.activity.footerGradient.getBounds().bottom, viewWidth, height, this.activity.footerFillPaint);
            int rightMargin = (int) iconArea;
            // For unit 9 the lookup day becomes the 15th of the selected month; for example, day 3
            // at index i gives i + 12. For unit 99 in months below 3 it moves 150 days on. Other
            // units use the selected day.
            int dayIndex = this.state.index;
            if (this.state.unit == 9) {
                dayIndex = dayIndex - this.state.day + 15;
            } else if (this.state.unit == 99 && this.state.month < 3) {
                dayIndex += 150;
            }
            lunarDate.setDay(dayIndex);
            // The drawPosText positions x0, y0, x1, y1 for the two stem-branch glyphs.
            float[] glyphPositions = {0.0F, 0.0F, 0.0F, 0.0F};
            float[] widths = {0.0F};
            // ganzhi receives the two stem-branch glyphs for each pillar. buf is the digit and
            // time scratch for the solar-term and holiday rows.
            char[] ganzhi = new char[15];
            char[] buf = new char[9];
            float pillarRowHeight = Math.abs(this.activity.stemBranchPaint.ascent()) + this.activity.stemBranchPaint.descent();
            // The year pillar is always drawn on the first row. Its second glyph is placed at
            // viewWidth minus the icon area, and the first one measured glyph width to its left,
            // with both at the pillar row height.
            int year = lunarDate.yearCycleIndex();
            LunarTables.writeStemBranch(year % 10, year % 12, ganzhi);
            this.activity.stemBranchPaint.getTextWidths(ganzhi, 0, 1, widths);
            glyphPositions[2] = viewWidth - rightMargin;
            glyphPositions[0] = glyphPositions[2] - widths[0];
            glyphPositions[3] = pillarRowHeight;
            glyphPositions[1] = pillarRowHeight;
            bufCanvas.drawPosText(ganzhi, 0, 2, glyphPositions, this.activity.stemBranchPaint);
            // The pillar label starts at the second glyph's x and is drawn with the left-aligned
            // label paint.
            bufCanvas.drawText(CalendarActivity.pillarLabels[0], glyphPositions[2], glyphPositions[3], this.activity.stemBranchLabelPaint);
            this.iconIndex = lunarDate.yearBranch();
            // Unit 99 shows the year pillar only. Other units add the month pillar on row two, and
            // units other than 9 add the day pillar on row three.
            if (this.state.unit != 99) {
                int month = lunarDate.monthCycleIndex();
                // Each cycle index is split into stem by % 10 and branch by % 12; the day's index
                // is first reduced by % 60.
                byte day = (byte) (lunarDate.dayCycleIndex() % 60);
                LunarTables.writeStemBranch(month % 10, month % 12, ganzhi);
                glyphPositions[1] = glyphPositions[3] = 2.0F * pillarRowHeight;
                bufCanvas.drawPosText(ganzhi, 0, 2, glyphPositions, this.activity.stemBranchPaint);
                bufCanvas.drawText(CalendarActivity.pillarLabels[1], glyphPositions[2], glyphPositions[3], this.activity.stemBranchLabelPaint);
                if (this.state.unit != 9) {
                    LunarTables.writeStemBranch(day % 10, day % 12, ganzhi);
                    glyphPositions[1] = glyphPositions[3] = 3.0F * pillarRowHeight;
                    bufCanvas.drawPosText(ganzhi, 0, 2, glyphPositions, this.activity.stemBranchPaint);
                    bufCanvas.drawText(CalendarActivity.pillarLabels[2], glyphPositions[2], glyphPositions[3], this.activity.stemBranchLabelPaint);
                }
                // textY starts just under the first pillar row and moves down one rowHeight per
                // drawn row; maxY is the footer's last baseline.
                float textY = pillarRowHeight * 0.95F;
                float maxY = height;
                float rowHeight = Math.abs(this.activity.noteTextPaint.ascent()) + this.activity.noteTextPaint.descent();
                // Units 9 and 11 reach this branch and get solar-term rows; unit 6 gets the note
                // text in the else part.
                if (this.state.unit != 6) {
                    // buffer layout: day number, blank, "HH:MM"
                    buf[0] = '8';
                    buf[1] = '8';
                    buf[2] = ' ';
                    buf[5] = ':';
                    solarTerm.reset();
                    float numberX = this.activity.numberTextPaint.measureText(buf, 0, 2) * 1.025F;
                    // The bottom row comes from setYearTerm, the row above it from the setTerm call
                    // further down.
                    solarTerm.setYearTerm(this.state.year, (this.state.month - 1) * 2 + 1);
                    // writeNumber fills buf from index 0 and returns its length. Hour and minute
                    // go in at 3 and 6, around the fixed colon, so drawing five characters from 3
                    // gives the time.
                    int count = LunarTables.writeNumber(solarTerm.day, buf);
                    LunarTables.writePaddedNumber(solarTerm.hour, buf, 3);
                    LunarTables.writePaddedNumber(solarTerm.minute, buf, 6);
                    // timeX is where the time ends, measured over six characters from the blank
                    // after the day. The term name starts 3% past it.
                    float timeX = this.activity.numberTextPaint.measureText(buf, 2, 6) + numberX;
                    bufCanvas.drawText(buf, 0, count, numberX, maxY, this.activity.numberTextPaint);
                    bufCanvas.drawText(buf, 3, 5, timeX, maxY, this.activity.numberTextPaint);
                    bufCanvas.drawText(LunarTables.solarTerms[solarTerm.termIndex], 1.03F * timeX, maxY, this.activity.noteTextPaint);
                    solarTerm.setTerm((this.state.month - 1) * 2);
                    int count1 = LunarTables.writeNumber(solarTerm.day, buf);
                    LunarTables.writePaddedNumber(solarTerm.hour, buf, 3);
                    LunarTables.writePaddedNumber(solarTerm.minute, buf, 6);
                    float termY = maxY - rowHeight;
                    bufCanvas.drawText(buf, 0, count1, numberX, termY, this.activity.numberTextPaint);
                    bufCanvas.drawText(buf, 3, 5, timeX, termY, this.activity.numberTextPaint);
                    bufCanvas.drawText(LunarTables.solarTerms[solarTerm.termIndex], 1.03F * timeX, termY, this.activity.noteTextPaint);
                    int selectedIndex = this.state.index;
                    // monthStart is the index of the 1st of the selected month, and monthEnd the
                    // first index after the month. Day 10 at index 1009 gives 1000 and, for a
                    // 30-day month, 1030.
                    int monthStart = selectedIndex - this.state.day + 1;
                    int monthEnd = monthStart + SolarDate.daysInMonth(this.state.year, this.state.month);
                    // Holiday rows stop one row above the upper term row, so they never reach it.
                    float holidayLimit = termY - rowHeight;
                    if (this.state.unit == 11) {
                        // holidays from the selected day to the end of the month
                        int entry;
                        // Holidays are listed only when holidayMode is 0. A negative index from
                        // findIndex skips the list.
                        if (CalendarActivity.holidayMode == 0) {
                            entry = this.activity.holidays.findIndex(this.state.year, selectedIndex);
                        } else {
                            entry = -1;
                        }
                        if (entry >= 0) {
                            do {
                                // Entries are walked in array order. The walk stops at the first
                                // one at or past monthEnd, at the row limit, or at the array end.
                                if (this.activity.holidays.entries[entry].dayIndex >= monthEnd) {
                                    break;
                                }
                                // The number drawn is the day of the month, dayIndex - monthStart
                                // + 1, so index 1009 in a month starting at 1000 prints 10. The
                                // selected day's holiday uses the highlight paint.
                                bufCanvas.drawText(buf, 0, LunarTables.writeNumber(this.activity.holidays.entries[entry].dayIndex - monthStart + 1, buf),
                                        numberX, textY, this.activity.numberTextPaint);
                                bufCanvas.drawText(this.activity.holidays.entries[entry].holiday.name, 1.03F * numberX, textY,
                                        this.activity.holidays.entries[entry].dayIndex == selectedIndex
                                                ? this.activity.highlightTextPaint : this.activity.lunarTextPaint);
                                textY += rowHeight;
                                if (textY >= holidayLimit) {
                                    break;
                                }
                                entry++;
                            } while (entry < this.activity.holidays.entries.length);
                        }
                        // then holidays from the start of the month before the selected day
                        int earlier;
                        if (CalendarActivity.holidayMode == 0) {
                            // The second pass starts at the 1st of the month and stops before the
                            // selected day, where the first pass began. It is skipped if the first
                            // pass already filled the rows.
                            earlier = this.activity.holidays.findIndex(this.state.year, monthStart);
                        } else {
                            earlier = -1;
                        }
                        if (earlier >= 0 && textY < holidayLimit) {
                            do {
                                if (this.activity.holidays.entries[earlier].dayIndex >= selectedIndex) {
                                    break;
                                }
                                bufCanvas.drawText(buf, 0, LunarTables.writeNumber(this.activity.holidays.entries[earlier].dayIndex - monthStart + 1, buf),
                                        numberX, textY, this.activity.numberTextPaint);
                                bufCanvas.drawText(this.activity.holidays.entries[earlier].holiday.name, 1.03F * numberX, textY,
                                        this.activity.lunarTextPaint);
                                textY += rowHeight;
                                if (textY >= holidayLimit) {
                                    break;
                                }
                                earlier++;
                            } while (earlier < this.activity.holidays.entries.length);
                        }
                    }
                } else {
                    // Note lines wrap at the first glyph's x minus one more glyph width, which
                    // leaves room before the pillars.
                    float textWidth = glyphPositions[0] - widths[0];
                    this.infoText.setLength(0);
                    this.doText.setLength(0);
                    this.dontText.setLength(0);
                    // year, month and day here are the cycle values computed above for the
                    // pillars; they are passed with the mansion and twelve-spirit indices. compute
                    // reports back through onSpecial, onDo and onDont on this view.
                    byte mansion = this.lunarDate.mansionIndex();
                    byte officer = this.lunarDate.twelveSpiritIndex();
                    this.ruleMatcher.compute(year, month, day, null, mansion, officer, this);
                    // Special notes, if any, take one highlighted row without wrapping.
                    if (infoText.length() > 0) {
                        bufCanvas.drawText(infoText.toString(), 0.0F, textY, this.activity.highlightTextPaint);
                        textY += rowHeight;
                    }
                    int dontLines;
                    StaticLayout dontLayout;
                    CharSequence dontChars;
                    // The don't block is laid out first only to learn its line count, which
                    // decides how the do block shares space; it is drawn after the do block. Both
                    // layouts use lunarTextPaint, which shares its text size with noteTextPaint
                    // from onLayout.
                    if (dontText.length() > 0) {
                        dontText.insert(0, CalendarActivity.lunarNotePrefix);
                        dontChars = dontText;
                        dontLayout = new StaticLayout(dontChars, this.activity.lunarTextPaint, (int) textWidth,
                                Layout.Alignment.ALIGN_NORMAL, 0.0F, 0.0F, false);
                        dontLines = dontLayout.getLineCount();
                    } else {
                        dontLayout = null;
                        dontChars = null;
                        dontLines = 0;
                    }
                    if (doText.length() > 0) {
                        doText.insert(0, CalendarActivity.notePrefix);
                        CharSequence doChars = doText;
                        StaticLayout doLayout = new StaticLayout(doChars, this.activity.lunarTextPaint, (int) textWidth,
                                Layout.Alignment.ALIGN_NORMAL, 0.0F, 0.0F, false);
                        int doLines = doLayout.getLineCount();
                        float noteLimit;
                        // The do block is capped at noteLimit only when both blocks together would
                        // pass maxY; otherwise it may run to maxY.
                        if ((doLines + dontLines) * rowHeight + textY > maxY) {
                            // share the remaining lines between both note blocks
                            int lines = (int) ((int) (maxY - textY) / rowHeight) + 1;
                            // Worked case with rowHeight 20 and 90 px left: lines = 4 + 1 = 5.
                            // With dontLines 2 (≤ 3) notes get 3 lines. With dontLines 4, lines
                            // becomes 6 and notes get 3.
                            int noteLines;
                            if (lines >= 3) {
                                if (dontLines <= (lines + 1) / 2) {
                                    noteLines = lines - dontLines;
                                } else {
                                    lines++;
                                    noteLines = lines / 2;
                                }
                            } else {
                                noteLines = lines > dontLines ? lines - dontLines : 1;
                            }
                            noteLimit = noteLines * rowHeight + textY;
                        } else {
                            noteLimit = maxY;
                        }
                        for (int i = 0; i < doLines; i++) {
                            // When the next row would reach the limit and more lines remain, the
                            // rest of the text from this line's start is ellipsized into one row
                            // and drawn. textY then reaches the limit and the loop ends, so that
                            // row is the block's last.
                            if (textY + rowHeight >= noteLimit && i != doLines - 1) {
                                doChars = TextUtils.ellipsize(doChars.subSequence(doLayout.getLineStart(i), doChars.length()),
                                        this.activity.lunarTextPaint, textWidth, TextUtils.TruncateAt.END);
                                bufCanvas.drawText(doChars, 0, doChars.length(), 0.0F, textY, this.activity.noteTextPaint);
                            } else {
                                bufCanvas.drawText(doChars, doLayout.getLineStart(i), doLayout.getLineEnd(i), 0.0F, textY, this.activity.noteTextPaint);
                            }
                            textY += rowHeight;
                            if (textY >= noteLimit) {
                                break;
                            }
                        }
                    }
                    if (dontChars != null) {
                        for (int i = 0; i < dontLines; i++) {
                            // The don't block gets the same single-row ellipsis, bounded by maxY
                            // instead of noteLimit.
                            if (textY + rowHeight >= maxY && i != dontLines - 1) {
                                dontChars = TextUtils.ellipsize(dontChars.subSequence(dontLayout.getLineStart(i), dontChars.length()),
                                        this.activity.lunarTextPaint, textWidth, TextUtils.TruncateAt.END);
                                bufCanvas.drawText(dontChars, 0, dontChars.length(), 0.0F, textY, this.activity.lunarTextPaint);
                            } else {
                                bufCanvas.drawText(dontChars, dontLayout.getLineStart(i), dontLayout.getLineEnd(i), 0.0F, textY, this.activity.lunarTextPaint);
                            }
                            textY += rowHeight;
                            if (textY >= maxY) {
                                break;
                            }
                        }
                    }
                }
            }
            // The icon is fitted into an iconArea square, keeping its shape, with its right edge
            // at the view edge and its bottom at iconBottom. With iconArea 108, a 200 by 100 icon
            // is drawn 108 by 54, and a 100 by 200 icon 54 by 108.
            Bitmap icon = LunarTables.getAnimalIcon((byte) iconIndex);
            float iconHeightRatio = (float) icon.getHeight() / icon.getWidth();
            float iconHeight = iconHeightRatio * iconArea;
            float iconWidth;
            if (iconHeight > iconArea) {
                iconWidth = iconArea / iconHeightRatio;
                iconHeight = iconArea;
            } else {
                iconWidth = iconArea;
            }
            tempRect.set(viewWidth - iconWidth, iconBottom - iconHeight, viewWidth, iconBottom);
            bufCanvas.drawBitmap(icon, null, tempRect, activity.iconPaint);
        }
        canvas.save();
        // The footer is drawn from the clip bottom but raised by the overlap band, so that band
        // covers the bottom of the page area.
        canvas.translate(0.0F, clipBounds.bottom);
        canvas.drawBitmap(buffer, 0.0F, bufferOffset, activity.whitePaint);
        // The press rectangle uses the same translated space: it spans the left 65% of the view
        // and the full view height downward from the clip bottom.
        if (pressZone != 0) {
            RectF r = null;
            switch (pressZone) {
                case -1:
                    RectF rf = tempRect;
                    float w, h;
                    w = viewBounds.width();
                    h = viewBounds.height();
                    rf.set(0.0F, 0.0F, w * 0.65F, h);
                    r = rf;
                    break;
                default:
                    break;
            }
            if (r != null) {
                canvas.drawRect(r, activity.pressedPaint);
            }
        }
        canvas.restore();
        // Frames keep coming while the gesture moves, or while the current page still holds a
        // previousBitmap.
        if (animating || pages[currentIndex].previousBitmap != null) {
            invalidate();
        }
    }

    @Override
    protected final void onLayout(boolean didChange, int left, int top, int right, int bot) {
        if (this.state == null) {
            // A startDay of 0 means starting from today.
            this.state = new CalendarState(this.activity.startUnit,
                    activity.startDay == 0 ? CalendarActivity.today : this.activity.startDay);
        }
        this.needsRedraw = true;
        // The page bottom equals the view width, so the grid is nearly square. The clip ends two
        // pixels lower, and the footer takes everything between the clip bottom and bot.
        pageBounds.set(left + 1, top + 5, right - 1, right - left);
        clipBounds.set(left, top, right, right - left + 2);
        viewBounds.set(left, top, right, bot);
        int vw = pageBounds.width();
        int vh = pageBounds.height();
        // One seventh of the page height, matching the seven rows the touch code divides a page
        // into. The text sizes below are fractions of it.
        float lineHeight = (vh * (1 / 7f));
        this.activity.whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.activity.whitePaint.setColor(-1);
        this.activity.gridPaint = new Paint();
        this.activity.gridPaint.setColor(-4662404);
        this.activity.gridPaint.setStrokeWidth(1.0F);
        this.activity.headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.activity.headerPaint.setColor(-11513776);
        this.activity.headerPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        this.activity.headerPaint.setTextSize(lineHeight / 2.5F);
        this.activity.headerPaint.setTextAlign(Paint.Align.CENTER);
        this.activity.dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activity.dayPaint.setColor(-16777216);
        this.activity.dayPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        this.activity.dayPaint.setTextSize(lineHeight / 3.5F);
        this.activity.dayPaint.setTextAlign(Paint.Align.CENTER);
        this.activity.numberPaint = new Paint(this.activity.dayPaint);
        this.activity.numberPaint.setTextSize(lineHeight / 2.5F);
        this.activity.numberPaint.setTextAlign(Paint.Align.RIGHT);
        this.activity.smallTextPaint = new Paint(this.activity.numberPaint);
        this.activity.smallTextPaint.setTextAlign(Paint.Align.LEFT);
        this.activity.smallTextPaint.setTextSize(lineHeight / 3.5F);
        this.activity.smallTextPaint.setColor(-16744448);
        this.activity.centeredNumberPaint = new Paint(this.activity.numberPaint);
        this.activity.centeredNumberPaint.setTextAlign(Paint.Align.CENTER);
        this.activity.centeredSmallTextPaint = new Paint(this.activity.smallTextPaint);
        this.activity.centeredSmallTextPaint.setTextAlign(Paint.Align.CENTER);
        this.activity.dimCenteredNumberPaint = new Paint(this.activity.centeredNumberPaint);
        this.activity.dimCenteredNumberPaint.setColor(-5197648);
        this.activity.dimCenteredSmallTextPaint = new Paint(this.activity.centeredSmallTextPaint);
        this.activity.dimCenteredSmallTextPaint.setColor(-6242144);
        this.activity.purpleTextPaint = new Paint(this.activity.smallTextPaint);
        this.activity.purpleTextPaint.setColor(-8388480);
        this.activity.pinkTextPaint = new Paint(this.activity.smallTextPaint);
        this.activity.pinkTextPaint.setColor(-1048448);
        this.activity.cornerTextPaint = new Paint(this.activity.smallTextPaint);
        this.activity.cornerTextPaint.setTextAlign(Paint.Align.RIGHT);
        this.activity.cornerTextPaint.setColor(-8347520);
        this.activity.cornerTextPaint.setTextSize(lineHeight / 4.0F);
        this.activity.largeLeftPaint = new Paint(this.activity.cornerTextPaint);
        this.activity.largeLeftPaint.setTextSize(lineHeight / 2.5F);
        this.activity.largeLeftPaint.setTextAlign(Paint.Align.LEFT);
        this.activity.dimNumberPaint = new Paint(this.activity.numberPaint);
        this.activity.dimNumberPaint.setColor(-5197648);
        this.activity.dimSmallTextPaint = new Paint(this.activity.smallTextPaint);
        this.activity.dimSmallTextPaint.setColor(-6242144);
        this.activity.dimCornerTextPaint = new Paint(this.activity.cornerTextPaint);
        this.activity.dimCornerTextPaint.setColor(-6242144);
        this.activity.highlightStrokePaint = new Paint(this.activity.headerPaint);
        this.activity.highlightFillPaint = new Paint(this.activity.headerPaint);
        this.activity.highlightStrokePaint.setColor(-13312);
        this.activity.highlightStrokePaint.setStyle(Paint.Style.STROKE);
        this.activity.highlightStrokePaint.setStrokeWidth(2.0F);
        this.activity.highlightFillPaint.setColor(-37888);
        this.activity.cellFillPaint = new Paint();
        this.activity.cellFillPaint.setColor(-1114164);
        this.activity.cellFillPaint.setStyle(Paint.Style.FILL);
        this.activity.cellStrokePaint = new Paint();
        this.activity.cellStrokePaint.setColor(-12018900);
        this.activity.cellStrokePaint.setStrokeWidth(1.0F);
        this.activity.cellStrokePaint.setStyle(Paint.Style.STROKE);
        this.activity.selectionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.activity.selectionStrokePaint.setColor(-1140880384);
        this.activity.selectionStrokePaint.setStyle(Paint.Style.STROKE);
        this.activity.selectionStrokePaint.setStrokeWidth(3.0F);
        this.activity.pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.activity.pressedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.activity.pressedPaint.setColor(-1140859648);
        this.activity.pressedPaint.setStrokeWidth(3.0F);
        // The cell shape rounds only the top-left and top-right corners, by 6, and is sized to the
        // full page.
        this.activity.cellShape = new RoundRectShape(new float[]{6, 6, 6, 6, 0, 0, 0, 0}, null, null);
        this.activity.cellShape.resize(vw, vh);
        float footerHeight = bot - clipBounds.bottom;
        float pageWidth = vw;
        // The pillar text size is a fraction of the page width, but never more than footer height
        // / 3.65. A 480 px page with an 80 px footer gives 27.4, capped to about 21.9.
        float stemTextSize = pageWidth / 17.5F;
        if (stemTextSize > footerHeight / 3.65F) {
            stemTextSize = footerHeight / 3.65F;
        }
        this.activity.stemBranchPaint = new Paint(this.activity.largeLeftPaint);
        this.activity.stemBranchPaint.setColor(-7294848);
        this.activity.stemBranchPaint.setTextSize(stemTextSize);
        this.activity.stemBranchPaint.setTextAlign(Paint.Align.RIGHT);
        this.activity.stemBranchLabelPaint = new Paint(this.activity.stemBranchPaint);
        this.activity.stemBranchLabelPaint.setColor(-5197648);
        this.activity.stemBranchLabelPaint.setTextSize(stemTextSize * 0.729F);
        this.activity.stemBranchLabelPaint.setTextAlign(Paint.Align.LEFT);
        // The footer text paints form a chain of copies. number, note, lunar and highlight paints
        // share the size of page width / 21 and differ only in color and alignment.
        this.activity.numberTextPaint = new TextPaint(this.activity.stemBranchPaint);
        this.activity.numberTextPaint.setTextSize(pageWidth / 21.0F);
        this.activity.numberTextPaint.setColor(-5197648);
        this.activity.numberTextPaint.setTextAlign(Paint.Align.RIGHT);
        this.activity.noteTextPaint = new TextPaint(this.activity.numberTextPaint);
        this.activity.noteTextPaint.setColor(-5205840);
        this.activity.noteTextPaint.setTextAlign(Paint.Align.LEFT);
        this.activity.lunarTextPaint = new TextPaint(this.activity.noteTextPaint);
        this.activity.lunarTextPaint.setColor(-2058848);
        this.activity.highlightTextPaint = new TextPaint(this.activity.lunarTextPaint);
        this.activity.highlightTextPaint.setColor(-13312);
        this.activity.footerFillPaint = new Paint(this.activity.whitePaint);
        this.activity.footerFillPaint.setColor(-16777216);
        this.activity.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.activity.labelPaint.setColor(-14663648);
        this.activity.labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        this.activity.labelPaint.setTextSize(lineHeight / 2.8F);
        this.activity.labelPaint.setTextAlign(Paint.Align.LEFT);
        this.activity.iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.activity.footerGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-7303024, -12566464, -13355980, -13619152,
                -12566464, -13355980, -13619152, -13421773, -13619152, -14671840, -15724528, -16448251, -16777216, -16777216, -16777216});
        // The gradient runs from y 1 to four fifths of the footer height, across the full view
        // width.
        this.activity.footerGradient.setBounds(0, 1, viewBounds.width(), (bot - clipBounds.bottom) * 4 / 5);
        this.activity.pageBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.activity.overlayBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Rect pageRect = new Rect(this.pageBounds);
        CalendarState pageState = new CalendarState(this.state);
        int len = pages.length;
        // Page 0 gets the state and is put in view, so it becomes current. Page 1 gets it stepped
        // once and sits one clip width to the right.
        this.currentIndex = 0;
        for (int i = 0; i < len; i++) {
            CalendarPage page = this.pages[i];
            page.state.unit = pageState.unit;
            page.state.setIndex(pageState.index);
            pageState.step(0);
            page.setBounds(pageRect);
            pageRect.offset(clipBounds.width(), 0);
        }
        // Moving state off page 0's state lets the refreshTexts call below find a difference, copy
        // page 0's state back, set the titles and mark the footer dirty. This holds as long as the
        // stepped state no longer matches page 0.
        this.state.step(16);
        this.refreshTexts(false);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if (this.pages[this.currentIndex].previousBitmap != null) {
            handled = false;
        } else {
            touch: {
                boolean cancelled;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        pressZone = 0;
                        // The footer press zone exists only for units 6 and 11: below the clip and
                        // left of 65% of the view width.
                        if (this.state.unit == 6 || this.state.unit == 11) {
                            int boundRight = (int) (this.viewBounds.width() * 0.65F);
                            if (y > this.clipBounds.bottom && x < boundRight) {
                                pressZone = -1;
                            }
                        }
                        if (pressZone != 0) {
                            this.gesture.startDrag(event, x, y);
                            this.invalidate();
                            break touch;
                        }
                        for (int p = 0; p < 2; p++) {
                            Rect bounds = this.pages[p].getBounds();
                            if (bounds.contains(x, y)) {
                                this.currentIndex = p;
                                this.refreshTexts(false);
                                // A page press anchors the drag at the page's origin rather than
                                // at the touch point.
                                this.gesture.startDrag(event, bounds.left, bounds.top);
                                // Cells are resolved only once the tracker reports a press
                                // (STATE_DRAGGING).
                                if (gesture.state == DragFlingTracker.STATE_DRAGGING) {
                                    int oldHighlight = this.pages[p].highlightDay;
                                    CalendarPage page = this.pages[p];
                                    Rect pageRect = page.getBounds();
                                    int width = pageRect.width();
                                    int height = pageRect.height();
                                    // Cells are one seventh of the page width and height. The
                                    // touch coordinates used are the view's, not offsets from the
                                    // page origin.
                                    float cellWidth = width * 0.14285715F;
                                    float cellHeight = height * 0.14285715F;
                                    int code;
                                    // In the header row, units other than 99 give -3 near the left
                                    // and -1 further right. The left part is 1.7 cell widths for
                                    // unit 6 and 1.2 otherwise. Unit 99 gives 0, which selects
                                    // nothing.
                                    if (y < cellHeight) {
                                        // header row
                                        if (page.state.unit != 99) {
                                            if (x <= (page.state.unit == 6 ? 1.7F : 1.2F) * cellWidth) {
                                                code = -3;
                                            } else {
                                                code = -1;
                                            }
                                        } else {
                                            code = 0;
                                        }
                                    } else if (page.state.unit == 11) {
                                        byte day = page.state.day;
                                        SolarDate firstDay = new SolarDate(page.state.index - day + 1);
                                        // One to seven leading days from before the 1st fill the
                                        // first grid row, never zero. If the 1st falls in column
                                        // 3, leading is 3, so the top-left cell is the 1st's
                                        // dayNumber minus 3 and column 3 of the first row is the
                                        // 1st itself.
                                        int weekday = (firstDay.dayNumber + 1) % 7;
                                        int leading = weekday == 0 ? weekday + 7 : weekday;
                                        code = (int) (x / cellWidth) + ((int) (y / cellHeight) - 1) * 7 + (firstDay.dayNumber - leading);
                                    } else if (page.state.unit == 9) {
                                        // Below the header, months sit in 3 columns by 4 rows,
                                        // with month = column + row * 3 + 1. The day is clamped to
                                        // the month length, so day 31 in a 30-day month gives the
                                        // 30th.
                                        byte month = (byte) ((int) (x / (width / 3.0F))
                                                + (int) ((y - cellHeight) / ((height - cellHeight) / 4.0F)) * 3 + 1);
                                        byte day = page.state.day;
                                        short year = page.state.year;
                                        byte days = SolarDate.daysInMonth(year, month);
                                        code = SolarDate.dayOf((int) year, (int) month, day > days ? (int) days : (int) day);
                                    } else if (page.state.unit == 99) {
                                        // Years sit in the same 3 by 4 grid, starting one year
                                        // before the decade, so for year 1234 the cells run from
                                        // 1229 to 1240. The selected month and the clamped day are
                                        // kept.
                                        short year = (short) ((int) (x / (width / 3.0F)) + page.state.year / 10 * 10
                                                + (int) ((y - cellHeight) / ((height - cellHeight) / 4.0F)) * 3 - 1);
                                        byte day = page.state.day;
                                        byte month = page.state.month;
                                        byte days = SolarDate.daysInMonth(year, month);
                                        code = SolarDate.dayOf((int) year, (int) month, day > days ? (int) days : (int) day);
                                    } else if (page.state.unit == 6) {
                                        // For unit 6, the area from 4.5 to 6.7 cell widths below
                                        // the header gives -2, the bottom-left below 6.4 rows
                                        // gives -4, and anything else gives 0.
                                        if (x >= 4.5F * cellWidth && x <= 6.7F * cellWidth && y > 1.0F * cellHeight) {
                                            code = -2;
                                        } else if (x < 4.5F * cellWidth && y > 6.4F * cellHeight) {
                                            code = -4;
                                        } else {
                                            code = 0;
                                        }
                                    } else {
                                        code = 0;
                                    }
                                    // The code stays as the page's highlight until release; the
                                    // view redraws only when it changed.
                                    page.highlightDay = code;
                                    if (code != oldHighlight) {
                                        this.invalidate();
                                    }
                                }
                                break;
                            }
                        }
                        break touch;
                    }
                    case MotionEvent.ACTION_UP:
                        cancelled = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        switch (gesture.state) {
                            case DragFlingTracker.STATE_DRAGGING: {
                                gesture.velocityTracker.addMovement(event);
                                float dx = Math.abs(event.getX() - gesture.touchX);
                                float dy = Math.abs(event.getY() - gesture.touchY);
                                // A pressed footer zone is dropped, together with the tracker, as
                                // soon as the finger moves past the slop on either axis.
                                if (pressZone != 0) {
                                    if (dx > CalendarActivity.touchSlopX || dy > CalendarActivity.touchSlopY) {
                                        if (pressZone != 0) {
                                            pressZone = 0;
                                        }
                                        this.invalidate();
                                        this.gesture.reset();
                                    }
                                    break;
                                }
                                // A horizontal drag needs dx past its slop and larger than dy;
                                // failing that, dy past its slop makes it vertical. Once either is
                                // picked, the pressed cell is cleared so that release cannot
                                // select it.
                                if (dx > CalendarActivity.touchSlopX && dx > dy) {
                                    gesture.state = DragFlingTracker.STATE_CONTENTS_DRAGGING;
                                } else if (dy > CalendarActivity.touchSlopY) {
                                    gesture.state = DragFlingTracker.STATE_HEADER_DRAGGING;
                                }
                                if (gesture.state != DragFlingTracker.STATE_DRAGGING) {
                                    CalendarPage page = this.pages[this.currentIndex];
                                    boolean reset;
                                    if (page.highlightDay != 0) {
                                        page.highlightDay = 0;
                                        reset = true;
                                    } else {
                                        reset = false;
                                    }
                                    if (reset) {
                                        this.invalidate();
                                    }
                                }
                                break;
                            }
                            case DragFlingTracker.STATE_CONTENTS_DRAGGING:
                                this.gesture.velocityTracker.addMovement(event);
                                // The page in view follows the finger, offset by the tracker's
                                // deltaX, and shiftHorizontal wraps it and steps the states as
                                // needed.
                                this.shiftHorizontal((int) (event.getX() - this.gesture.deltaX));
                                this.invalidate();
                                break;
                            case DragFlingTracker.STATE_HEADER_DRAGGING:
                                this.gesture.velocityTracker.addMovement(event);
                                this.shiftVertical((int) (event.getY() - gesture.deltaY));
                                this.invalidate();
                                break;
                            default:
                                break;
                        }
                        break touch;
                    case MotionEvent.ACTION_CANCEL:
                        cancelled = true;
                        break;
                    default:
                        break touch;
                }
                // Reached only on up or cancel. cancelled tells the tap code below not to act.
                switch (gesture.state) {
                    case DragFlingTracker.STATE_CONTENTS_DRAGGING:
                    case DragFlingTracker.STATE_HEADER_DRAGGING: {
                        Rect bounds = this.pages[this.currentIndex].getBounds();
                        // A drag that starts a fling from the page's position ends its handling
                        // here, and onDraw then animates the fling.
                        if (gesture.startFling(bounds.left, bounds.top)) {
                            this.refreshTexts(false);
                            this.invalidate();
                            return true;
                        }
                    }
                    // fall through
                    case DragFlingTracker.STATE_DRAGGING: {
                        boolean drawPending;
                        if (pressZone != 0) {
                            if (!cancelled) {
                                boolean dismiss;
                                switch (pressZone) {
                                    case -1:
                                        // Releasing on the footer zone opens screen 0 for unit 6
                                        // and picker 1 for unit 11. The zone is then cleared
                                        // either way.
                                        if (this.state.unit == 6) {
                                            this.activity.openScreen(0);
                                        } else {
                                            this.activity.openPicker(1);
                                        }
                                        dismiss = false;
                                        break;
                                    default:
                                        pressZone = 0;
                                        dismiss = true;
                                        break;
                                }
                                drawPending = dismiss;
                            } else {
                                drawPending = false;
                            }
                            if (pressZone != 0) {
                                pressZone = 0;
                            }
                        } else {
                            int highlightCode;
                            if (!cancelled) {
                                highlightCode = this.pages[this.currentIndex].highlightDay;
                                // A quick tap of at most 200 ms on a day other than the selected
                                // one only selects it. A slower press, a tap on the selected day,
                                // or code -1 gets selectCell's full action, such as zooming in.
                                drawPending = highlightCode != 0 && selectCell(highlightCode,
                                        !this.state.matches(highlightCode)
                                                && event.getEventTime() - event.getDownTime() <= 200L
                                                && highlightCode != -1);
                            } else {
                                highlightCode = 0;
                                drawPending = false;
                            }
                            // Codes -2 to -4 keep their highlight after release. 0, -1 and day
                            // codes clear it on the page now in view, which selectCell may have
                            // changed.
                            if (highlightCode > -2) {
                                CalendarPage page = this.pages[this.currentIndex];
                                boolean reset;
                                if (page.highlightDay != 0) {
                                    page.highlightDay = 0;
                                    reset = true;
                                } else {
                                    reset = false;
                                }
                                if (reset) {
                                    drawPending = true;
                                }
                            }
                        }
                        if (drawPending) {
                            this.invalidate();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // A plain tap leaves the tracker in STATE_DRAGGING, so it is reset here for the
                // next press; other states are left as they are.
                if (gesture.state == DragFlingTracker.STATE_DRAGGING) {
                    gesture.reset();
                }
            }
            handled = true;
        }
        return handled;
    }
}
