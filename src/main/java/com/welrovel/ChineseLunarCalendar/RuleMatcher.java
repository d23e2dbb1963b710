package com.welrovel.ChineseLunarCalendar;

import java.util.Arrays;

/**
 * Finds a day's do and don't activities. LunarTables.activityOffsets cuts activityTable into two
 * slices per rule, do then don't. Rules 0..66 are the spirits of findSpirits, 67..94 the 28
 * mansions and 95..106 the 12 officers.
 */
final class RuleMatcher implements SpiritCallback {
    private static final int MANSION_RULES = 67, OFFICER_RULES = 95;
    // activityTable's activities run 0..111
    private static final int ACTIVITIES = 112;
    private boolean[] matched = new boolean[LunarTables.activityOffsets.length / 2];
    private SpiritCallback spirits;

    /**
     * Marks the spirit's rule and passes it on.
     */
    @Override
    public final void addSpirit(int id, int valueIndex) {
        matched[id] = true;
        if (spirits != null) {
            spirits.addSpirit(id, valueIndex);
        }
    }

    /**
     * Reports the special values (negative) first, through onSpecial with the spirit's index or
     * -1 for a mansion or officer; then each activity once by its index, a don't from any
     * rule overriding a do: do through onDo, don't through onDont.
     */
    public final void compute(int yearCycle, int monthCycle, byte dayCycle, SpiritCallback spirits,
                              byte mansion, byte twelveOfficer, DayChangeListener out) {
        Arrays.fill(matched, false);
        this.spirits = spirits;
        LunarTables.findSpirits(yearCycle, monthCycle, dayCycle, this);
        matched[MANSION_RULES + mansion] = true;
        matched[OFFICER_RULES + twelveOfficer] = true;
        byte[] marks = new byte[ACTIVITIES];
        // bit -value set once an unnamed special value is reported
        int specials = 0;
        for (int rule = 0; rule < matched.length; rule++) {
            if (!matched[rule]) {
                continue;
            }
            int dontStart = LunarTables.activityOffsets[rule * 2 + 1];
            for (int i = LunarTables.activityOffsets[rule * 2]; i < LunarTables.activityOffsets[rule * 2 + 2]; i++) {
                byte value = LunarTables.activityTable[i];
                if (value < 0) {
                    if (rule < MANSION_RULES) {
                        out.onSpecial(rule, value);
                    } else if ((specials & (1 << -value)) == 0) {
                        specials |= 1 << -value;
                        out.onSpecial(-1, value);
                    }
                } else if (i >= dontStart) {
                    marks[value] = 2;
                } else if (marks[value] == 0) {
                    marks[value] = 1;
                }
            }
        }
        for (int value = 0; value < ACTIVITIES; value++) {
            if (marks[value] == 1) {
                out.onDo(value);
            } else if (marks[value] == 2) {
                out.onDont(value);
            }
        }
    }
}
