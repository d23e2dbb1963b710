package com.welrovel.ChineseLunarCalendar;

/**
 * Receives a day's do and don't activities and special values from RuleMatcher.compute.
 */
public interface DayChangeListener {

    /**
     * Called for each activity on the don't list.
     *
     * @param activity index into LunarTables.luckNames
     */
    public void onDont(int activity);

    /**
     * Called for each activity on the do list.
     *
     * @param activity index into LunarTables.luckNames
     */
    public void onDo(int activity);

    /**
     * Called for each special value.
     *
     * @param spirit the spirit's index, or -1 for a mansion or officer
     * @param value  the special value, -3..-1
     */
    public void onSpecial(int spirit, int value);

}
