/*
 * Converts between a Gregorian year, month and day and a Julian Day Number using integer formulas.
 * set and setJulianDay keep all four public fields in step, and the static helpers serve the
 * calendar and astronomy code.
 */
package app.defaults;

/**
 * A Gregorian date with its day number, the Julian Day Number. The weekday is (dayNumber + 1) % 7
 * with 0 = Sunday.
 */
public final class SolarDate {
    public short year;
    public byte month;
    public byte day;
    public int dayNumber;

    public SolarDate() {
    }

    public SolarDate(int dayNumber) {
        setJulianDay(dayNumber);
    }

    public SolarDate(short y, byte m, byte d) {
        set(y, m, d);
    }

    /** Day number of a Gregorian date. d is not clamped, so callers may add days to it. */
    public static int dayOf(int y, int m, int d) {
        // a is 1 for January and February, which count as months 11 and 12 of the previous year,
        // so the leap day falls last.
        int a = (14 - m) / 12;
        int y2 = y + 4800 - a;
        // For 1 January 2000: a = 1, y2 = 6799, and the sum is 1 + 306 + 2481635 + 1699 - 67 + 16
        // - 32045 = 2451545.
        return d + ((m + a * 12 - 3) * 153 + 2) / 5 + y2 * 365 + y2 / 4 - y2 / 100 + y2 / 400 - 32045;
    }

    public static byte daysInMonth(int y, int m) {
        if (m == 2)
            return (byte) (y % 4 == 0 && (y % 100 != 0 || y % 400 == 0) ? 29 : 28);
        return (byte) (m == 4 || m == 6 || m == 9 || m == 11 ? 30 : 31);
    }

    public static short yearOf(int dayNumber) {
        return new SolarDate(dayNumber).year;
    }

    public void set(short y, byte m, byte d) {
        year = y;
        month = m;
        day = d;
        dayNumber = dayOf(y, m, d);
    }

    public void setJulianDay(int n) {
        // Richards' inverse of dayOf
        int a = n + 32044;
        int b = (4 * a + 3) / 146097;
        int c = a - 146097 * b / 4;
        int d = (4 * c + 3) / 1461;
        int e = c - 1461 * d / 4;
        int m = (5 * e + 2) / 153;
        day = (byte) (e - (153 * m + 2) / 5 + 1);
        // m counts from March, so m of 10 and 11 wrap to January and February, and year gains m /
        // 10.
        month = (byte) (m + 3 - 12 * (m / 10));
        year = (short) (100 * b + d - 4800 + m / 10);
        dayNumber = n;
    }

    public int getWeekDay() {
        // Day 2451545 gives 2451546 % 7 = 6, a Saturday.
        return (dayNumber + 1) % 7;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public short getYear() {
        return year;
    }

    public byte getMonth() {
        return month;
    }
}
