package com.welrovel.ChineseLunarCalendar;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder class for hours list (hr_l.xml).
 */
final class HourViewHolder {

    /**
     * Cached child views of one hr_l row, kept as the row's tag.
     */
    TextView hourText, stemBranchText, mansionText,
            againstText, spiritsText;

    ImageView elementIcon, stemElementIcon, branchElementIcon, againstSignIcon;

}
