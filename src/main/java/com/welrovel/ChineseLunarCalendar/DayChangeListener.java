package com.welrovel.ChineseLunarCalendar;

/**
 * Interface for classes that are told when the month, year or date changes.
 */
public interface DayChangeListener {

    /**
     * Called when the month changes.
     *
     * @param monthVal Month value specified
     */
    public void onMonthChanged(int monthVal);

    /**
     * Called when the year changes.
     *
     * @param yearVal new Year value to set
     */
    public void onYearChanged(int yearVal);

    /**
     * Called when a new day is selected.
     *
     * @param monthVal Month value specified
     * @param dayVal   Day to specify
     */
    public void onDateChanged(int monthVal, int dayVal);

}
