package com.welrovel.ChineseLunarCalendar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.defaults.LunarDate;
import app.defaults.SolarDate;

/**
 * Static lookup tables and lazily decoded icons. loadResources() must run before any name, text or
 * icon method is used.
 */
public final class LunarTables {

    public static String[] solarTerms;
    public static String[] dayNames, specialLuckNames, luckNames;
    // Animal images, keep 0-11 order
    private static int[] animalIds = {
            R.drawable.animal_00, R.drawable.animal_01, R.drawable.animal_02,
            R.drawable.animal_03, R.drawable.animal_04, R.drawable.animal_05,
            R.drawable.animal_06, R.drawable.animal_07, R.drawable.animal_08,
            R.drawable.animal_09, R.drawable.animal_10, R.drawable.animal_11};
    public final static int[] elementIds = {
            R.drawable.element_0, R.drawable.element_1, R.drawable.element_2,
            R.drawable.element_3, R.drawable.element_4};
    public final static int[] starIds = {
            R.drawable.star_1, R.drawable.star_2, R.drawable.star_3,
            R.drawable.star_4, R.drawable.star_5, R.drawable.star_6,
            R.drawable.star_7, R.drawable.star_8, R.drawable.star_9};
    protected final static int[] smileIds = {
            R.drawable.smile_0, R.drawable.smile_1, R.drawable.smile_2,
            R.drawable.smile_3, R.drawable.smile_4};
    private static String[] stemNames, branchNames;

    /**
     * Bitmap caches that parallel the id arrays. Each slot is decoded on its first request and
     * then reused.
     */
    private static Bitmap[] animalBitmaps = new Bitmap[12];
    private static Bitmap[] elementBitmaps = new Bitmap[5];
    private static Bitmap[] starBitmaps = new Bitmap[9];
    private static Bitmap[] smileBitmaps = new Bitmap[5];
    private static Resources resources;
    private static String lunarDayChars;
    /**
     * Rules for various calendar data; the top 4 bits select how the rest is read
     */
    private static long[] ruleBits = {
            2305843234012874097L, 2305843301841921587L, 2305843453025591859L,
            1866450159576581347L, 2305843224247367253L, 2305843160700774145L,
            3458764514917823056L, 3458764515203629921L, 3458764514631491911L,
            4611686018427387904L, 5764607523034234880L, 2305843092798055699L,
            3458764514193049381L
    };
    final static byte[] activityTable = {
            14, 53, 81, 84, -1, 50, 81, 14, 53, 81, 84, -1, 50, 81, 1, 9, 23, 44, 47, 51, 96, 110, 4, 44, 47, 48, 50, 70, 74, 81, 96, 44, 47, 50, 70, 74, 81, 96, 1, 23, 44, 47, 51, 96, 110, -1, 70, 71, 1, 9, 23, 44, 47, 51, 96, 110, 1, 44, 47, 81, 90, 96, 1, 44, 47, 81, 90, 96, 1, 44, 47, 81, 90, 96, 1, 12, 29, 74, 90, 102, 110, 111, 46, 57, 75, -3, 22, 23, 39, 44, 47, 50, 55, 65, 66, 76, 90, 96, 107, 9, 47, 96, 1, 47, 81, 90, 96, 22, 47, 54, 96, 107, -3, 70, 74, 94, 106, 12, 96, -3, 61, -3, 12, 32, 48, 96, -3, 12, 96, 1, 93, 60, 60, 5, 53, 67, 85, -3, -3, 21, -2, -2, 14, 53, 81, 84, 14, 53, 81, 84, -1, 50, 81, -3, 50, 81, 75, 110, 41, 75, 77, 63, 110, 111, 46, 57, 75, 96, 110, 75, 104, 10, 33, 69, 110, 24, 53, 24, 53, 2, 6, 12, 17, 20, 23, 27, 29, 30, 44, 48, 53, 64, 70, 96, 99, 49, 72, 94, 97, 98, 103, 0, 12, 13, 19, 33, 44, 70, 73, 75, 17, 48, 96, 104, 12, 17, 19, 29, 39, 44, 73, 75, 90, 96, 33, 48, 81, 22, 23, 39, 53, 64, 70, 96, 44, 48, 0, 2, 3, 44, 56, 73, 79, 90, 96, 101, 12, 20, 87, 17, 26, 73, 79, 96, 101, 12, 29, 75, 90, 33, 35, 64, 12, 17, 20, 75, 96, 22, 35, 44, 64, 73, 12, 49, 75, 81, 83, 96, 12, 17, 19, 22, 23, 29, 39, 53, 64, 70, 75, 86, 90, 96, 106, 87, 17, 19, 22, 30, 31, 44, 48, 53, 70, 89, 90, 96, 23, 37, 64, 97, 98, 2, 3, 12, 19, 22, 44, 53, 70, 73, 90, 96, 106, 23, 37, 87, 44, 52, 58, 59, 73, 81, 95, 109, 11, 12, 33, 90, 96, 16, 18, 45, 62, 70, 75, 85, 96, 100, 89, 96, 105, 7, 42, 88, 105, 43, 96, 100, 6, 73, 75, 96, 85, 88, -3, 62, 73, 75, 85, 78, 96, 85, 25, 43, 79, 91, 93, 85, 96, 36, 43, 85, 93, 43, 96, 108, 38, 85, 100, 36, 93, 12, 66, 36, 60, 68, 93, 43, 72, 73, 75, 96, 100, 43, 60, 96, 40, 12, 52, 85, 92, 52, 80, 96, 7, 8, 96, 34, -3, 96, 72, 79, 82, 96, 100, -3, 7, 43, 16, 43, 62, 60, 96, 43, 73, 105, 85, 7, 28, 43, 96, 36, 93, 100, 96, 105, 100, 60, 73, 90, 96, -3, 7, 43, 96, 2, 43, 85, 88, 96, 15};
    final static short[] activityOffsets = {
            0,4,4,7,7,11,11,14,14,22,
            22,22,22,31,31,31,31,31,38,45,
            45,48,48,56,56,62,62,68,68,74,
            74,80,80,80,81,81,82,82,85,86,
            99,99,99,99,99,99,102,102,107,107,
            112,112,112,113,113,113,117,117,119,121,
            121,122,122,122,126,127,129,129,131,131,
            132,132,133,133,133,133,137,138,138,140,
            140,141,141,142,142,146,146,150,150,153,
            153,154,156,158,158,161,161,161,161,161,
            161,161,162,162,163,163,164,164,167,167,
            169,169,171,171,171,171,171,171,171,171,
            175,175,175,175,175,175,175,175,175,175,
            175,175,177,177,179,195,201,210,214,224,
            227,234,236,246,249,255,259,262,267,272,
            278,293,294,306,311,323,326,334,339,347,
            348,351,353,355,358,362,364,368,369,371,
            372,377,379,383,383,383,385,386,389,389,
            391,393,397,402,403,406,407,410,411,414,
            414,417,418,419,420,425,425,426,428,431,
            433,436,437,438,441,441,444,446,447,451,
            451,452,455,460,461};
    /**
     * Static initialisers run in textual order, so minYear and maxYear must stay above firstDay
     * and lastDay. minYear is the next decade start after firstYear: 1900 gives (1901 / 10 + 1) *
     * 10 = 1910.
     */
    private static int minYear = ((LunarDate.firstYear() + 1) / 10 + 1) * 10;
    /**
     * Always ends in 9 and lies at least two years before lastYear. For example, 2100 gives (2099
     * / 10 - 1) * 10 + 9 = 2089.
     */
    private static int maxYear = ((LunarDate.lastYear() - 1) / 10 - 1) * 10 + 9;
    public static final int firstDay = SolarDate.dayOf(minYear, 1, 1);
    public static final int lastDay = SolarDate.dayOf(maxYear, 12, 31);
    /**
     * (Spirit Rule Type << 60) + (Spirit Code << 56) +
     * (Spirit Rule Parameters, 4 bits each, selected by a stem or branch index)
     * (Only RT15 uses the lowest byte as parameter)
     * <p>
     * Rule types:
     * 0: month stem selects a value matched against the day stem
     * 1: month stem selects a value matched against the day branch
     * 2: month branch selects a value; below 10 it is matched against the day stem,
     *    otherwise (value - 10) * 3 + 2 is matched against the day branch
     * 3: month branch selects a value matched against the day branch
     * 4: year stem selects a value matched against the day stem
     * 5: year stem selects a value matched against the day branch
     * 6: year branch selects a value matched against the day stem
     * 7: year branch selects a value matched against the day branch
     * 15: handled individually, parameters in least significant byte
     */
    private static long[] spiritRules = {
            2377921120536413035L,
            2378014764994639900L,
            2377903248991847016L,
            2377996343828502291L,
            1224979490965665154L,
            1297036742484124978L,
            1224979318250248577L,
            1224979465445554951L,
            1369094358283220547L,
            72057882355009381L,
            3530860888855259905L,
            3530895917067110245L,
            3530860888855259905L,
            3530877155289888340L,
            3530952211847756440L,
            3530919630873974962L,
            3675090289298869029L,
            3675095859956453430L,
            3675114624954900807L,
            3747087463978014838L,
            3675088663485826407L,
            3675139134005183907L,
            3675071524300421652L,
            3675097107734288661L,
            3674941045497987945L,
            3675043012299204098L,
            3747084590789006617L,
            3674963934671180982L,
            3674957311932668592L,
            3747138313431763603L,
            3747143786346644809L,
            3675064879610876442L,
            3747037795143740233L,
            3675103679135306523L,
            3674948867684206146L,
            3674991968539228533L,
            3675028673902353303L,
            -936748722493063168L,
            -936748722493063167L,
            -936748722493063166L,
            4683743922340790880L,
            4683744245727180565L,
            5836665474108602759L,
            5836665346441976577L,
            5836665166873584946L,
            5980780376710608451L,
            8142581935494498149L,
            8142605649301362866L,
            8286662095358503681L,
            8286715888367474806L,
            8286824052920944035L,
            8286776307726256933L,
            8286781878383841334L,
            8286800643382288711L,
            8286683307380323984L,
            8286788680051327129L,
            8286783126161676565L,
            8286809713346289931L,
            8286641707969565746L,
            8286790948347842746L,
            8286753418351000216L,
            8286738777729362179L,
            8286664593922270603L,
            8286678361793132116L,
            8286772183349398441L,
            7133816169299077122L,
            7133834934297524499L
    };
    /**
     * Day value pairs, one pair per season
     */
    private static byte[] branchPairs = {42, 53, 56, 57, 47, 48, 50, 57};

    /**
     * Looks up the attribute value of the given rule for a day.
     *
     * @param index Index of the rule in ruleBits
     * @param day   Day value
     * @return attribute value, or -1 if none applies
     */
    public static byte getDayAttribute(int index, byte day) {
        // Stays -1 for any rule type not handled below.
        byte flag = -1;
        long packed = ruleBits[index];
        byte type = (byte) (packed >> 60);
        switch (type) {
            case 1:
                // The bit for this day picks one of two other rules
                packed = ruleBits[(((packed >> (day % 10)) & 1L) == 1) ? 5 : 4];
            case 2:
                // The day's last digit picks the nibble. For example, day 23 reads bits 12-15.
                flag = (byte) ((packed >> ((day % 10) * 4)) & 0xF);
                break;
            case 3:
                // Multiplication binds tighter than the shift, so this reads nibble (day / 3) % 8.
                // Day 25 gives 8 % 8 = 0, which is bits 0-3.
                flag = (byte) ((packed >> ((day / 3) % 8) * 4) & 0xF);
                break;
            case 4:
                // Day 2 is the only exception. Every other day falls through to the type 5 rule.
                if (day == 2) {
                    flag = 6;
                    break;
                }
                // Other days are handled as type 5
            case 5:
                // Shifts the day by 15 and splits the 60 days into runs of 11, with two values per
                // run. Day 45 becomes 0 and gives 1. Day 51 becomes 6 and gives 2.
                day = (byte) ((day + 15) % 60);
                flag = (byte) ((day / 11) * 2 + 1);
                if (day % 11 >= 6) {
                    ++flag;
                }
                // The result is therefore 0-7 or -1. Shifted days 39-43 give 8, which maps to 0;
                // shifted days 44-59 give 9 or more, which maps to -1.
                if (flag == 8) {
                    flag = 0;
                } else if (flag > 8) {
                    flag = -1;
                }
                break;
        }
        return flag;
    }

    /**
     * Writes a short form of the given text into ret.  When the text is longer
     * than maxLength and maxLength is at most 3, the first character of each
     * word longer than two characters is written; otherwise the leading
     * characters of the text are copied.
     *
     * @param str       String to copy from
     * @param ret       target char[] to copy to
     * @param maxLength Maximum number of characters to write
     * @return number of chars copied to target
     */
    public static int copyWords(String str, char[] ret, int maxLength) {

        // ret must have room for maxLength chars.
        int i, idx = 0, strlen = str.length(), wlen = 0;
        char word = '\0';

        // Abbreviates only short targets. "Start of Spring" with maxLength 2 gives "SS", because
        // the two-letter "of" is dropped. If no word is longer than two characters, 0 is returned.
        if ((strlen > maxLength) && (maxLength <= 3)) {
            for (i = 0; i < strlen; i++) {
                char c = str.charAt(i);
                if (c == ' ') {
                    if (wlen > 2) {
                        ret[idx++] = word;
                    }
                    // Checked at every space, so scanning stops as soon as the target is full.
                    if (idx == maxLength) {
                        break;
                    }
                    word = '\0';
                    wlen = 0;
                } else {
                    if (word == '\0') {
                        word = c;
                        wlen = 1;
                    } else {
                        wlen++;
                    }
                }
            }
            // The last word has no trailing space, so it is handled here.
            if ((wlen > 2) && (word != '\0') && (idx < maxLength)) {
                ret[idx++] = word;
            }

        } else {
            if (strlen > maxLength) {
                strlen = maxLength;
            }
            for (i = 0; i < strlen; i++) {
                ret[i] = str.charAt(i);
            }
            idx = strlen;
        }
        return idx;
    }

    /**
     * Retrieves or loads Bitmap image for animal month signs
     *
     * @param which Value 0-11
     * @return animal image Bitmap
     */
    public static Bitmap getAnimalIcon(byte which) {
        // which must be 0-11. resources must already be set by loadResources().
        if (animalBitmaps[which] == null) {
            animalBitmaps[which] = BitmapFactory.decodeResource(
                    resources, animalIds[which]);
        }
        return animalBitmaps[which];
    }

    /**
     * Gets the combined stem and branch name from the formal stem and branch
     * name string arrays
     *
     * @param stem   Stem index (0 to 9)
     * @param branch Branch index (0 to 11)
     * @return String with stem/branch name
     */
    public static String getStemBranchName(int stem, int branch) {
        return stemNames[stem] + branchNames[branch];
    }

    /**
     * Reports to the callback every spirit whose rule matches the given year, month and day.
     */
    public static void findSpirits(int year, int month, byte day, SpiritCallback callback) {
        // Inputs are cyclic indexes. For example, day 23 gives stem 3 and branch 11.
        int i, yrstem = year % 10, yrbr = year % 12, moStem = month % 10, moBranch = month % 12, stem = day % 10, branch = day % 12;
        byte val, val2;
        long rule;
        boolean result;
        // Scans from the last rule down, so the callback receives ids in descending order.
        for (i = spiritRules.length - 1; i >= 0; i--) {
            result = false;
            rule = spiritRules[i];
            // The mask is needed because negative rules sign-extend under >>. Their top nibble
            // reads as 15 only after & 0xF.
            switch ((int) ((rule >> 60) & 0xF)) {
                case 15:
                    // Special check/attribute calculation
                    val = -1;
                    // The low byte selects which special rule applies.
                    switch ((int) (rule & 0xFF)) {
                        case 0:
                            val2 = (byte) (moBranch % 3);
                            if (val2 == 2) {
                                // Every ninth day from day 1
                                if (((day - 1) % 9) == 0) {
                                    val = 3;
                                }
                            } else if (val2 == 0) {
                                // Every ninth day from day 0
                                if ((day % 9) == 0) {
                                    val = 3;
                                }
                            } else {
                                // Middle month, every ninth day from day 8
                                if (((day >= 8) && ((day - 8) % 9) == 0)) {
                                    val = 3;
                                }
                            }
                            break;
                        case 1:
                            // Day 14, or every ninth day from day 13
                            if ((day == 14) || ((day >= 13) && (day - 13) % 9 == 0)) {
                                val = 3;
                            }
                            break;
                        case 2:
                            // Maps the month branch to a season pair start of 0, 2, 4 or 6. Month
                            // branch 11 gives pair 42/53; month branch 2 gives 56/57.
                            val2 = (byte) ((((moBranch + 1) % 12) / 3) * 2);
                            if ((branchPairs[val2] == day) || (branchPairs[val2 + 1] == day)) {
                                val = 4;
                            }
                            break;
                    }
                    // Type 15 reports its own value here and never sets result, so the check below
                    // cannot report it a second time.
                    if (val >= 0) {
                        callback.addSpirit(i, val);
                    }
                    break;
                case 0:
                    result = (((rule >> (moStem * 4)) & 0xF) == stem);
                    break;
                case 1:
                    result = (((rule >> (moStem * 4)) & 0xF) == branch);
                    break;
                case 2:
                    // Nibbles 10 and up name a day branch. For example, 11 gives (11 - 10) * 3 + 2
                    // = 5.
                    val = (byte) ((rule >> (moBranch * 4)) & 0xF);
                    result = (((val < 10) && (val == stem))
                            || ((val >= 10) && (val - 10) * 3 + 2 == branch));
                    break;
                case 3:
                    result = (((rule >> (moBranch * 4)) & 0xF) == branch);
                    break;
                case 4:
                    result = (((rule >> (yrstem * 4)) & 0xF) == stem);
                    break;
                case 5:
                    result = (((rule >> (yrstem * 4)) & 0xF) == branch);
                    break;
                case 6:
                    result = (((rule >> (yrbr * 4)) & 0xF) == stem);
                    break;
                case 7:
                    result = (((rule >> (yrbr * 4)) & 0xF) == branch);
                    break;
            }
            if (result) {
                // Bits 56-59 hold the spirit code, which is passed on as valueIndex.
                callback.addSpirit(i, (int) ((rule >> 56) & 0xF));
            }
        }
    }

    /**
     * Writes the first character of each formal name into pos[0] and pos[1].
     */
    public static void writeStemBranch(int stem, int branch, char[] pos) {
        pos[0] = stemNames[stem].charAt(0);
        pos[1] = branchNames[branch].charAt(0);
    }

    /**
     * Index layout in lunarDayChars: 0-9 hold the units, 10 and up the tens prefixes, and 13 and
     * up the whole tens. Day 15 uses 11 and 5; day 20 uses 15 and 0. sb must already hold two
     * chars.
     */
    public static void writeLunarDay(int day, StringBuilder sb) {
        int modDay = day % 10;
        if (modDay == 0) {
            sb.setCharAt(0, lunarDayChars.charAt(13 + day / 10));
        } else {
            sb.setCharAt(0, lunarDayChars.charAt(10 + day / 10));
        }
        sb.setCharAt(1, lunarDayChars.charAt(modDay));
    }

    public static void writeLunarDayChars(int day, char[] target) {
        int modDay = day % 10;
        if (modDay == 0) {
            target[0] = lunarDayChars.charAt(13 + day / 10);
        } else {
            target[0] = lunarDayChars.charAt(10 + day / 10);
        }
        target[1] = lunarDayChars.charAt(modDay);
    }

    /**
     * Internal helper method for writing a number as two digits into a given
     * target char[] for displaying, padded with leading zeros.

     * @param n         Number to convert, expecting non-negative value
     * @param target    output array to write to
     * @param start     index of the first digit in target
     */
    public static void writePaddedNumber(int n, char[] target, int start) {
        // Digits are written from the right. n = 7 with start 3 writes '0' at 3 and '7' at 4, and
        // n = 0 gives "00". n must stay below 100, or a third digit lands before start.
        int offset = start + 2 - 1;
        while (n > 0) {
            target[offset--] = (char) ((n % 10) + '0');
            n /= 10;
        }
        for (; offset >= start; offset--) {
            target[offset] = '0';
        }
    }

    /**
     * Must run before any name, text or icon method in this class.
     */
    public static void loadResources(Resources res) {
        resources = res;
        lunarDayChars = res.getString(R.string.lunar_days);
        solarTerms = res.getStringArray(R.array.arr_solar_term);
        stemNames = res.getStringArray(R.array.arr_stem_name_formal);
        branchNames = res.getStringArray(R.array.arr_branch_name_formal);
        dayNames = res.getStringArray(R.array.arr_day_names);
        specialLuckNames = res.getStringArray(R.array.arr_luck_names_special);
        luckNames = res.getStringArray(R.array.arrLuckNames);
    }

    /**
     * Appends field to StringBuilder, where if the current StringBuilder length
     * is not 0 or after a newline character, a separator ", " will be appended,
     * followed by the field.
     *
     * @param result Target StringBuilder to append to
     * @param field  String to append
     */
    protected static void appendSeparated(StringBuilder result, String field) {
        int sblen = result.length();
        if ((sblen > 0) && (result.charAt(sblen - 1) != '\n')) {
            result.append(", ");
        }
        result.append(field);
    }

    public static int writeSolarTerm(int term, char[] target) {
        // Names longer than two characters are abbreviated to word initials, so target needs room
        // for two chars.
        return copyWords(solarTerms[term], target, 2);
    }

    public static Bitmap getElementIcon(byte which) {
        if (elementBitmaps[which] == null) {
            elementBitmaps[which] = BitmapFactory.decodeResource(resources,
                    elementIds[which]);
        }
        return elementBitmaps[which];
    }

    /**
     * Function to write the decimal digits of a positive number into the
     * start of the target char[] for display.
     *
     * @param n      Number to write
     * @param target Target to write
     * @return Number of digits written
     */
    public static int writeNumber(int n, char[] target) {
        // Digits are written least significant first and then reversed in place. 123 is first
        // "321", then "123". n = 0 writes nothing and returns 0.
        int offset = 0, swap;
        while (n > 0) {
            target[offset++] = (char) ((n % 10) + '0');
            n /= 10;
        }
        for (int i = (offset >> 1) - 1; i >= 0; i--) {
            swap = target[i];
            target[i] = target[offset - i - 1];
            target[offset - i - 1] = (char) swap;
        }
        return offset;
    }

    public static Bitmap getStarIcon(byte which) {
        // which 0-8 maps to star_1 through star_9.
        if (starBitmaps[which] == null) {
            starBitmaps[which] = BitmapFactory.decodeResource(resources,
                    starIds[which]);
        }
        return starBitmaps[which];
    }

    public static Bitmap getSmileIcon(byte which) {
        if (smileBitmaps[which] == null) {
            smileBitmaps[which] = BitmapFactory.decodeResource(resources,
                    smileIds[which]);
        }
        return smileBitmaps[which];
    }

}
