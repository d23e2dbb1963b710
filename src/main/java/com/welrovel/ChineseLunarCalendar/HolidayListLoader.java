package com.welrovel.ChineseLunarCalendar;

import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.defaults.SolarDate;

/**
 * Lists the holidays of one year under a header whose date and name columns sort the list.
 * Entries that fall outside the year are sorted last by the comparators and left uncounted.
 */
public final class HolidayListLoader extends BaseAdapter implements View.OnClickListener {
    private CalYearActivity activity;
    private HolidayRules rules = new HolidayRules(false, null);
    private HeaderColumnView dateColumn;
    private HeaderColumnView nameColumn;
    private SolarDate date = new SolarDate();
    /**
     * EntryOrderComparator's modes: 1 sorts by full name, 2 (any other) by day.
     */
    private int mode = 2;
    private boolean ascending = true;

    public HolidayListLoader(CalYearActivity activity, AssetManager mgr, String regions,
            String excludedRegion, String assetName, ListView listView) {
        this.activity = activity;
        rules.setRegions(regions, true);
        if (excludedRegion != null) {
            rules.invalidateRegion(excludedRegion);
        }
        // A null name loads every xml file in the asset root.
        rules.loadFrom(mgr, assetName, false);

        View header = activity.inflater.inflate(R.layout.hol_h, listView, false);
        dateColumn = (HeaderColumnView) header.findViewById(R.id.hol_date);
        nameColumn = (HeaderColumnView) header.findViewById(R.id.hol_name);
        dateColumn.setOnClickListener(this);
        nameColumn.setOnClickListener(this);
        listView.addHeaderView(header, null, false);
        listView.setAdapter(this);
    }

    /**
     * Rebuilds only for a new year; the order chosen in the header is kept.
     */
    final void sortBy(short year) {
        rules.setYear(year, mode, ascending);
        notifyDataSetChanged();
    }

    /**
     * A tap on the sorted column reverses it; a tap on the other column sorts it ascending, which
     * the header shows as state -1 (arrow up), as HeaderColumnView previews it while pressed.
     */
    @Override
    public final void onClick(View v) {
        int newMode = (v == nameColumn ? 1 : 2);
        ascending = (newMode != mode || !ascending);
        mode = newMode;
        rules.sortEntries(mode, ascending);
        dateColumn.setState(mode == 2 ? (ascending ? -1 : 1) : 0);
        nameColumn.setState(mode == 1 ? (ascending ? -1 : 1) : 0);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return (rules.entries == null ? 0 : rules.entries.length - rules.invalidCount);
    }

    @Override
    public final Object getItem(int pos) {
        return rules.entries[pos];
    }

    @Override
    public final long getItemId(int pos) {
        return pos;
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
        View row = (convertView != null ? convertView : activity.inflater.inflate(R.layout.hol_l, parent, false));
        HolidayOccurrence entry = rules.entries[pos];

        date.setJulianDay(entry.dayIndex);
        ((TextView) row.findViewById(R.id.hol_date)).setText(
                BaseCalendarActivity.formatShortDate(date.year, date.month, date.day));
        ((TextView) row.findViewById(R.id.hol_name)).setText(entry.holiday.name);
        return row;
    }
}
