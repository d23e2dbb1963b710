/*
 * Fills a ListView with twelve rows, one for each two-hour period of the day that CalDayActivity
 * shows. refresh reads the activity's lunarDate once and caches the first hour stem, a twelve-star
 * start, a mansion offset and the hour positions that carry spirit markers. getView builds each
 * row from those cached values plus the row position, which also serves as the hour's branch.
 * getCount reports zero until refresh has run, so no row is drawn from unset values.
 */
package com.welrovel.ChineseLunarCalendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import app.defaults.LunarDate;

/**
 * Adapter for displaying hourly details, where
 * each list item represents 2 hrs
 */
public final class HourAdapter extends BaseAdapter {

    private CalDayActivity activity;
    private ListView listView;
    private boolean loaded = false;
    private byte startStem = 0, startBranch = 0, mansionOffset = 0;
    /**
     * Hour positions (0-11) where activity.hourSpiritNames[i] applies, two taken from the day stem
     * and two from the month branch with the day stem.
     */
    private byte[] monthMarkers = {0, 0, 0, 0};
    /**
     * One hour position per packedMonthBits entry, read from that entry's 4-bit field for the
     * current day branch.
     */
    private byte[] dayMarkers = new byte[CalDayActivity.packedMonthBits.length];

    public HourAdapter(CalDayActivity activity, ListView lv) {
        this.activity = activity;
        listView = lv;
        listView.setAdapter(this);
    }

    final void refresh() {
        startStem = activity.lunarDate.firstHourStem();
        startBranch = LunarDate.hourSpiritStart(activity.lunarDate.dayBranch());
        // Example: mansionIndex 3 gives (22 + 36) % 28 = 2, so row pos shows mansion (2 + pos) %
        // 28.
        mansionOffset = (byte) ((22 + activity.lunarDate.mansionIndex() * 12) % 28);
        byte dayBranch = activity.lunarDate.dayBranch(), monthBranch = activity.lunarDate.monthBranch();
        byte dayStem = activity.lunarDate.dayStem();
        monthMarkers[0] = LunarDate.firstStemHour(dayStem);
        monthMarkers[1] = LunarDate.secondStemHour(dayStem);
        monthMarkers[2] = LunarDate.firstPairHour(monthBranch, dayStem);
        monthMarkers[3] = LunarDate.secondPairHour(monthBranch, dayStem);
        for (int i = dayMarkers.length - 1; i >= 0; i--) {
            // dayBranch 2 reads bits 8-11. A field of 12-15 never equals a row position, so that
            // entry adds no marker.
            dayMarkers[i] = (byte) ((CalDayActivity.packedMonthBits[i] >> (dayBranch * 4)) & 0xf);
        }
        // Set before notifyDataSetChanged so the list sees twelve rows when it queries the count
        // again.
        loaded = true;
        notifyDataSetChanged();
    }

    @Override
    public final Object getItem(int i) {
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final int getCount() {
        return (loaded ? 12 : 0);
    }

    /**
     * Builds the list item View for one two-hour period.
     *
     * @param pos         Position of item within the list.
     * @param lvItemView  Previous View to be reused, or null to inflate a new one.
     * @param vgParent    Parent ViewGroup (not used when inflating).
     * @return listitem View.
     */
    @Override
    public final View getView(int pos, View lvItemView, ViewGroup vgParent) {

        HourViewHolder viewHolder;
        View item;

        // Only a fresh view runs the findViewById lookups; a recycled view returns its holder from
        // the tag.
        if (lvItemView == null) {
            item = activity.getLayoutInflater().inflate(R.layout.hr_l, null);
            viewHolder = new HourViewHolder();
            viewHolder.hourText = (TextView) item.findViewById(R.id.hour);
            viewHolder.stemBranchText = (TextView) item.findViewById(R.id.stembranch);
            viewHolder.elementIcon = (ImageView) item.findViewById(R.id.element);
            viewHolder.stemElementIcon = (ImageView) item.findViewById(R.id.element_stem);
            viewHolder.branchElementIcon = (ImageView) item.findViewById(R.id.element_branch);
            viewHolder.mansionText = (TextView) item.findViewById(R.id.mansion);
            viewHolder.againstSignIcon = (ImageView) item.findViewById(R.id.against_sign);
            viewHolder.againstText = (TextView) item.findViewById(R.id.against);
            viewHolder.spiritsText = (TextView) item.findViewById(R.id.spirits);
            item.setTag(viewHolder);
        } else {
            item = lvItemView;
            viewHolder = (HourViewHolder) lvItemView.getTag();
        }

        char[] stemBranch = new char[2];
        byte b, who, stemElement, branchElement;

        /* Hour (time) */
        who = (byte) ((startStem + pos) % 10);
        // Row 0 is the 23-01 hour with branch 0, and the stem advances by one per row from
        // startStem.
        LunarTables.writeStemBranch(who, pos, stemBranch);
        viewHolder.hourText.setText(
                String.format("%1$02d-%2$02d", (23 + pos * 2) % 24, (25 + pos * 2) % 24)); // 23-01, 01-03, etc

        viewHolder.stemBranchText.setText(new String(stemBranch));

        /* Hour, stem and branch elements */
        b = LunarDate.pairOf(who, (byte) pos);
        stemElement = LunarDate.stemPart(who);
        branchElement = LunarDate.branchPart(pos);
        viewHolder.elementIcon.setImageBitmap(LunarTables.getElementIcon(b));
        viewHolder.stemElementIcon.setImageBitmap(LunarTables.getElementIcon(stemElement));
        viewHolder.branchElementIcon.setImageBitmap(LunarTables.getElementIcon(branchElement));

        /* Mansion */
        viewHolder.mansionText.setText(activity.mansionSymbols[(mansionOffset + pos) % 28]);

        /* Against */
        who = (byte) ((who + 4) % 10);
        // The opposing hour uses the stem four places on and the branch six places on. Example:
        // stem 0 and branch 0 give stem 4 and branch 6, and the animal icon is picked by that
        // branch.
        b = (byte) ((pos + 6) % 12);
        LunarTables.writeStemBranch(who, b, stemBranch);
        viewHolder.againstSignIcon.setImageBitmap(LunarTables.getAnimalIcon(b));
        viewHolder.againstText.setText(new String(stemBranch));

        /* Lucky spirits */
        who = (byte) ((startBranch + pos) % 12);
        // luckyBuilder is shared by every row, so it is emptied before each row's spirits are
        // added.
        activity.luckyBuilder.clear();
        // The twelve-star name gets icon 1 when it is marked lucky and icon 3 otherwise.
        CalDayActivity.appendWithIcon(activity.luckyBuilder, activity.twelveStars[who],
                (CalDayActivity.twelveStarLucky[who] ? activity.iconDrawables[1] : activity.iconDrawables[3]));
        // A marker matches when its stored hour equals this row's position, so several names can
        // land on one row.
        for (int i = monthMarkers.length - 1; i >= 0; i--) {
            if (monthMarkers[i] == pos) {
                CalDayActivity.appendWithIcon(activity.luckyBuilder, activity.hourSpiritNames[i], activity.iconDrawables[1]);
            }
        }
        for (int i = dayMarkers.length - 1; i >= 0; i--) {
            if (dayMarkers[i] == pos) {
                // The icon index comes from bits 48 and up of the same packedMonthBits entry, cut
                // to a byte.
                CalDayActivity.appendWithIcon(activity.luckyBuilder, activity.hourBranchNames[i], activity.iconDrawables[(byte) (CalDayActivity.packedMonthBits[i] >> 48)]);
            }
        }
        viewHolder.spiritsText.setText(activity.luckyBuilder);
        return item;
    }
}
