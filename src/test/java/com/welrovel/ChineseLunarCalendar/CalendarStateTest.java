/*
 * Checks a calendar position, held as a unit code plus a Julian Day Number with its year, month
 * and day. Stepping a page forward or back keeps the day of month clamped, rangeFlags places a day
 * on, before or after the shown page, and distanceTo orders the units from coarse to fine. The
 * expected indexes come from java.time through jd, so the state's own date arithmetic is measured
 * against a separate source.
 */
package com.welrovel.ChineseLunarCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;

public class CalendarStateTest {

	// Julian Day Number of a Gregorian date, worked out apart from SolarDate
	private static int jd(int y, int m, int d) {
		// For 1970-01-01, which is epoch day 0, this gives 2440588. The int cast loses nothing for
		// these dates, which lie near 2.46 million.
		return (int) (LocalDate.of(y, m, d).toEpochDay() + 2440588);
	}

	/**
	 * The index is checked first, with the ISO date as the failure message, so a wrong result
	 * names the expected day.
	 */
	private static void assertDay(int y, int m, int d, CalendarState state) {
		assertEquals(LocalDate.of(y, m, d).toString(), jd(y, m, d), state.index);
		assertEquals(y, state.year);
		assertEquals(m, state.month);
		assertEquals(d, state.day);
	}

	@Test
	public void stepsOnePageOfItsUnitKeepingTheDayOfMonthClamped() {
		// Jan 31 plus a month clamps to Feb 29 in leap 2024, and the next step gives Mar 29, not
		// Mar 31, because the clamped day is kept. Three back steps then pass Feb and Jan to Dec
		// 29 2023. The expected dates show that arguments 0 and 1 go forward and 16 and 17 go
		// back.
		CalendarState month = new CalendarState(11, jd(2024, 1, 31));
		month.step(1);
		assertDay(2024, 2, 29, month);
		month.step(0);
		assertDay(2024, 3, 29, month);
		month.step(17);
		month.step(16);
		month.step(16);
		assertDay(2023, 12, 29, month);

		// A day step crosses the year end, and a year or decade step from Feb 29 clamps to Feb 28
		// of a common year.
		CalendarState day = new CalendarState(6, jd(2024, 12, 31));
		day.step(1);
		assertDay(2025, 1, 1, day);
		CalendarState year = new CalendarState(9, jd(2024, 2, 29));
		year.step(0);
		assertDay(2025, 2, 28, year);
		CalendarState decade = new CalendarState(99, jd(2024, 2, 29));
		decade.step(16);
		assertDay(2014, 2, 28, decade);
		assertEquals(1, new CalendarState(6, jd(2024, 1, 1)).getWeekDay()); // a Monday
	}

	@Test
	public void rangeFlagsTellThePageOrTheSideToScrollFrom() {
		CalendarState month = new CalendarState(11, jd(2024, 1, 15));
		// The expected flags are 256 for a day on the shown page, 16 for a day before it and 0 for
		// a day after it. The first and last days of January both count as on the page.
		assertEquals(256, month.rangeFlags(jd(2024, 1, 1)));
		assertEquals(256, month.rangeFlags(jd(2024, 1, 31)));
		assertEquals(0, month.rangeFlags(jd(2024, 2, 1)));
		assertEquals(16, month.rangeFlags(jd(2023, 12, 31)));
		CalendarState year = new CalendarState(9, jd(2024, 6, 1));
		assertEquals(256, year.rangeFlags(jd(2024, 12, 31)));
		assertEquals(0, year.rangeFlags(jd(2025, 1, 1)));
		// the decade page also shows 2019 and 2030, which scroll
		CalendarState decade = new CalendarState(99, jd(2024, 6, 1));
		// For a day in 2024 the decade page runs from 2020 through 2029, and both of its ends are
		// checked.
		assertEquals(256, decade.rangeFlags(jd(2020, 1, 1)));
		assertEquals(256, decade.rangeFlags(jd(2029, 12, 31)));
		assertEquals(16, decade.rangeFlags(jd(2019, 12, 31)));
		assertEquals(0, decade.rangeFlags(jd(2030, 1, 1)));
		// Even the one-day unit has a before side: the day before the selection gives 16.
		assertEquals(16, new CalendarState(6, jd(2024, 6, 1)).rangeFlags(jd(2024, 5, 31)));

		// the same page is the same unit on the same page, whatever day is selected there
		assertTrue(month.sameAs(new CalendarState(11, jd(2024, 1, 2))));
		assertFalse(month.sameAs(new CalendarState(6, jd(2024, 1, 15))));
		assertFalse(month.sameAs(new CalendarState()));
		// matches is stricter than sameAs, because another day on the same page does not match Jan
		// 15.
		assertFalse(month.matches(jd(2024, 1, 2)));
	}

	@Test
	public void distanceIsPositiveWhenZoomingIn() {
		// The expected signs order the units as decade, year, month and day, and a positive
		// distance means the target unit is finer. unit is a public field, so the state is
		// retargeted in place.
		CalendarState state = new CalendarState(11, jd(2024, 1, 15));
		assertTrue(state.distanceTo(6) > 0);
		assertTrue(state.distanceTo(9) < 0);
		assertEquals(0, state.distanceTo(11));
		state.unit = 99;
		assertTrue(state.distanceTo(9) > 0);
		state.unit = 6;
		assertTrue(state.distanceTo(99) < 0);
	}
}
