package com.welrovel.ChineseLunarCalendar;

/**
 * Interface for receiving the spirits found for a day
 */
public interface SpiritCallback {

    /**
     * id is the rule's index in spiritRules. valueIndex is the rule's code, or the computed value
     * for special rules.
     */
    void addSpirit(int id, int valueIndex);
}
