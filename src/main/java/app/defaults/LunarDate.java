/*
 * Converts day numbers to lunar year, month, day and leap flag, and back, using per-year tables
 * built from Astronomy's new moons and solar terms. It also derives cycle indexes, stars and
 * mansions from the day number and from the solar-term month. yearTable builds each table from two
 * spans found through solsticeMonth, caching years FIRST_YEAR - 1 through LAST_YEAR + 1. setDay
 * and toJulianDay both read the tables through monthIndex. setDay must run before any instance
 * getter, since the getters read the dayNumber, monthNumber and year it sets.
 */
package app.defaults;

/**
 * A date of the Chinese lunar calendar, computed from the sky: months begin on the China date
 * (UTC+8) of a new moon, and in a span from winter solstice to winter solstice that holds 13
 * months, the first month without a principal term is the leap month. A lunar year is numbered by
 * the Gregorian year it begins in. Cycle indexes c run 0..59 with stem c % 10 and branch c % 12;
 * elements are 0 wood, 1 fire, 2 earth, 3 metal, 4 water; stars 0..8 are one white to nine purple;
 * mansions 0..27 run from Horn (Jiao) to Chariot (Zhen); officers 0..11 from Establish (Jian).
 */
public final class LunarDate {
    private static final int FIRST_YEAR = 1900;
    private static final int LAST_YEAR = 2100;
    /** The nayin element of each pair of the 60-cycle; the second half repeats the first. */
    private static final String NAYIN = "310231423042104";
    /** Element of each branch. */
    private static final String BRANCH_ELEMENTS = "420021123324";
    /** The two noble (Gui Ren) hours of each day stem as branches a..l: first ten, then second. */
    private static final String NOBLE_HOURS = "ballbabgddhijjhihcff";
    /** Heavenly virtue of each month branch: a stem 0..9, or a branch as a..l. */
    private static final String HEAVEN_VIRTUE = "f63i87l09c21";
    /**
     * Per lunar year from FIRST_YEAR - 1: the leap month (0 if none), then the day number of each
     * month's first day and that of the next new year.
     */
    private static final int[][] years = new int[LAST_YEAR - FIRST_YEAR + 3][];

    public int year;
    public int month;
    public int day;
    public boolean leap;
    public int cycle;
    public int cycleYear;
    private int dayNumber;
    /** 12 * Gregorian year + Gregorian month of the solar-term month the day lies in. */
    private int monthNumber;

    public LunarDate() {
    }

    public LunarDate(int dayNumber) {
        setDay(dayNumber);
    }

    /**
     * Turns the cycle and position into a lunar year through yearFrom, then fills every field
     * through setDay.
     */
    public LunarDate(int cycle, int cycleYear, int month, boolean leap, int day) {
        int y = yearFrom(cycle, cycleYear);
        // day 30 of a short month stays in that month
        setDay(toJulianDay(y, month, leap, Math.min(day, daysInMonth(y, month, leap))));
    }

    public static int firstYear() {
        return FIRST_YEAR;
    }

    public static int lastYear() {
        return LAST_YEAR;
    }

    /** The 11th month, the one that holds the winter solstice of the year, as a lunation number. */
    private static int solsticeMonth(int y) {
        // Term 23 is the 270-degree term. The mean-lunation estimate can be off by one, and the
        // two loops move k to the last new moon on or before the solstice day.
        int solstice = Astronomy.termDay(y, 23);
        // 2451550.1 lies next to the mean new moon of k = 0 used by newMoon, so dividing by the
        // mean lunation gives the nearest lunation count.
        int k = (int) Math.floor((solstice - 2451550.1) / 29.530588861);
        while (Astronomy.newMoonDay(k) > solstice)
            k--;
        while (Astronomy.newMoonDay(k + 1) <= solstice)
            k++;
        return k;
    }

    /**
     * Lunations from the month of 11 before year y up to the one before year y; returns that first
     * lunation and the index of the leap month among them (0 if none), as {lunation, index}.
     */
    private static int[] span(int y) {
        int k = solsticeMonth(y - 1);
        int leapIndex = 0;
        // Thirteen lunations between consecutive 11th months means one of them is leap; with
        // twelve, leapIndex stays 0.
        if (solsticeMonth(y) - k == 13) {
            // start is the longitude at the start of lunation k + j, and end the longitude at the
            // next new moon. If both lie in the same 30-degree band, lunation k + j holds no
            // principal term. Lunation k itself is never tested, and only the first such month is
            // taken.
            double start = Astronomy.longitudeAtDay(Astronomy.newMoonDay(k + 1));
            for (int j = 1; j < 13 && leapIndex == 0; j++) {
                double end = Astronomy.longitudeAtDay(Astronomy.newMoonDay(k + j + 1));
                // no multiple of 30 degrees passed: no principal term in this month
                if ((int) (start / 30) == (int) (end / 30))
                    leapIndex = j;
                start = end;
            }
        }
        return new int[] {k, leapIndex};
    }

    private static int[] yearTable(int y) {
        int[] row = y >= FIRST_YEAR - 1 && y <= LAST_YEAR + 1 ? years[y - FIRST_YEAR + 1] : null;
        if (row == null) {
            // span(y) starts at the 11th month before year y; next covers the months before year y
            // + 1, which still belong to lunar year y.
            int[] span = span(y), next = span(y + 1);
            // month 1 follows the months 11 and 12 and a leap month among them
            int first = span[0] + (span[1] == 1 || span[1] == 2 ? 3 : 2);
            int end = next[0] + (next[1] == 1 || next[1] == 2 ? 3 : 2);
            // A leap index above 2 lies inside year y. Otherwise a leap 11th or 12th month found
            // in next's span also falls in year y, because those months come before the next month
            // 1.
            int leapAt = span[1] > 2 ? span[0] + span[1]
                    : next[1] == 1 || next[1] == 2 ? next[0] + next[1] : 0;
            // One slot for the leap offset plus each month start from first to end inclusive. A
            // 12-month year gives 13 starts, the last being next year's month 1.
            row = new int[end - first + 2];
            // row[0] is the leap lunation's offset from month 1: leapAt = first + 4 gives 4,
            // meaning the 5th lunation is leap month 4.
            row[0] = leapAt == 0 ? 0 : leapAt - first;
            for (int i = first; i <= end; i++)
                row[i - first + 1] = Astronomy.newMoonDay(i);
            if (y >= FIRST_YEAR - 1 && y <= LAST_YEAR + 1)
                years[y - FIRST_YEAR + 1] = row;
        }
        return row;
    }

    /** Position of a month in its year's table. */
    private static int monthIndex(int[] table, int month, boolean leap) {
        // With no leap month the index is month - 1. With leap month L, leap L and every later
        // month move up one place: for L = 4, month 4 gives 3, leap 4 gives 4 and month 5 gives 5.
        return leap && month == table[0] || table[0] != 0 && month > table[0] ? month : month - 1;
    }

    public static int toJulianDay(int year, int month, boolean leap, int day) {
        int[] table = yearTable(year);
        // table[index + 1] is the month's first day, so day 1 returns it unchanged; day is not
        // checked against the month's length.
        return table[monthIndex(table, month, leap) + 1] + day - 1;
    }

    public static int daysInMonth(int year, int month, boolean leap) {
        int[] table = yearTable(year);
        int i = monthIndex(table, month, leap);
        // The following start is always present, since each table ends with next year's month 1.
        return table[i + 2] - table[i + 1];
    }

    public static int daysInMonth(int cycle, int cycleYear, int month, boolean leap) {
        return daysInMonth(yearFrom(cycle, cycleYear), month, leap);
    }

    public static int leapMonth(int cycle, int cycleYear) {
        return yearTable(yearFrom(cycle, cycleYear))[0];
    }

    /** The 60-year cycle of a lunar year, counted so that 1984-2043 is the 78th. */
    public static int cycleOf(int v) {
        // floorDiv keeps years before 4 in the right cycle: 1984 gives 1980 / 60 = 33, plus 45 is
        // 78.
        return Math.floorDiv(v - 4, 60) + 45;
    }

    private static int yearFrom(int cycle, int cycleYear) {
        // Inverse of cycleOf and getCycleYear: cycle 78, position 1 gives 33 * 60 + 1 + 3 = 1984.
        return (cycle - 45) * 60 + cycleYear + 3;
    }

    /** Position 1..60 of a lunar year in its cycle, 1 = Jia Zi. */
    public static int getCycleYear(int year) {
        // 1984 - 4 = 1980 is a multiple of 60, so 1984 is position 1.
        return Math.floorMod(year - 4, 60) + 1;
    }

    public static int getStem(int year) {
        return Math.floorMod(year - 4, 10);
    }

    public static int getBranch(int year) {
        return Math.floorMod(year - 4, 12);
    }

    /** The year's star; 2024 is three jade (index 2). */
    public static byte getNineStar(int year) {
        // Falls by one each year: for 2024, floorMod(-2023, 9) = 2.
        return (byte) Math.floorMod(1 - year, 9);
    }

    /** The year's mansion, one per year, the Jia Zi year 1864 being Void (Xu). */
    public static byte getMansion(int year) {
        // Advances one mansion a year, so 1864 gives 10.
        return (byte) Math.floorMod(year - 1854, 28);
    }

    /** The nayin element of a stem and branch of the same parity. */
    public static byte pairOf(byte stem, byte branch) {
        // For a stem s and branch b of equal parity, c = 6s - 5b mod 60 satisfies c % 10 = s and c
        // % 12 = b. For example, stem 0 with branch 0 gives 0.
        return elementOf(Math.floorMod(6 * stem - 5 * branch, 60));
    }

    public static byte elementOf(int cycleIndex) {
        // Each entry covers two consecutive cycle indexes, and the pattern repeats after 30, so c
        // % 30 / 2 picks one of 15 characters.
        return (byte) (NAYIN.charAt(cycleIndex % 30 / 2) - '0');
    }

    public static byte stemPart(byte stem) {
        // Two stems share each element in order, so stems 0 and 1 give 0 and stems 8 and 9 give 4.
        return (byte) (stem / 2);
    }

    public static byte branchPart(int branch) {
        return (byte) (BRANCH_ELEMENTS.charAt(branch) - '0');
    }

    /** A month's animal is that of its own branch. */
    public static byte monthAnimal(int year, int branch) {
        return (byte) branch;
    }

    /** Offset of the first of the twelve stars (Green Dragon at 0) for the hours of a day. */
    public static byte hourSpiritStart(byte dayBranch) {
        // Moves back two places for each branch: branch 0 gives 4, and branch 2 gives 0.
        return (byte) Math.floorMod(4 - 2 * dayBranch, 12);
    }

    public static byte firstStemHour(byte dayStem) {
        // Each character is read as a branch index from 'a'; dayStem must be 0..9, and
        // secondStemHour reads the same string ten places on.
        return (byte) (NOBLE_HOURS.charAt(dayStem) - 'a');
    }

    public static byte secondStemHour(byte dayStem) {
        return (byte) (NOBLE_HOURS.charAt(dayStem + 10) - 'a');
    }

    /** The hour of the month's heavenly virtue on a day of the given stem. */
    public static byte firstPairHour(byte monthBranch, byte dayStem) {
        return virtueHour(HEAVEN_VIRTUE.charAt(monthBranch), dayStem);
    }

    /** The hour of the month's monthly virtue, a stem set by the month's triad of branches. */
    public static byte secondPairHour(byte monthBranch, byte dayStem) {
        // Branches that agree mod 4 belong to one triad, so four characters cover all twelve
        // months.
        return virtueHour("8620".charAt(monthBranch % 4), dayStem);
    }

    private static byte virtueHour(char virtue, byte dayStem) {
        if (virtue >= 'a')
            return (byte) (virtue - 'a');
        // Converts a stem digit into the hour that bears that stem on this day. The Zi hour's stem
        // is dayStem % 5 * 2, and each hour advances the stem by one. For example, virtue stem 6
        // on a stem-1 day gives 6 - 2 = 4.
        return (byte) Math.floorMod(virtue - '0' - dayStem % 5 * 2, 10);
    }

    public void setDay(int dayNumber) {
        this.dayNumber = dayNumber;
        SolarDate solar = new SolarDate(dayNumber);
        // The lunar year is first taken as the Gregorian year; a day before that year's month 1
        // belongs to the previous lunar year.
        int[] table = yearTable(solar.year);
        year = solar.year;
        if (dayNumber < table[1])
            table = yearTable(--year);
        int i = 0;
        // Finds the last month start not after the day; the table's final entry, next year's month
        // 1, bounds the search.
        while (table[i + 2] <= dayNumber)
            i++;
        leap = table[0] != 0 && i == table[0];
        // Reverses monthIndex: with leap month L, index L is leap L, and any higher index i is
        // month i.
        month = table[0] != 0 && i >= table[0] ? i : i + 1;
        day = dayNumber - table[i + 1] + 1;
        cycle = cycleOf(year);
        cycleYear = getCycleYear(year);
        // Before the Gregorian month's first term (term month * 2 - 2), the day still belongs to
        // the previous solar month. For example, 3 February before term 2 gives 12y + 1.
        monthNumber = solar.year * 12 + solar.month
                - (dayNumber < Astronomy.termDay(solar.year, solar.month * 2 - 2) ? 1 : 0);
    }

    public int toDayNumber() {
        return dayNumber;
    }

    public int lunarYear() {
        return year;
    }

    public int yearCycleIndex() {
        return cycleYear - 1;
    }

    /** The month pillar turns at the solar terms; February 1984 is Bing Yin (2). */
    public int monthCycleIndex() {
        // February 1984 gives 12 * 1984 + 2 = 23810, and 23822 mod 60 is 2.
        return Math.floorMod(monthNumber + 12, 60);
    }

    /** 1 October 1949 (day 2433191) is Jia Zi. */
    public int dayCycleIndex() {
        // 2433191 + 49 = 2433240 = 40554 * 60, which gives 0.
        return Math.floorMod(dayNumber + 49, 60);
    }

    public byte yearStem() {
        return (byte) (yearCycleIndex() % 10);
    }

    public byte yearBranch() {
        return (byte) (yearCycleIndex() % 12);
    }

    public byte monthStem() {
        return (byte) (monthCycleIndex() % 10);
    }

    public byte monthBranch() {
        return (byte) (monthCycleIndex() % 12);
    }

    public byte dayStem() {
        return (byte) (dayCycleIndex() % 10);
    }

    public byte dayBranch() {
        return (byte) (dayCycleIndex() % 12);
    }

    /** Stem of the Zi hour: Jia on Jia and Ji days, Bing on Yi and Geng days, and so on. */
    public byte firstHourStem() {
        return (byte) (dayStem() % 5 * 2);
    }

    public byte yearNineStar() {
        return getNineStar(year);
    }

    /** Eight white in the Yin month of Zi, Wu, Mao and You years, one less each month. */
    public byte monthNineStar() {
        return (byte) Math.floorMod(3 - monthNumber, 9);
    }

    /**
     * From the Jia Zi day nearest a winter solstice the day stars rise from one white; from the one
     * nearest a summer solstice they fall from nine purple.
     */
    public byte nineStarIndex() {
        // Checks, latest first, this year's winter-solstice start, this year's summer-solstice
        // start (term 11, 90 degrees), last winter's and last summer's, and keeps the first one
        // not after the day.
        int y = SolarDate.yearOf(dayNumber);
        int start = nearestJiaZi(y, 23);
        boolean rising = true;
        if (dayNumber < start) {
            start = nearestJiaZi(y, 11);
            rising = false;
            if (dayNumber < start) {
                start = nearestJiaZi(y - 1, 23);
                rising = true;
                if (dayNumber < start) {
                    start = nearestJiaZi(y - 1, 11);
                    rising = false;
                }
            }
        }
        // floorMod keeps steps in 0..8; a falling run shows 8 - steps, so its start day is index
        // 8.
        int steps = Math.floorMod(dayNumber - start, 9);
        return (byte) (rising ? steps : 8 - steps);
    }

    private static int nearestJiaZi(int year, int term) {
        int solstice = Astronomy.termDay(year, term);
        // offset is the solstice's cycle index, as in dayCycleIndex. Below 30 the earlier Jia Zi
        // day is nearer; otherwise the later one is, so offset 35 moves forward 25 days.
        int offset = Math.floorMod(solstice + 49, 60);
        return offset < 30 ? solstice - offset : solstice - offset + 60;
    }

    public byte yearMansion() {
        return getMansion(year);
    }

    /** One mansion per solar-term month, the Jia Zi month before 1864 being Void (Xu). */
    public byte monthMansion() {
        return (byte) Math.floorMod(monthNumber + 14, 28);
    }

    /** One mansion per day; Horn always falls on a Thursday. */
    public byte mansionIndex() {
        // 28 is a multiple of 7, so each mansion keeps a fixed weekday.
        return (byte) Math.floorMod(dayNumber + 11, 28);
    }

    /** The twelve officers: Establish on the day whose branch is the month's. */
    public byte twelveSpiritIndex() {
        // Zero when the day branch equals the month branch, then one more for each following day.
        return (byte) Math.floorMod(dayBranch() - monthBranch(), 12);
    }
}
