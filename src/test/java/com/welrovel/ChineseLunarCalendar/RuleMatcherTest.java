/*
 * Checks which activities RuleMatcher reports for a day from a day's mansion and officer rules
 * plus any spirits. Expected values are read straight from LunarTables, and a Recorder captures
 * each callback and the order of the callbacks. The checks cover overriding, deduplication,
 * specials coming first, the ninth-day spirit, and the fact that leaving out the spirit callback
 * changes nothing else.
 */
package com.welrovel.ChineseLunarCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RuleMatcherTest {

	/**
	 * Records every value. order notes whether each callback was a special or a list item, so the
	 * sequence can be checked, while spirits keeps only the ids.
	 */
	private static final class Recorder implements DayChangeListener, SpiritCallback {
		final List<Integer> dos = new ArrayList<>(), donts = new ArrayList<>(), spirits = new ArrayList<>();
		final List<String> specials = new ArrayList<>(), order = new ArrayList<>();

		public void onDo(int value) { dos.add(value); order.add("item"); }
		public void onDont(int value) { donts.add(value); order.add("item"); }
		public void onSpecial(int spirit, int value) { specials.add(spirit + ":" + value); order.add("special"); }
		public void addSpirit(int id, int value) { spirits.add(id); }
	}

	// activities of one slice of activityTable, read straight from the tables
	private static List<Integer> slice(int slice) {
		List<Integer> items = new ArrayList<>();
		// Slice i runs from activityOffsets[i] up to but not including activityOffsets[i + 1]. The
		// checks use slice 2r as rule r's do list and 2r + 1 as its don't list.
		for (int i = LunarTables.activityOffsets[slice]; i < LunarTables.activityOffsets[slice + 1]; i++) {
			items.add((int) LunarTables.activityTable[i]);
		}
		return items;
	}

	/**
	 * The recorder is always the day listener, but it is the spirit callback only when asked.
	 */
	private static Recorder compute(int day, int mansion, int officer, boolean withSpirits) {
		Recorder r = new Recorder();
		// year 40 and month 2 of the sixty-cycle; any cycle values will do
		new RuleMatcher().compute(40, 2, (byte) day, withSpirits ? r : null, (byte) mansion, (byte) officer, r);
		return r;
	}

	@Test
	public void knownDayReportsItsMansionOfficerAndSpiritItemsOnce() {
		// mansion 0 is rule 67: do 2, 6, ... 96, don't 49, 72, 94, 97, 98, 103
		// officer 1 is rule 96: do the special -3, don't 96
		assertEquals(Arrays.asList(49, 72, 94, 97, 98, 103), slice(2 * 67 + 1));
		assertEquals(Arrays.asList(-3), slice(2 * 96));
		// Every day of the sixty-day cycle is tried with the same mansion and officer.
		for (int day = 0; day < 60; day++) {
			Recorder r = compute(day, 0, 1, true);
			assertTrue(r.donts.containsAll(Arrays.asList(49, 72, 94, 97, 98, 103, 96)));
			assertFalse("a don't overrides the mansion's do", r.dos.contains(96));
			// Specials that come from the mansion or the officer are tagged with spirit -1.
			assertTrue(r.specials.contains("-1:-3"));
			List<Integer> all = new ArrayList<>(r.dos);
			all.addAll(r.donts);
			assertEquals("each activity once", all.size(), all.stream().distinct().count());
			assertTrue(all.containsAll(slice(2 * 67)));
			// Each spirit that is reported must contribute all of its lists. Negative do values
			// come as specials under its own id, the other do values come among the items, and
			// every don't comes among the don'ts.
			for (int spirit : r.spirits) {
				for (int v : slice(2 * spirit)) {
					assertTrue(v < 0 ? r.specials.contains(spirit + ":" + v) : all.contains(v));
				}
				for (int v : slice(2 * spirit + 1)) {
					assertTrue(r.donts.contains(v));
				}
			}
			// the specials end their line, so they come before the lists
			int firstItem = r.order.indexOf("item");
			assertTrue(firstItem < 0 || r.order.lastIndexOf("special") < firstItem);
			// without a spirit callback the same items come out (the pager passes null)
			Recorder bare = compute(day, 0, 1, false);
			// With the callback absent, only the spirit ids go unreported.
			assertEquals(r.dos, bare.dos);
			assertEquals(r.donts, bare.donts);
			assertEquals(r.specials, bare.specials);
		}
	}

	@Test
	public void ninthDaySpiritStartsAtDay13() {
		// spirit 38 is the special rule with low byte 1: day 14, and every ninth day from day 13
		List<Integer> days = new ArrayList<>();
		// The days on which spirit 38 is reported are collected over the whole cycle.
		for (int day = 0; day < 60; day++) {
			if (compute(day, 0, 1, true).spirits.contains(38)) {
				days.add(day);
			}
		}
		assertEquals(Arrays.asList(13, 14, 22, 31, 40, 49, 58), days);
	}

	@Test
	public void sameUnnamedSpecialFromMansionAndOfficerIsReportedOnce() {
		// mansion 16 (rule 83) and officer 1 (rule 96) both carry -3
		assertEquals(-3, (int) slice(2 * 83).get(0));
		Recorder r = compute(0, 16, 1, true);
		// Two rules that both carry -3 still give only one -1:-3 special.
		assertEquals(1, r.specials.stream().filter("-1:-3"::equals).count());
	}
}
