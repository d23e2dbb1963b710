package app.defaults;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LunarDateTest {
    private static LunarDate on(int y, int m, int d) {
        return new LunarDate(SolarDate.dayOf(y, m, d));
    }

    private static String date(LunarDate l) {
        return l.year + "/" + (l.leap ? "L" : "") + l.month + "/" + l.day;
    }

    @Test
    public void lunarNewYear2024IsTenthOfFebruary() {
        assertEquals("2024/1/1", date(on(2024, 2, 10)));
        assertEquals("2023/12/30", date(on(2024, 2, 9)));
        assertEquals(SolarDate.dayOf(2024, 2, 10), LunarDate.toJulianDay(2024, 1, false, 1));
    }

    @Test
    public void leapSecondMonthOf2023() {
        assertEquals(2, LunarDate.leapMonth(LunarDate.cycleOf(2023), LunarDate.getCycleYear(2023)));
        assertEquals("2023/2/1", date(on(2023, 2, 20)));
        assertEquals("2023/L2/1", date(on(2023, 3, 22)));
        assertEquals("2023/3/1", date(on(2023, 4, 20)));
        assertEquals(SolarDate.dayOf(2023, 3, 22), LunarDate.toJulianDay(2023, 2, true, 1));
        assertEquals(29, LunarDate.daysInMonth(2023, 2, true));
    }

    @Test
    public void leapMonthsFoundFromThePrincipalTerms() {
        assertEquals("2020/L4/1", date(on(2020, 5, 23)));
        assertEquals(6, LunarDate.leapMonth(LunarDate.cycleOf(2025), LunarDate.getCycleYear(2025)));
        // the leap month falls after the 11th month, past the winter solstice
        assertEquals("2033/L11/1", date(on(2033, 12, 22)));
        assertEquals("2034/1/1", date(on(2034, 2, 19)));
        assertEquals(0, LunarDate.leapMonth(LunarDate.cycleOf(2024), LunarDate.getCycleYear(2024)));
    }

    @Test
    public void roundTripOverTheLeapMonth() {
        for (int n = SolarDate.dayOf(2023, 1, 1); n <= SolarDate.dayOf(2024, 3, 1); n++) {
            LunarDate l = new LunarDate(n);
            assertEquals(n, LunarDate.toJulianDay(l.year, l.month, l.leap, l.day));
            assertEquals(n, new LunarDate(l.cycle, l.cycleYear, l.month, l.leap, l.day).toDayNumber());
        }
    }

    @Test
    public void dayAndYearPillars() {
        // 1 January 2000 is Wu Wu, 1 October 1949 Jia Zi
        assertEquals(54, on(2000, 1, 1).dayCycleIndex());
        assertEquals(0, on(1949, 10, 1).dayCycleIndex());
        // the year turns at the lunar new year: Gui Mao, then Jia Chen
        assertEquals(39, on(2024, 2, 9).yearCycleIndex());
        LunarDate l = on(2024, 2, 10);
        assertEquals(40, l.yearCycleIndex());
        assertEquals(0, l.yearStem());
        assertEquals(4, l.yearBranch());
    }

    @Test
    public void monthPillarTurnsAtTheSolarTerms() {
        // Start of Spring 4 February 2024 16:27, Awakening of Insects 5 March 10:23
        assertEquals(1, on(2024, 2, 3).monthCycleIndex());
        assertEquals(2, on(2024, 2, 4).monthCycleIndex());
        assertEquals(2, on(2024, 3, 4).monthCycleIndex());
        LunarDate l = on(2024, 3, 5);
        assertEquals(3, l.monthStem());
        assertEquals(3, l.monthBranch());
    }

    @Test
    public void almanacIndexesOfANewYearDay() {
        LunarDate l = on(2024, 2, 10);
        assertEquals(2, l.yearNineStar());
        assertEquals(2, l.mansionIndex());
        // Establish falls on the day whose branch is the month's: Chen day in the Yin month
        assertEquals(2, l.twelveSpiritIndex());
        assertEquals(1, LunarDate.pairOf(l.dayStem(), l.dayBranch()));
        assertEquals(0, l.firstHourStem());
        // 1 January 2024 is the Jia Zi day nearest the winter solstice: one white, rising
        assertEquals(0, on(2024, 1, 1).nineStarIndex());
        assertEquals(1, on(2024, 1, 2).nineStarIndex());
        // before it they fall, from the Jia Zi day nearest the summer solstice
        assertEquals(1, on(2023, 12, 30).nineStarIndex());
    }
}
