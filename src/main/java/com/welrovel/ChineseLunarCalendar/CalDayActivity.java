/*
 * Shows one day of a Chinese lunar calendar: a spinner picks a Julian day, and onSpin turns it
 * into solar and lunar dates and fills every text, icon, compass and table on the page. onCreate
 * finds the views and reads the text size before refreshLocale loads the localized strings and
 * scales the icons. The spinner is not filled there; onResume calls goToDay, which sets the
 * spinner and then renders through onSpin. While onSpin runs, the luck calculator gets this
 * activity as its callback target, and the callbacks append to three shared builders that are
 * cleared just before. The chosen day and tab page survive restarts under the "jd" and "page"
 * keys.
 */
package com.welrovel.ChineseLunarCalendar;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.defaults.LunarDate;
import app.defaults.SolarDate;

import java.util.Calendar;

/**
 * Acts as its own spinner listener, spinner label provider, go-to-date target and luck callback
 * receiver, so each of these callers works on this activity's shared date objects and builders.
 */
public class CalDayActivity extends BaseCalendarActivity implements DayChangeListener, SpiritCallback, SpinListener, Selectable, ItemLabelProvider {
	// 4-bit values packed eight to an int, indexed by the year cycle
	private static final int [] yearBoneWeights = {
		872882503, -482653646, -1314905321, 438662202,
		1948404112, -1006041053, 504575776, 9651
	  };
	
	  // 4-bit values packed eight to an int, indexed by the lunar day
	  private static final int [] dayBoneWeights = {
		-1280597168, 902022323, 1128636628, 1782490
	  };

  protected static final long [] packedMonthBits = {
    320255973501697L, 336522408130132L, 411578965998232L, 378997992216754L,
    466622974813216L, 354087946291846L, 485387973260593L, 391566403575976L, 
    311811725039443L, 1218473912604790L, 887330101619529L, 995792481633639L, 
    1046263000991139L, 
  };
  
  /**
   * Order must match the texts array in onSpin, since textViews[i] gets texts[i]: three views each
   * for year, month and day, then element detail, stem element, branch element, nine star and
   * twelve spirit, 14 in all.
   */
  private static int [] textViewIds = {
	  R.id.lunar, R.id.stembranch, R.id.mansion, R.id.lunar1, R.id.stembranch1, R.id.mansion1,
	  R.id.lunar2, R.id.stembranch2, R.id.mansion2, R.id.element2, R.id.element_stem2, R.id.element_branch2,
	  R.id.ninestar2, R.id.twelve,
  };

  /**
   * Groups of four for year, month and day: element, stem element, branch element, nine star. The
   * order must match the icons array in onSpin, where index & 3 == 3 (3, 7, 11) picks a star icon
   * and every other index picks an element icon.
   */
  private static int [] imageViewIds = {
	  R.id.element_image, R.id. element_stem_image, R.id. element_branch_image, R.id.ninestar_image,
	  R.id. element_image1, R.id. element_stem_image1, R.id. element_branch_image1, R.id.ninestar_image1,
	  R.id. element_image2, R.id. element_stem_image2, R.id. element_branch_image2, R.id.ninestar_image2,
  };

  protected static final boolean [] twelveStarLucky = {
    true, true, false, false, true, true, false, true, false, false, true, false, 
  };
  
  /**
   * Each compass's position in this array is passed as the first argument of
   * LunarTables.getDayAttribute in onSpin.
   */
  private static int [] directionIds = {
	  R.id.dir_00, R.id.dir_01, R.id.dir_02, R.id.dir_03, R.id.dir_04, R.id.dir_05,
	  R.id.dir_06, R.id.dir_07, R.id.dir_08, R.id.dir_09, R.id.dir_10, R.id.dir_11,
	  R.id.dir_12,
  };

  /**
   * This table and the three after it each hold 12 ids, one per row; onSpin fills index i of all
   * four in the same loop, so they must stay the same length and order.
   */
  private static int [] boneWeightIds = {
	  R.id.bone_weight_0, R.id.bone_weight_1, R.id.bone_weight_2, R.id.bone_weight_3,
	  R.id.bone_weight_4, R.id.bone_weight_5, R.id.bone_weight_6, R.id.bone_weight_7,
	  R.id.bone_weight_8, R.id.bone_weight_9, R.id.bone_weight_10, R.id.bone_weight_11,
  };

  private static int [] boneSummaryIds = {
	  R.id.bone_summary_0, R.id.bone_summary_1, R.id.bone_summary_2, R.id.bone_summary_3,
	  R.id.bone_summary_4, R.id.bone_summary_5, R.id.bone_summary_6, R.id.bone_summary_7,
	  R.id.bone_summary_8, R.id.bone_summary_9, R.id.bone_summary_10, R.id.bone_summary_11,
  };

  private static int [] boneHourIds = {
	  R.id.bone_hour_0, R.id.bone_hour_1, R.id.bone_hour_2, R.id.bone_hour_3,
	  R.id.bone_hour_4, R.id.bone_hour_5, R.id.bone_hour_6, R.id.bone_hour_7,
	  R.id.bone_hour_8, R.id.bone_hour_9, R.id.bone_hour_10, R.id.bone_hour_11,
  };

  private static int [] boneDetailIds = {
	  R.id.bone_detail_0, R.id.bone_detail_1, R.id.bone_detail_2, R.id.bone_detail_3,
	  R.id.bone_detail_4, R.id.bone_detail_5, R.id.bone_detail_6, R.id.bone_detail_7,
	  R.id.bone_detail_8, R.id.bone_detail_9, R.id.bone_detail_10, R.id.bone_detail_11,
  };
  
  private String [] pengWarnings;

  private String leapMonthLabel;
  
  private ImageView mansionLuckImage;
  private ImageView twelveLuckImage;
  
  private TextView luckyListText;
  private TextView doText;
  private TextView dontText;

  private TextView pengzuText;
  private TextView againstSignText;
  private TextView againstText;
  private Compass againstCompass;
  private Compass [] directionCompasses;
  private TextView fertilitySummaryText;
  private String fertilitySummaryFormat;
  private String [] fertilityInsideNames;
  private String [] directionNames;
  private String [] fertilityLocations;

  private HourAdapter hourAdapter;
  private ListView hoursList;

  private String boneWeightSummaryFormat;
  private String boneWeightValueFormat;
  private String boneWeightDigits;
  private String [] boneWeightSummaries;
  private String [] boneWeightDetails;
  
  private TextView boneInfoSummaryText;
  private TextView [] boneWeightTexts;
  private TextView [] boneSummaryTexts;
  private TextView [] boneHourTexts;
  private TextView [] boneDetailTexts;

  protected String [] mansionSymbols;
  protected String [] twelveStars;
  protected String [] hourSpiritNames;
  protected String [] hourBranchNames;

  private float textSize;
  
  private SpinListView daySpinner;
  private FlickableTab tabBar;
  private FlickableLayout pager;

  private String [] animalNames;
  private String [] elementNames;
  private String [] nineStarNames;
  private String [] mansionAnimals;
  private String [] twelveSpiritSymbols;
  private String [] elementDetails;
  
  /**
   * Cleared at each onSpin and filled only through addSpirit while the luck calculator runs.
   */
  SpannableStringBuilder luckyBuilder = new SpannableStringBuilder();
  private StringBuilder doBuilder = new StringBuilder();
  private StringBuilder dontBuilder = new StringBuilder();
  private SolarDate solarDate = new SolarDate();
  LunarDate lunarDate = new LunarDate();
  
  /**
   * 0 means no day chosen yet; onCreate replaces it with today.
   */
  private int julianDay = 0;
  private int pageIndex = 0;
  
  private TextView [] textViews = new TextView[textViewIds.length];
  private ImageView [] imageViews = new ImageView[imageViewIds.length];
  
  private RuleMatcher luckCalculator = new RuleMatcher();
  
  /**
   * One drawable per smile id, filled in refreshLocale and picked by iconId in addSpirit.
   */
  protected Drawable [] iconDrawables = new Drawable[LunarTables.smileIds.length];

  /**
   * Puts ", " before every entry but the first. With a drawable, one space is appended and covered
   * by an ImageSpan, so the icon sits before the text; with null, only the text is added. Example:
   * on an empty builder, ("A", icon) gives " A" with the space drawn as the icon, then ("B", null)
   * gives " A, B".
   */
  protected static void appendWithIcon(SpannableStringBuilder builder, String text, Drawable drawable) {
	if (builder.length() > 0) {
	  builder.append(", ");
	}
	if (drawable != null) {
	  int start = builder.length();
	  builder.append(" ");
      builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	builder.append(text);
  }
  
  /**
   * Always returns true. It clears the inherited licensed flag, so onPrepareOptionsMenu rebuilds
   * the menu again only after something sets that flag back to true.
   */
  private boolean inflateMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.cal_day, menu);
	licensed = false;
	return true;
  }
  
  /**
   * Reloads every localized array and string, so all indexes used in onSpin follow the current
   * resources. Icon bounds depend on textSize, which onCreate sets before its first call; with
   * textSize still 0 the icons would get zero size.
   */
  @Override
  protected final void refreshLocale() {
	super.refreshLocale();

	Resources res = getResources();
	LunarTables.loadResources(res);
	
	animalNames = res.getStringArray(R.array.arr_animal_name);
	elementNames = res.getStringArray(R.array.arr_element);
	nineStarNames = res.getStringArray(R.array.arr_ninestar);
	mansionSymbols = res.getStringArray(R.array.arr_mansion_symbol);
    mansionAnimals = res.getStringArray(R.array.arr_mansion_animal);
    twelveSpiritSymbols = res.getStringArray(R.array.arr_twelvespirit_symbol);
    twelveStars = res.getStringArray(R.array.arr_twelvestar);
    pengWarnings = res.getStringArray(R.array.arr_peng_warnings);
    leapMonthLabel = res.getString(R.string.leap_month);
    elementDetails = res.getStringArray(R.array.arr_element_detailed);
    hourSpiritNames = res.getStringArray(R.array.arr_hour_spirit);
    fertilitySummaryFormat = res.getString(R.string.fmt_fertility_summary);
    fertilityInsideNames = res.getStringArray(R.array.fertility_inside);
    directionNames = res.getStringArray(R.array.direction);
    fertilityLocations = res.getStringArray(R.array.fertility_location);

	// Scale the icons to the height of the text
	for (int i = LunarTables.smileIds.length - 1; i >= 0; --i) {
	  Drawable d = res.getDrawable(LunarTables.smileIds[i]);
	  // Keeps the icon's aspect ratio at the text height: a 32x16 icon with textSize 24 gets
	  // bounds 48 by 24.
	  d.setBounds(0, 0, (int) ((float) d.getIntrinsicWidth() / d.getIntrinsicHeight() * textSize), (int) textSize); 
	  iconDrawables[i] = d;
	}
    hourBranchNames = res.getStringArray(R.array.arr_hour_b_b);
    boneWeightValueFormat = res.getString(R.string.fmt_bone_weight_value);
    boneWeightSummaryFormat = res.getString(R.string.fmt_bone_weight_summary);
    boneWeightDigits = res.getString(R.string.bone_weight_integers);
    boneWeightSummaries = res.getStringArray(R.array.arr_bone_weight_summary);
    boneWeightDetails = res.getStringArray(R.array.arr_bone_weight_detail);
  }
  
  @Override
  public final void onDo(int activity) {
	// Each activity the calculator marks as good is added to the do list by its index into
	// luckNames.
	LunarTables.appendSeparated(doBuilder, LunarTables.luckNames[activity]);
  }

  @Override
  public final void addSpirit(int nameId, int iconId) {
	// Each spirit the calculator reports goes into the lucky list with the icon at iconId.
	appendWithIcon(luckyBuilder, LunarTables.dayNames[nameId], iconDrawables[iconId]);
  }

  @Override
  public final void onSpin(int julianDay, SpinListView spinner) {
	solarDate.setJulianDay(julianDay);
	lunarDate.setDay(julianDay);
	this.julianDay = julianDay;
	byte firstHourStem = lunarDate.firstHourStem();
	int yearPart = lunarDate.yearCycleIndex();
	byte yearStem = lunarDate.yearStem();
	byte yearBranch = lunarDate.yearBranch();
	byte year = LunarDate.pairOf(yearStem, yearBranch);
	byte yearStemPart = LunarDate.stemPart(yearStem);
	byte yearBranchPart = LunarDate.branchPart(yearBranch);
	byte yearNineStar = lunarDate.yearNineStar();
	byte yearMansion = lunarDate.yearMansion();
	int monthPart = lunarDate.monthCycleIndex();
	byte monthStem = lunarDate.monthStem();
	byte monthBranch = lunarDate.monthBranch();
	byte month = LunarDate.pairOf(monthStem, monthBranch);
	byte monthStemPart = LunarDate.stemPart(monthStem);
	byte monthBranchPart = LunarDate.branchPart(monthBranch);
	byte monthNineStar = lunarDate.monthNineStar();
	byte monthMansion = lunarDate.monthMansion();
	// The % 60 keeps the day cycle in 0..59, so dayCycle / 2 below stays in 0..29 and dayCycle %
	// 30 in 0..29.
	byte dayCycle = (byte) (lunarDate.dayCycleIndex() % 60);
	byte dayStem = lunarDate.dayStem();
	byte dayBranch = lunarDate.dayBranch();
	byte day = LunarDate.pairOf(dayStem, dayBranch);
	byte dayStemPart = LunarDate.stemPart(dayStem);
	byte dayBranchPart = LunarDate.branchPart(dayBranch);
	byte nineStar = lunarDate.nineStarIndex();
	byte mansionIndex = lunarDate.mansionIndex();
	byte twelveSpirit = lunarDate.twelveSpiritIndex();
	
	// elementDetails is read with dayCycle / 2, so each pair of cycle days shares one entry: days
	// 6 and 7 both use entry 3.
	String [] texts = {
      Integer.toString(lunarDate.lunarYear()), LunarTables.getStemBranchName(yearStem, yearBranch), mansionSymbols[yearMansion], 
      Integer.toString(lunarDate.month) + (lunarDate.leap? leapMonthLabel: ""), LunarTables.getStemBranchName(monthStem, monthBranch), mansionSymbols[monthMansion], 
      Integer.toString(lunarDate.day), LunarTables.getStemBranchName(dayStem, dayBranch), mansionAnimals[mansionIndex] + " (" + mansionSymbols[mansionIndex] + ")",
      elementDetails[dayCycle % 60 / 2], elementNames[dayStemPart], elementNames[dayBranchPart], nineStarNames[nineStar], twelveSpiritSymbols[twelveSpirit]};
    byte [] icons = {
      year, yearStemPart, yearBranchPart, yearNineStar, month, monthStemPart, monthBranchPart, monthNineStar,
      day, dayStemPart, dayBranchPart, nineStar };
	
    int index;
    for (index = texts.length - 1; index >= 0; --index) {
      textViews[index].setText(texts[index]);
    }
    
    // Every fourth image shows a nine star, the others an element
    for (index = icons.length - 1; index >= 0; --index) {
      Bitmap image = (index & 3) == 3? LunarTables.getStarIcon(icons[index]): LunarTables.getElementIcon(icons[index]);
      imageViews[index].setImageBitmap(image);
    }
    
    // Luck levels packed per mansion (2 bits) and per twelve spirit (4 bits)
    mansionLuckImage.setImageBitmap(LunarTables.getSmileIcon((byte) ((9467362330411560L >> mansionIndex * 2 & 3L) + 1L)));
    twelveLuckImage.setImageBitmap(LunarTables.getSmileIcon((byte) (52777417056529L >> twelveSpirit * 4 & 0xFL)));

    // The builders must be emptied before compute, because the callbacks only ever append to them.
    luckyBuilder.clear();
    doBuilder.setLength(0);
    dontBuilder.setLength(0);
    // This activity is passed as the callback target, so the builders fill while this call runs.
    luckCalculator.compute(yearPart, monthPart, dayCycle, this, mansionIndex, twelveSpirit, this);
    // "--" is shown for an empty do or don't list so that its text view is never blank.
    if (doBuilder.length() == 0) {
      doBuilder.append("--");
    }
    if (dontBuilder.length() == 0) {
      dontBuilder.append("--");
    }
    
    luckyListText.setText(luckyBuilder);
    doText.setText(doBuilder);
    dontText.setText(dontBuilder);
    
    // Stems use the first ten warnings and branches the entries from index 10 on: dayStem 3 and
    // dayBranch 5 read entries 3 and 15.
    pengzuText.setText(pengWarnings[dayStem] + "; " + pengWarnings[dayBranch + 10]);
    
    // The clash day is the stem four ahead and the branch six ahead, wrapping: stem 8 and branch 9
    // give stem 2 and branch 3.
    byte againstStemN = (byte) ((dayStem + 4) % 10), againstBranchN = (byte) ((dayBranch + 6) % 12);
    againstSignText.setText(animalNames[againstBranchN]);
    againstText.setText(LunarTables.getStemBranchName(againstStemN, againstBranchN));
    // 14 - dayBranch stays positive for branches 0..11, so the % 4 gives 0..3 and the angle is a
    // multiple of 90: branch 3 gives 11 % 4 = 3, so 270 degrees.
    againstCompass.setAngle((14 - dayBranch) % 4 * 90.0F);
    byte dayAttribute;
    for (index = directionCompasses.length - 1; index >= 0; --index) {
      Compass compass = directionCompasses[index];
      dayAttribute = LunarTables.getDayAttribute(index, dayCycle);
      // Attributes 0..7 map to multiples of 45 degrees; any other value is passed as -1.
      compass.setAngle(dayAttribute >= 0 && dayAttribute <= 7? dayAttribute * 45.0F: -1.0F);
    }
    // Shifts the cycle back by two and wraps: dayCycle 0 gives 58, dayCycle 5 gives 3.
    int val = (dayCycle + 58) % 60;
    // Only cycle days 29..44 get index 0 into fertilityInsideNames; all others get 1.
    int inside = dayCycle >= 29 && dayCycle <= 44? 0: 1;
    int direction;
    if (inside == 0) {
      // Here val runs 27..42, giving directions 8..10: val 27 gives 8, val 32 gives 9, val 42
      // gives 10.
      direction = (val - 26) / 6 + 8;
    } else {
      // Outside days give val 0..26 or 43..59; subtracting 16 from 42 and up closes the gap, so 58
      // becomes 42.
      if (val >= 42) {
        val -= 16;
      }
      // Two directions per block of 11, the second one from remainder 5 on, turned by 4 and
      // wrapped at 8: val 3 gives 4, val 42 gives (6 + 1 + 4) % 8 = 3.
      direction = (val / 11 * 2 + (val % 11 > 4? 1: 0) + 4) % 8;
    }
    // Html.fromHtml turns the format's markup into styled text; the location repeats every 30
    // cycle days.
    fertilitySummaryText.setText(Html.fromHtml(String.format(fertilitySummaryFormat, directionNames[direction], fertilityInsideNames[inside], fertilityLocations[dayCycle % 30])));
    
    hourAdapter.refresh();
    
    // Bone weight: sum of the month, year and day parts, plus a part per hour
    int yearIndex = (lunarDate.cycleYear - 1) % 60;
    // A leap month uses the same month number, and so the same weight, as the month it repeats.
    int monthIndex = lunarDate.month - 1;
    int dayIndex = lunarDate.day - 1;
    // Each table gives one 4-bit value, at bit (i % 8) * 4 of int i / 8; yearIndex 13, for
    // example, reads bits 20-23 of yearBoneWeights[1]. Masking with 0xF makes the sign from >> on
    // negative ints harmless.
    int baseWeight = (int) (4662802533665L >> monthIndex * 4 & 0xFL)
        + (yearBoneWeights[yearIndex / 8] >> yearIndex % 8 * 4 & 0xF)
        + (dayBoneWeights[dayIndex / 8] >> dayIndex % 8 * 4 & 0xF);
	// The heading shows the solar date set at the start of this method.
	boneInfoSummaryText.setText(String.format(boneWeightSummaryFormat, 
			formatShortDate(solarDate.year, solarDate.month, solarDate.day)));
    for (index = 0; index < 12; ++index) {
      // Each hour row adds its own 4-bit part and 20. The result must be at least 21, since the
      // summary arrays are read at val - 21, and two digits are picked by tens and units: val 34
      // uses charAt(3) then charAt(4).
      val = (int) (18980361490971L >> index * 4 & 0xFL) + baseWeight + 20;
      boneWeightTexts[index].setText(String.format(boneWeightValueFormat, boneWeightDigits.charAt(val / 10), boneWeightDigits.charAt(val % 10)));
      boneSummaryTexts[index].setText(boneWeightSummaries[val - 21]);
      // Row i is hour branch i, and its stem runs on from the day's first hour stem, wrapping at
      // 10.
      boneHourTexts[index].setText(LunarTables.getStemBranchName((firstHourStem + index) % 10, index));
      boneDetailTexts[index].setText(boneWeightDetails[val - 21]);
    }
  }

  @Override
  public final int currentDay() {
	// Returns the day last rendered by onSpin, or the one loaded in onCreate or
	// onRestoreInstanceState before that.
	return julianDay;
  }

  @Override
  public final void onDont(int activity) {
	// Each activity the calculator marks as bad is added to the don't list by its index into
	// luckNames.
	LunarTables.appendSeparated(dontBuilder, LunarTables.luckNames[activity]);
  }

  @Override
  public final void onSpecial(int spirit, int value) {
	// A value of -3 goes to the don't list and everything else to the do list. The + 3 maps -3 to
	// specialLuckNames[0].
	StringBuilder bldr = value != -3? doBuilder: dontBuilder;
	// A negative spirit leaves out the name prefix.
	if (spirit >= 0) {
	  bldr.append(LunarTables.dayNames[spirit]).append(": ");
    }
	// Each special entry ends with a newline, unlike the separated entries that onDo and onDont
	// add to the same builders.
	bldr.append(LunarTables.specialLuckNames[value + 3]).append("\n");
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.cal_day);
    
    luckyListText = (TextView) findViewById(R.id.calendar_detail_lucklist);
    doText = (TextView) findViewById(R.id.calendar_detail_do);
    dontText = (TextView) findViewById(R.id.calendar_detail_dont);
    
    // textSize must be read before refreshLocale, which sizes the icons from it.
    textSize = luckyListText.getTextSize();
	refreshLocale();

    tabBar = (FlickableTab) findViewById(R.id.tab);
    pager = (FlickableLayout) findViewById(R.id.view);
    daySpinner = (SpinListView) findViewById(R.id.SpinYear);
    daySpinner.setOnValueChangedListener(this);
    daySpinner.setLabelProvider(this);
    pager.setTab(tabBar);
    for (int i = textViewIds.length - 1; i >= 0; -- i) {
      textViews[i] = (TextView) findViewById(textViewIds[i]);
    }
    for (int i = imageViewIds.length - 1; i >= 0; -- i) {
      imageViews[i] = (ImageView) findViewById(imageViewIds[i]);
    }
    
    mansionLuckImage = (ImageView) findViewById(R.id.mansion_luck2);
    twelveLuckImage = (ImageView) findViewById(R.id.twelve_luck2);
    
    pengzuText = (TextView) findViewById(R.id.calendar_detail_pengzu);
    
    againstSignText = (TextView) findViewById(R.id.against_sign);
    againstText = (TextView) findViewById(R.id.against);
    againstCompass = (Compass) findViewById(R.id.against_dir);

    directionCompasses = new Compass[directionIds.length];
    for (int index = directionIds.length - 1; index >= 0; --index) {
      directionCompasses[index] = (Compass) findViewById(directionIds[index]);
    }

    fertilitySummaryText = (TextView) findViewById(R.id.fmt_fertility_summary);

    hoursList = (ListView) findViewById(R.id.hours);
    View headerView = getLayoutInflater().inflate(R.layout.hr_h, null);
    // The header row is added as not selectable.
    hoursList.addHeaderView(headerView, null, false);
    hourAdapter = new HourAdapter(this, hoursList);

    boneInfoSummaryText = (TextView) findViewById(R.id.bone_info_summary);
    boneWeightTexts = findTextViews(boneWeightIds);
    boneSummaryTexts = findTextViews(boneSummaryIds);
    boneHourTexts = findTextViews(boneHourIds);
    boneDetailTexts = findTextViews(boneDetailIds);
    
    // Only a fresh start reads the intent; a restart gets its values from onRestoreInstanceState,
    // which runs after onCreate and before onResume. If reading the extras throws, the defaults
    // stay.
    if (savedInstanceState == null) {
      try {
        Bundle args = getIntent().getExtras();
        if (args != null) {
          julianDay = args.getInt("jd");
          pageIndex = args.getInt("page");
        }
      }
      catch (Exception e) {
      }
    }
    
    // Calendar.MONTH counts from 0, so 1 is added before SolarDate.dayOf.
    if (julianDay == 0) {
      Calendar calendar = Calendar.getInstance();
      julianDay = SolarDate.dayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }
    
    // The spinner is not set to a day here; onResume does that through goToDay.
    daySpinner.setRange(LunarTables.firstDay, LunarTables.lastDay);

    View.OnClickListener descHandler = new DescIconClickListener(this);
    
    TextView descIcon = (TextView) findViewById(R.id.desc_icon);
    descIcon.setOnClickListener(descHandler);
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
	// The base class gets the first chance at the id; only id 3, the one showDialog uses for go to
	// date, is built here.
	Dialog dialog = super.onCreateDialog(id);
	if (dialog == null) {
	  switch (id) {
  		case 3: dialog = new GotoDateDialog(this, this); break;
  		default: dialog = null; break;
  	  }
	}
	return dialog;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
    return inflateMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;

	switch (item.getItemId()) {
      case R.id.view_year:
        Intent intent = new Intent(this, CalYearActivity.class);
        // Reuses the shared solarDate; onSpin sets it again before it next reads it.
        solarDate.setJulianDay(daySpinner.selectedIndex);
        intent.putExtra("year", solarDate.year);
        startActivity(intent);
        handled = true;
        break;
      case R.id.goto_date:
        showDialog(3);
        handled = true;
        break;
      case R.id.goto_today:
        Calendar calendar = Calendar.getInstance();
        // Today goes through goToDay, so the spinner and the page move together.
        goToDay(SolarDate.dayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }

    return handled;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
	super.onPrepareOptionsMenu(menu);
    
	boolean result = true;
	
	// The menu is rebuilt only while licensed is true, and inflateMenu sets it back to false.
	if (licensed) {
	  menu.clear();
	  result = inflateMenu(menu);
	}
	
	return result;
  }
  
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Only stored here; onResume applies both values.
    julianDay = savedInstanceState.getInt("jd");
    pageIndex = savedInstanceState.getInt("page");
  }
  
  @Override
  protected void onResume() {
	super.onResume();
	// The day goes to the spinner first and the page after, so the tab shows after its content is
	// filled.
	goToDay(julianDay);
	pager.setPage(pageIndex);
  }
  
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Reads the day and page back from the widgets, since the user may have changed the tab or the
    // spinner after onSpin last ran.
    julianDay = daySpinner.selectedIndex;
    pageIndex = (int) tabBar.getSelectedItemId();
    savedInstanceState.putInt("jd", julianDay);
    savedInstanceState.putInt("page", pageIndex);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public final String labelFor(int julianDay) {
	// Overwrites the shared solarDate; onSpin always sets it again before use.
	solarDate.setJulianDay(julianDay);
	return formatShortDate(solarDate.year, solarDate.month, solarDate.day);
  }

  @Override
  public final boolean goToDay(int julianDay) {
	// Renders from the spinner's selectedIndex rather than the argument, so the page shows the day
	// the spinner actually holds. Always returns true.
	daySpinner.setValue(julianDay);
	onSpin(daySpinner.selectedIndex, daySpinner);
	return true;
  }
}
