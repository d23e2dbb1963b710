/*
 * Dialog for choosing a date to jump to, with spinners for the solar year, month and day and for
 * the lunar year, month, leap flag and day, all kept in step. Each spin calls onSpin, which
 * converts the changed calendar into the other one, stores the result in selectedDate, resets
 * spinner ranges and fills the details text. onStart loads the opening date from the Selectable
 * listener and fires a first onSpin. The OK button passes selectedDate's day number back to that
 * listener, and the cancel button cancels the dialog.
 */
package com.welrovel.ChineseLunarCalendar;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import app.defaults.LunarDate;
import app.defaults.SolarDate;

import java.util.Calendar;

public final class GotoDateDialog extends Dialog implements SpinListener {
	private SpinListView yearSpin, monthSpin, daySpin, lunarYearSpin, lunarMonthSpin, lunarDaySpin, leapMonthSpin;
	private TextView detailsView;

	/**
	 * The date currently chosen; OkClickListener reads its dayNumber when OK is pressed.
	 */
	protected SolarDate selectedDate = new SolarDate();
	protected Selectable listener;

	private String detailFormat, stemBranchFormat, initialDateText;
	private String[] stemNames, branchNames, animalNames, fieldNames;
	/**
	 * Day number of the date shown when the dialog opened; onSpin reports the selection's offset
	 * from it.
	 */
	private int initialDate;

	public GotoDateDialog(Context context, Selectable listener) {
		super(context);
		this.listener = listener;

		stemBranchFormat = context.getResources().getString(R.string.fmt_lunar_stembranch);
		detailFormat = context.getResources().getString(R.string.fmt_goto_date_detail);
		stemNames = context.getResources().getStringArray(R.array.arr_stem_name_formal);
		branchNames = context.getResources().getStringArray(R.array.arr_branch_name_formal);
		animalNames = context.getResources().getStringArray(R.array.arr_animal_name);
		fieldNames = context.getResources().getStringArray(R.array.arr_date_field_name);

		// The layout must be set before the spinner lookups below, or findViewById would find no
		// views.
		setContentView(R.layout.dp_d);
        setTitle(context.getResources().getText(R.string.goto_date));

		yearSpin = (SpinListView)findViewById(R.id.SpinYear);
		monthSpin = (SpinListView)findViewById(R.id.SpinMonth);
		daySpin = (SpinListView)findViewById(R.id.SpinDay);
		lunarYearSpin = (SpinListView)findViewById(R.id.SpinLunarYear);
		lunarMonthSpin = (SpinListView)findViewById(R.id.SpinLunarMonth);
		lunarDaySpin = (SpinListView)findViewById(R.id.SpinLunarDay);
		leapMonthSpin = (SpinListView)findViewById(R.id.SpinLunarLeapMonth);
		detailsView = (TextView)findViewById(R.id.details);

		yearSpin.setOnValueChangedListener(this);
		monthSpin.setOnValueChangedListener(this);
		daySpin.setOnValueChangedListener(this);
		lunarYearSpin.setOnValueChangedListener(this);
		lunarMonthSpin.setOnValueChangedListener(this);
		leapMonthSpin.setOnValueChangedListener(this);
		lunarDaySpin.setOnValueChangedListener(this);

		((Button)findViewById(R.id.ok)).setOnClickListener(new OkClickListener(this));
		((Button)findViewById(R.id.cancel)).setOnClickListener(new CancelClickListener(this));
	}

	/**
	 * Both branches leave lunarDate holding the selection, and the details text is built from it.
	 */
	@Override
	public final void onSpin(int value, SpinListView view) {
		LunarDate lunarDate;
		// A solar spin resets the day range only when the year or month moved, since the day
		// itself cannot change the month's length. The spinners' selectedIndex values are used
		// directly as year, month and day.
		if(view == yearSpin || view == monthSpin || view == daySpin) {
			// solar date changed: update the lunar spinners
			if(view != daySpin) daySpin.setMaxValue(SolarDate.daysInMonth((short)yearSpin.selectedIndex, (byte)monthSpin.selectedIndex));
			selectedDate.set((short)yearSpin.selectedIndex, (byte)monthSpin.selectedIndex, (byte)daySpin.selectedIndex);
			lunarDate = new LunarDate(selectedDate.dayNumber);
			// The leap spinner allows 1 only when the converted lunar month is that cycle year's
			// leap month.
			boolean hasLeap = LunarDate.leapMonth(lunarDate.cycle, lunarDate.cycleYear) == lunarDate.month;
			leapMonthSpin.setMaxValue(hasLeap ? 1 : 0);
			lunarDaySpin.setMaxValue(LunarDate.daysInMonth(lunarDate.cycle, lunarDate.cycleYear, lunarDate.month, lunarDate.leap));
			lunarYearSpin.setValue(lunarDate.lunarYear());
			lunarMonthSpin.setValue(lunarDate.month);
			lunarDaySpin.setValue(lunarDate.day);
			leapMonthSpin.setValue(lunarDate.leap ? 1 : 0);
		} else {
			// lunar date changed: update the solar spinners
			int cycle = LunarDate.cycleOf(lunarYearSpin.selectedIndex);
			int cycleYear = LunarDate.getCycleYear(lunarYearSpin.selectedIndex);
			// The leap flag counts only when the chosen month really is the year's leap month, so
			// a leftover 1 in leapMonthSpin is ignored for other months.
			boolean hasLeap = LunarDate.leapMonth(cycle, cycleYear) == lunarMonthSpin.selectedIndex;
			lunarDate = new LunarDate(cycle, cycleYear, lunarMonthSpin.selectedIndex,
					 leapMonthSpin.selectedIndex == 1 && hasLeap, lunarDaySpin.selectedIndex);
			selectedDate.setJulianDay(lunarDate.toDayNumber());
			// A lunar-day spin cannot change the month's length or leap state, so ranges are reset
			// only for year, month or leap spins.
			if(view != lunarDaySpin) {
				leapMonthSpin.setMaxValue(hasLeap ? 1 : 0);
				lunarDaySpin.setMaxValue(LunarDate.daysInMonth(lunarDate.cycle, lunarDate.cycleYear, lunarDate.month, lunarDate.leap));
			}
			// The solar day range is reset before the day is set, because the converted month may
			// differ.
			daySpin.setMaxValue(SolarDate.daysInMonth(selectedDate.year, selectedDate.month));
			yearSpin.setValue(selectedDate.year);
			monthSpin.setValue(selectedDate.month);
			daySpin.setValue(selectedDate.day);
		}

		// Each name fills stemBranchFormat with a stem, a branch and the field name for year,
		// month or day.
		String yearName = String.format(stemBranchFormat, stemNames[lunarDate.yearStem()], branchNames[lunarDate.yearBranch()], fieldNames[0]);
		String monthName = String.format(stemBranchFormat, stemNames[lunarDate.monthStem()], branchNames[lunarDate.monthBranch()], fieldNames[1]);
		String dayName = String.format(stemBranchFormat, stemNames[lunarDate.dayStem()], branchNames[lunarDate.dayBranch()], fieldNames[2]);
		Calendar calendar = Calendar.getInstance();
		// The details show the three names, the animal for the year's branch, the weekday from
		// (dayNumber + 1) % 7, the offset in days from today, and the offset from the opening date
		// together with that date's text.
		detailsView.setText(String.format(detailFormat, yearName, monthName, dayName, animalNames[lunarDate.yearBranch()],
			BaseCalendarActivity.weekdayName((selectedDate.dayNumber + 1) % 7), selectedDate.dayNumber - 
			SolarDate.dayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
			calendar.get(Calendar.DAY_OF_MONTH)), selectedDate.dayNumber - initialDate, initialDateText));
	}

	@Override
	protected final void onStart() {
		// listener.currentDay() supplies the opening date as a day number. It must be set before
		// onSpin, which reports the offset from it.
		initialDate = listener.currentDay();
		SolarDate solarDate = new SolarDate(initialDate);
		initialDateText = BaseCalendarActivity.formatShortDate(solarDate.year, solarDate.month, solarDate.day);
		selectedDate.setJulianDay(initialDate);
		// The year and month are set before the day range is computed, since daysInMonth reads
		// their selectedIndex values.
		yearSpin.setValue(selectedDate.year);
		monthSpin.setValue(selectedDate.month);
		daySpin.setMaxValue(SolarDate.daysInMonth((short)yearSpin.selectedIndex, (byte)monthSpin.selectedIndex));
		daySpin.setValue(selectedDate.day);
		// Firing onSpin as if the year had changed fills the lunar spinners and the details text
		// for the opening date.
		onSpin(selectedDate.year, yearSpin);
	}
}
