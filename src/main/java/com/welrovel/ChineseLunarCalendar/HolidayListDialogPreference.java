/*
 * Loads the holiday rules from the app assets and turns the region-name map into the entries of
 * the multi-select list. The default selection is "ANY;ANY2;" followed by HolidayRules.country,
 * and it is stored under the key holiday_list.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Multi-select list of holiday region (country) names, sorted by EntryValueComparator. The map
 * keys become the stored values.
 */
public class HolidayListDialogPreference extends MultiselectDialogPreference {
    public HolidayListDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        HolidayRules holidayRules = new HolidayRules(true, null);
        setDefaultValue("ANY;ANY2;" + HolidayRules.country);
        setKey("holiday_list");

        holidayRules.load(context.getAssets());

        int s = holidayRules.names.size();

        // With no names loaded, the entries and values are left as the attributes gave them. If
        // those are missing, the base class throws IllegalStateException when the dialog opens.
        if (s > 0) {
            String[] names = new String[s], keys = new String[s];

            List<Map.Entry<String, String>> list =
                new LinkedList<Map.Entry<String, String>>(holidayRules.names.entrySet());
            // The sort goes through a copied list, so names and keys stay pairwise aligned in
            // display order. For example, {DE=Germany, AT=Austria} gives names [Austria, Germany]
            // and keys [AT, DE].
            Collections.sort(list, new EntryValueComparator());

            int i = 0;

            for (Map.Entry<String, String> entry: list) {
                names[i] = entry.getValue();
                keys[i] = entry.getKey();

                i++;
            }

            setEntries(names);
            setEntryValues(keys);
        }
    };
}
