package com.welrovel.ChineseLunarCalendar;

import app.defaults.SolarDate;

/**
 * What a page shows: the unit (6 day, 11 month, 9 year, 99 decade) and the selected day, both as
 * day number (index) and as Gregorian year, month and day of month.
 */
final class CalendarState {
    public int unit;
    public int index;
    public short year;
    public byte month;
    public byte day;

    /**
     * Unit 0 is no view, so an empty state is never the same page as a real one.
     */
    public CalendarState() {
    }

    public CalendarState(CalendarState state) {
        copyFrom(state);
    }

    public CalendarState(int unit, int dayNumber) {
        this.unit = unit;
        setIndex(dayNumber);
    }

    public final void copyFrom(CalendarState state) {
        this.unit = state.unit;
        this.index = state.index;
        this.year = state.year;
        this.month = state.month;
        this.day = state.day;
    }

    public final void setIndex(int dayNumber) {
        SolarDate date = new SolarDate(dayNumber);
        this.index = dayNumber;
        this.year = date.year;
        this.month = date.month;
        this.day = date.day;
    }

    public final int getDayNumber() {
        return index;
    }

    public final int getWeekDay() {
        return (index + 1) % 7;
    }

    /**
     * Moves one page of the unit: bit 16 goes back, bit 1 only names the axis, which steps the
     * same. The day of month is kept, clamped to the target month's length.
     */
    public final void step(int dir) {
        int n = (dir & 16) != 0 ? -1 : 1;
        int y = year, m = month;
        switch (unit) {
            case 6:
                setIndex(index + n);
                return;
            case 11:
                m += n;
                if (m < 1) {
                    m = 12;
                    y--;
                } else if (m > 12) {
                    m = 1;
                    y++;
                }
                break;
            case 9:
                y += n;
                break;
            case 99:
                y += 10 * n;
                break;
            default:
                return;
        }
        byte days = SolarDate.daysInMonth((short) y, (byte) m);
        setIndex(SolarDate.dayOf(y, m, day > days ? days : day));
    }

    /**
     * 256 when the day lies on this page, otherwise the side it scrolls in from: 0 (later, from
     * below) or 16 (earlier, from above), the same as step(0) and step(16).
     */
    public final int rangeFlags(int dayNumber) {
        SolarDate date = new SolarDate(dayNumber);
        boolean onPage;
        switch (unit) {
            case 6:
                onPage = dayNumber == index;
                break;
            case 11:
                onPage = date.year == year && date.month == month;
                break;
            case 9:
                onPage = date.year == year;
                break;
            case 99:
                // the edge cells, the years before and after the decade, scroll
                onPage = date.year / 10 == year / 10;
                break;
            default:
                onPage = false;
                break;
        }
        if (onPage) {
            return 256;
        }
        return dayNumber > index ? 0 : 16;
    }

    public final boolean matches(int dayNumber) {
        return dayNumber == index;
    }

    /**
     * Same unit and same page; the selected day within the page may differ.
     */
    public final boolean sameAs(CalendarState state) {
        return unit == state.unit && rangeFlags(state.index) == 256;
    }

    /**
     * Greater than 0 when newUnit is narrower (zooming in), less than 0 when wider, 0 when equal.
     */
    public final int distanceTo(int newUnit) {
        return rank(unit) - rank(newUnit);
    }

    // 6 → 0, 11 → 1, 9 → 2, 99 → 3
    private static int rank(int unit) {
        switch (unit) {
            case 11:
                return 1;
            case 9:
                return 2;
            case 99:
                return 3;
            default:
                return 0;
        }
    }
}
