/*
 * Holds one solar term's day of month, index, hour and minute. setYearTerm stores the year that
 * later setTerm calls reuse, and setTerm derives every field from Astronomy.termTime.
 */
package app.defaults;

/**
 * One of the 24 solar terms of a year: term i is the Sun at 285 + 15 i degrees, so terms 2(m-1)
 * and 2m-1 fall in Gregorian month m. The time is China time (UTC+8), the minute truncated.
 */
public final class EventInfo {
    /** Day of month of the term; 0 after reset, which matches no day. */
    public int day;
    public int termIndex;
    public int hour;
    public int minute;
    private int year;

    public void reset() {
        day = 0;
        termIndex = 0;
    }

    public void setYearTerm(int year, int term) {
        this.year = year;
        setTerm(term);
    }

    /** Term of the year given last; it sets the fields, so calling it again changes nothing. */
    public void setTerm(int term) {
        double time = Astronomy.termTime(year, term) + 0.5;
        int date = (int) Math.floor(time);
        // After adding 0.5, the fractional part is the time since China midnight; multiplying by
        // 1440 and truncating gives minutes, so 0.75 gives 1080, which is 18:00.
        int minutes = (int) ((time - date) * 1440);
        termIndex = term;
        // term / 2 + 1 is the Gregorian month of the term, so term 23 counts its day from 1
        // December.
        day = date - SolarDate.dayOf(year, term / 2 + 1, 1) + 1;
        hour = minutes / 60;
        minute = minutes % 60;
    }
}
