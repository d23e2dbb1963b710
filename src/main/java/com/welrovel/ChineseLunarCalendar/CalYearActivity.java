/*
 * Year detail screen: the year spinner calls onSpin, which fills the summary, sign, stem-branch,
 * element, nine-star, mansion, Tai Sui, poem and forecast views for that lunar year, then re-sorts
 * two holiday lists. refreshLocale has to run before any view is filled, because onSpin indexes
 * the string arrays it loads. The year and tab page come from intent extras or saved state and
 * default to the current calendar year. They are only pushed into the views in onResume, and
 * onSaveInstanceState reads them back from the spinner and tab.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.defaults.LunarDate;
import app.defaults.SolarDate;

import java.util.Calendar;

public class CalYearActivity extends BaseCalendarActivity implements SpinListener {
	private SpinListView spinYear;

	private FlickableTab tab;
	private FlickableLayout flickableLayout;
	LayoutInflater inflater;

	private HolidayListLoader deitiesLoader;
	private HolidayListLoader holidayLoader;
	private String summaryFormat;
	private String[] poems;
	private String[] futures;
	private String[] animals;
	private String[] elements;
	private String[] elementsDetailed;
	private String[] nineStars;
	private String[] mansionSymbols;
	private String[] mansionAnimals;
	private String taisuiFormat;
	private String[] taiSuiNames;

	private short year = 0;
	private int page = 0;

	private TextView summaryText;
	private ImageView signImage;
	private TextView signAnimalText;
	private TextView signStemBranchText;
	private TextView stemBranchText;
	private TextView elementText;
	private ImageView elementImage;
	private TextView elementStemText;
	private ImageView elementStemImage;
	private TextView elementBranchText;
	private ImageView elementBranchImage;
	private TextView ninestarText;
	private ImageView ninestarImage;
	private TextView mansionText;
	private TextView taisuiText;
	private TextView poemText;
	private TextView futureText;
	
	private boolean inflateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cal_yr, menu);
		// Clearing the flag means onPrepareOptionsMenu rebuilds the menu only when the flag has
		// been set true again since the last inflation.
		licensed = false;
		
		return true;
	}

	@Override
	protected final void refreshLocale() {
		super.refreshLocale();
		
		Resources res = this.getResources();
		
		LunarTables.loadResources(res);
		
		// All names are re-read here, so that calling refreshLocale after a language change
		// replaces every cached array and format string.
		summaryFormat = res.getString(R.string.fmt_detail_year_summary);
		poems = res.getStringArray(R.array.arr_year_poem);
		futures = res.getStringArray(R.array.arr_year_future);
		animals = res.getStringArray(R.array.arr_animal_name);
		elements = res.getStringArray(R.array.arr_element);
		elementsDetailed = res.getStringArray(R.array.arr_element_detailed);
		nineStars = res.getStringArray(R.array.arr_ninestar);
		mansionSymbols = res.getStringArray(R.array.arr_mansion_symbol);
		mansionAnimals = res.getStringArray(R.array.arr_mansion_animal);

		taisuiFormat = res.getString(R.string.calendar_detail_taisui);
		taiSuiNames = res.getStringArray(R.array.arr_tai_sui);
	}

	public final void openDay(int d) {
		Intent intent = new Intent(this, CalDayActivity.class);
		intent.putExtra("jd", d);
		startActivity(intent);
	}


	@Override
	public final void onSpin(int value, SpinListView spinner) {	// Apply the selected values to Summary View
		int year = value;
		// The cycle year becomes a zero-based index. It picks poems and futures directly, detailed
		// elements in pairs (index 7 gives entry 3), and Tai Sui names in groups of five (index 7
		// gives entries 35 to 39).
		int cycleYear = LunarDate.getCycleYear(year) - 1;
		byte heavenlyStem = (byte) LunarDate.getStem(year);
		byte earthlyBranch = (byte) LunarDate.getBranch(year);
		byte nayinElement = LunarDate.pairOf(heavenlyStem, earthlyBranch);
		byte stemElement = LunarDate.stemPart(heavenlyStem);
		byte branchElement = LunarDate.branchPart(earthlyBranch);
		byte nineStar = LunarDate.getNineStar(year);
		byte mansion = LunarDate.getMansion(year);

		SolarDate sd = new SolarDate();

		// The year starts on day 1 of month 1 of the lunar year. The day before next year's start
		// is this year's last day, so the summary shows both as solar dates.
		sd.setJulianDay(LunarDate.toJulianDay(year, 1, false, 1));
		String start = formatShortDate(sd.year, sd.month, sd.day);

		sd.setJulianDay(LunarDate.toJulianDay((year+1), 1, false, 1) - 1);
		String end = formatShortDate(sd.year, sd.month, sd.day);

		summaryText.setText(String.format(summaryFormat, year, start, end));
		
		// sign
		final String stemBranchName = LunarTables.getStemBranchName(heavenlyStem, earthlyBranch);

		// The earthly branch indexes the animal names directly, so the animal array has to follow
		// branch order.
		signImage.setImageBitmap(LunarTables.getAnimalIcon(earthlyBranch));
		signAnimalText.setText(animals[earthlyBranch]);
		signStemBranchText.setText(stemBranchName);
		
		// stembranch
		stemBranchText.setText(stemBranchName);

		// element
		elementText.setText(elementsDetailed[cycleYear / 2]);
		elementImage.setImageBitmap(LunarTables.getElementIcon(nayinElement));

		// tiangan
		elementStemText.setText(elements[stemElement]);
		elementStemImage.setImageBitmap(LunarTables.getElementIcon(stemElement));
		
		// dizhi
		elementBranchText.setText(elements[branchElement]);
		elementBranchImage.setImageBitmap(LunarTables.getElementIcon(branchElement));
		
		// ninestar
		ninestarText.setText(nineStars[nineStar]);
		ninestarImage.setImageBitmap(LunarTables.getStarIcon(nineStar));

		// mansion  
		mansionText.setText(mansionAnimals[mansion] + " (" + mansionSymbols[mansion] + ")");
		
		// taisui
		taisuiText.setText(String.format(taisuiFormat,
				taiSuiNames[cycleYear * 5 + 0], 
				taiSuiNames[cycleYear * 5 + 1], 
				taiSuiNames[cycleYear * 5 + 2], 
				taiSuiNames[cycleYear * 5 + 3], 
				taiSuiNames[cycleYear * 5 + 4]));
		
		poemText.setText(poems[cycleYear]);
		futureText.setText(futures[cycleYear]);
		// Both loaders are re-sorted by the newly shown year, narrowed to short.
		deitiesLoader.sortBy((short) value);
		holidayLoader.sortBy((short) value);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		refreshLocale();

		inflater = getLayoutInflater();

		setContentView(R.layout.cal_yr);

		tab = (FlickableTab) findViewById(R.id.tab);
		flickableLayout = (FlickableLayout) findViewById(R.id.view);
		spinYear = (SpinListView) findViewById(R.id.SpinYear);
		spinYear.setOnValueChangedListener(this);
		flickableLayout.setTab(tab);
		
		summaryText = (TextView) findViewById(R.id.fmt_detail_year_summary);
		signImage = (ImageView) findViewById(R.id.sign);
		signAnimalText = (TextView) findViewById(R.id.sign_animal);
		signStemBranchText = (TextView) findViewById(R.id.sign_stembranch);
		poemText = (TextView) findViewById(R.id.calendar_detail_poem_text);
		futureText = (TextView) findViewById(R.id.calendar_detail_future_text);
		stemBranchText = (TextView) findViewById(R.id.stembranch);
		elementText = (TextView) findViewById(R.id.element);
		elementImage = (ImageView) findViewById(R.id.element_image);
		elementStemText = (TextView) findViewById(R.id.element_stem);
		elementStemImage = (ImageView) findViewById(R.id.element_stem_image);
		elementBranchText = (TextView) findViewById(R.id.element_branch);
		elementBranchImage = (ImageView) findViewById(R.id.element_branch_image);
		ninestarText = (TextView) findViewById(R.id.ninestar);
		ninestarImage = (ImageView) findViewById(R.id.ninestar_image);
		mansionText = (TextView) findViewById(R.id.mansion);
		taisuiText = (TextView) findViewById(R.id.taisui);

		final TextView descIcon = (TextView) findViewById(R.id.desc_icon);
		descIcon.setOnClickListener(new DescIconClickListener(this));

		ListView holidayList = (ListView) findViewById(R.id.holidays);
		ListView deitiesList = (ListView) findViewById(R.id.deitybdays);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The deity loader reads a fixed asset file. The holiday loader takes the user's
		// "holiday_list" preference, which falls back to "#ALL#" when unset.
		deitiesLoader = new HolidayListLoader(CalYearActivity.this
				, this.getAssets(), "ANY2", null, "holidays_deities.xml", deitiesList);
		holidayLoader = new HolidayListLoader(CalYearActivity.this
				, this.getAssets(), prefs.getString("holiday_list", "#ALL#"), "ANY2", null, holidayList);

		// Extras are read only on first creation; after recreation, onRestoreInstanceState
		// supplies the year and page. A missing "year" extra reads as 0, and any failure is
		// ignored, so both cases fall through to the current-year default below.
		if (savedInstanceState == null) {
			Intent i = getIntent();
			Bundle b;

			try {
				b = i.getExtras();
				if (b != null) {
					year = b.getShort("year");
					page = b.getInt("page");
				}
			}
			catch (Exception e) { }
		}

		// Zero marks that no year was supplied.
		if (year == 0)
			year = (short) Calendar.getInstance().get(Calendar.YEAR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return inflateOptionsMenu(menu);
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.goto_today:
				// This local year shadows the field, so the stored year is only updated when
				// instance state is saved.
				short year = (short) Calendar.getInstance().get(Calendar.YEAR);
				spinYear.setValue(year); 
				// onSpin is called explicitly after moving the spinner, so the detail views show
				// the current year straight away.
				onSpin(year, spinYear);
				break;
			case R.id.view_day:
				// selectedIndex is used as the year number itself, as onResume also does, and the
				// day screen opens at month 1, day 1 of that year.
				openDay(SolarDate.dayOf(spinYear.selectedIndex, 1, 1));
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;

		super.onPrepareOptionsMenu(menu);

		if (licensed) {
			menu.clear();
			result = inflateOptionsMenu(menu);
		}

		return result;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Values saved in onSaveInstanceState replace whatever onCreate took from the intent.
		year = savedInstanceState.getShort("year"); 
		page = savedInstanceState.getInt("page");
	}

	@Override
	protected void onResume() {
		super.onResume();

		spinYear.setValue(year);
		// onSpin gets the spinner's selected index rather than the field, so the details match
		// what the spinner shows.
		onSpin(spinYear.selectedIndex, spinYear);

		// The page is restored after the views are filled, so the tab reopens where the user left
		// it.
		flickableLayout.setPage(page);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The current spinner and tab state is copied into the fields before saving, so recreation
		// restores the year and page the user was viewing.
		year = (short) spinYear.selectedIndex;
		page = (int) tab.getSelectedItemId();
		savedInstanceState.putShort("year", year);
		savedInstanceState.putInt("page", page);
		super.onSaveInstanceState(savedInstanceState);
	}
}
