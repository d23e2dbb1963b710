/*
 * A ListPreference that holds several choices in its single string value, as entry values joined
 * by ';'. "#ALL#" stands for every entry, and a null or empty value stands for none. Opening the
 * dialog rebuilds the checked array from the stored value. A positive close writes the checked
 * entries back as a new string and refreshes the summary. The summary lists the display names of
 * the stored values, separated by ", ".
 */
package com.welrovel.ChineseLunarCalendar;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;

public class MultiselectDialogPreference extends ListPreference {
    /**
     * Parallel to the entry values: checked[j] is true when the j-th value is selected. The array
     * is allocated on the first dialog, at the entries' length, and the multi-choice list writes
     * into it.
     */
    boolean[] checked;

    public MultiselectDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateSummary() {
        CharSequence[] values = getEntryValues();
        CharSequence[] entries = getEntries();

        StringBuffer summaryBuffer = new StringBuffer();

        // If the entries are missing or their lengths differ, the summary stays empty.
        if (entries != null && values != null && entries.length == values.length) {
            CharSequence[] items = splitValues(getValue());

            if (items != null) {
                boolean needsSeparator = false;

                // The summary follows the order of the stored string, not the entry order, and
                // values missing from the entries are skipped. With values [A,B], entries
                // [Alpha,Beta] and the stored value "B;A", the summary is "Beta, Alpha".
                for (int i = 0; i < items.length; i++) {
                    CharSequence item = items[i];
                    int j = 0;

                    while (j < values.length) {
                        if (values[j].equals(item)) {
                            if (needsSeparator) {
                                summaryBuffer.append(", ");
                            }

                            summaryBuffer.append(entries[j]);

                            needsSeparator = true;
                            break;
                        }

                        j++;
                    }
                }
            }
        }

        setSummary(summaryBuffer.toString());
    }

    private CharSequence[] splitValues(CharSequence instance) {
        if (instance == null || "".equals(instance)) {
            return null;
        }

        // "#ALL#" expands to the entry values array itself, so every entry counts as selected.
        if ("#ALL#".equals(instance)) {
            return getEntryValues();
        }

        String value = (String) instance;
        return value.split(";");
    }

    private void initChecked() {
        if (checked == null) {
            checked = new boolean[getEntries().length];
        }
        // The dialog's list writes into checked, so a cancelled tick is cleared before the stored
        // value is shown again.
        Arrays.fill(checked, false);

        CharSequence[] values = getEntryValues();
        CharSequence[] items = splitValues(getValue());

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                CharSequence item = items[i];
                int j = 0;

                // Each stored value ticks the first matching entry. Values that no longer match
                // any entry are dropped silently.
                while (j < values.length) {
                    if (values[j].equals(item)) {
                        checked[j] = true;
                        break;
                    }

                    j++;
                }
            }
        }
    }

    @Override
    protected void notifyChanged() {
        super.notifyChanged();

        updateSummary();
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();

        updateSummary();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        CharSequence[] entryValues = getEntryValues();

        if (positiveResult && entryValues != null) {
            StringBuffer summaryBuffer = new StringBuffer();
            // needsSeparator becomes true once an item is written, so ';' goes only between items.
            boolean needsSeparator = false;

            // The new string follows the entry order, whatever order the boxes were ticked in.
            // Checked [true,false,true] over [A,B,C] gives "A;C", and nothing checked gives an
            // empty string.
            for (int i = 0; i < entryValues.length; i++) {
                if (checked[i]) {
                    if (needsSeparator) {
                        summaryBuffer.append(";");
                    }

                    summaryBuffer.append(entryValues[i]);
                    needsSeparator = true;
                }
            }

            // The change listener receives the StringBuffer itself, not a String. The value is
            // stored only if the listener accepts it.
            if (callChangeListener(summaryBuffer)) {
                setValue(summaryBuffer.toString());

                updateSummary();
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        initChecked();

        // The builder shows checked as the initial ticks, and MultiChoiceListener is given this
        // preference.
        builder.setMultiChoiceItems(entries, checked, new MultiChoiceListener(this));
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);

        String value;

        if (restore) {
            // With no default, "#ALL#" is used, so a preference that has never been set starts
            // with every entry selected.
            value = getPersistedString(defaultValue == null ? "#ALL#" : (String) defaultValue);
        } else {
            value = (defaultValue == null ? "#ALL#" : (String) defaultValue);
        }

        // The resolved value is written back, so a default or "#ALL#" becomes the persisted
        // string.
        if (shouldPersist()) {
            persistString(value);
        }

        setValue(value);

        updateSummary();
    }
}
