/*
 * Loads holiday definitions from XML assets and lists the holidays of one year. In names mode it
 * only gathers country display names. Otherwise parseDocument, parseCountry and parseEntry fill
 * rulesById with entries from the countries chosen by setRegions, which must run first because
 * parseCountry reads regions. setYear and findIndex then call rebuild, which turns the entries
 * into occurrences, resolves each to a day number, sorts them and caches the result per year.
 * sortMode, country, language and labelSuffix are static and shared by every instance.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.res.AssetManager;
import android.util.Log;

import app.defaults.SolarDate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class HolidayRules {
    /**
     * Country code of the default locale, refreshed by setLocale. matchLocale and the expanded
     * "#ALL#" region list use it.
     */
    static String country;
    /**
     * Read by EntryOrderComparator while sorting; written by sortEntries and setYear.
     */
    public static int sortMode;
    private static String language;
    /**
     * Either empty or " (suffix)". parseEntry uses it as a String.format pattern for lunar
     * holidays, with the month, an empty string and the day as arguments.
     */
    private static String labelSuffix;
    /**
     * Holds one occurrence per holiday plus one for each holiday with a leap rule. It is null
     * until rebuild runs and again after clear.
     */
    HolidayOccurrence[] entries;
    /**
     * Set to -1 by clear, so the next setYear or findIndex rebuilds. Both methods share it, so
     * whichever runs first for a year fixes the sort order and whether out-of-year days are
     * marked.
     */
    private short cachedYear;
    /**
     * Exists only when names are not requested. In names mode rebuild finds it null and returns
     * false.
     */
    private HashMap rulesById;
    static final Comparator sortOrder = new EntryOrderComparator();
    private static Comparator reverseOrder = new ReverseOrderComparator();
    private static Comparator priorityOrder = new PriorityOrderComparator();
    private String[] regions;
    /**
     * Number of occurrences marked -1 by the last restricted rebuild.
     */
    int invalidCount = 0;
    private boolean withNames;
    /**
     * Names mode only: maps a country id to the name whose language scored highest so far. The
     * score itself is kept in priorities.
     */
    HashMap names;
    private HashMap priorities;

    public HolidayRules(boolean includeNames, String localeNameSuffix) {
        this.withNames = includeNames;
        if (this.withNames) {
            this.names = new HashMap();
            this.priorities = new HashMap();
        } else {
            this.rulesById = new HashMap();
        }
        setLocale(localeNameSuffix);
        clear();
    }

    private boolean parseDocument(XmlPullParser xpp) {
        boolean ok = false;
        if (xpp != null) {
            try {
                int event;
                // Skips START_DOCUMENT, so the first real event must be the holidaylist start tag.
                // Anything else leaves ok false.
                for (event = xpp.getEventType(); event == XmlPullParser.START_DOCUMENT; event = xpp.next()) {
                }
                if (event != XmlPullParser.START_TAG) {
                    String errorMsg = "Bad XML Event: " + Integer.toString(event);
                } else if (!xpp.getName().equals("holidaylist")) {
                    String errorMsg2 = "Bad XML Start Tag: " + xpp.getName();
                } else {
                    // The counter is decremented for each country, and the country that brings it
                    // to 0 is parsed as required. With countries="3" the third country is
                    // required. With no attribute the count goes negative and no country is
                    // required.
                    String count = xpp.getAttributeValue(null, "countries");
                    int countriesToLoad = count != null ? Integer.parseInt(count) : 0;
                    for (int event2 = xpp.next(); event2 != XmlPullParser.END_TAG; event2 = xpp.next()) {
                        switch (event2) {
                            case XmlPullParser.START_TAG:
                                if (xpp.getName().equals("country")) {
                                    int i = countriesToLoad - 1;
                                    countriesToLoad = i;
                                    // A failing country aborts the whole document.
                                    if (!parseCountry(xpp, i == 0)) {
                                        return false;
                                    }
                                    continue;
                                } else {
                                    continue;
                                }
                        }
                    }
                    // Succeeds only if the document ends right after the holidaylist end tag. Any
                    // exception also leaves the result false.
                    ok = xpp.next() == XmlPullParser.END_DOCUMENT;
                }
            } catch (Exception exc) {
            }
        }
        return ok;
    }

    private boolean parseEntry(XmlPullParser xpp, String countryId) {
        boolean ok = false;
        try {
            String id = xpp.getAttributeValue(null, "id");
            HolidayEntry holiday;
            boolean isNew;
            // A repeated id merges into the existing entry: its rules are appended after the
            // earlier ones, and its names compete on priority.
            if (this.rulesById.containsKey(id)) {
                holiday = (HolidayEntry) this.rulesById.get(id);
                // An entry filed under a country id of three or more characters, such as ANY, is
                // refiled under the current country. PriorityOrderComparator uses this id to rank
                // the entry.
                if (holiday.countryId.length() >= 3) {
                    holiday.countryId = countryId;
                }
                isNew = false;
            } else {
                holiday = new HolidayEntry(this, countryId);
                isNew = true;
            }
            for (int event = xpp.next(); event != XmlPullParser.END_TAG; event = xpp.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        if (name.equals("r")) {
                            // A missing t attribute throws on equals, and the catch below then
                            // fails the entry.
                            String type = xpp.getAttributeValue(null, "t");
                            HolidayRule rule = null;
                            if (type.equals("exact")) {
                                rule = new FixedDateRule();
                            } else if (type.equals("exact_lunar")) {
                                rule = new LeapMonthRule();
                            } else if (type.equals("NthDOW")) {
                                rule = new NthWeekdayRule();
                            } else if (type.equals("LastDOW")) {
                                rule = new LastDayOfWeekRule();
                            } else if (type.equals("DOWOnOrAfter")) {
                                rule = new DayOfWeekOnOrAfterRule();
                            } else if (type.equals("DOWOnOrBefore")) {
                                rule = new DayOfWeekOnOrBeforeRule();
                            } else if (type.equals("builtin")) {
                                rule = new EasterRule();
                            }
                            // unknown rule types are skipped
                            if (rule != null && rule.parse(xpp)) {
                                if (holiday.rules == null) {
                                    holiday.rules = new ArrayList();
                                }
                                holiday.rules.add(rule);
                            }
                        } else if (name.equals("n")) {
                            // matchLocale scores the l attribute of an n element. The name
                            // replaces the current one only on a strictly higher score, and only
                            // if both the full and short texts are non-empty.
                            byte priority = matchLocale(xpp.getAttributeValue(null, "l"));
                            String nameStr = xpp.getAttributeValue(null, "t");
                            String shortStr = xpp.getAttributeValue(null, "s");
                            if (priority > holiday.priority && nameStr != null && !"".equals(nameStr)
                                    && shortStr != null && !"".equals(shortStr)) {
                                holiday.shortName = shortStr;
                                holiday.name = nameStr;
                                holiday.priority = priority;
                            }
                        }
                        // Consumes the rest of each child element, so the loop's END_TAG check
                        // sees only the end tag of the h element itself.
                        if (!skipElement(xpp)) {
                            return false;
                        }
                }
            }
            // Only a new entry with an accepted name and at least one parsed rule is stored.
            // Entries merged into an existing id are already in the map.
            if (isNew && holiday.priority > -2 && holiday.rules != null && holiday.rules.size() > 0) {
                HolidayRule first = (HolidayRule) holiday.rules.get(0);
                // When the first rule is lunar, its month and day are formatted into labelSuffix
                // and appended to the name.
                if (first instanceof LeapMonthRule) {
                    LeapMonthRule lunarRule = (LeapMonthRule) first;
                    holiday.name = holiday.name + String.format(labelSuffix, Integer.toString(lunarRule.month), "",
                            Integer.toString(lunarRule.day));
                }
                this.rulesById.put(id, holiday);
            } else {
                Log.w("HolidayRule", "rule not loaded: " + id);
            }
            // True even when the entry is not stored; only exceptions fail this method.
            ok = true;
        } catch (Exception exc) {
        }
        return ok;
    }

    private boolean parseCountry(XmlPullParser xpp, boolean required) {
        boolean ok = false;
        try {
            String id = xpp.getAttributeValue(null, "id");
            boolean skipRules = false;
            // Rules are skipped in names mode or when the region list is empty. A list holding
            // exactly "#ALL#" accepts every country; otherwise the id must equal one of the
            // regions. A null regions list throws here and fails the parse.
            if (this.withNames || this.regions.length == 0) {
                skipRules = true;
            } else if (this.regions.length != 1 || !this.regions[0].equals("#ALL#")) {
                String[] strArr = this.regions;
                int length = strArr.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        skipRules = true;
                        break;
                    } else if (id.equals(strArr[i])) {
                        break;
                    } else {
                        i++;
                    }
                }
                // An unselected country that parseDocument marked as required fails, and with it
                // the whole document.
                if (skipRules && required) {
                    return false;
                }
            }
            for (int event = xpp.next(); event != XmlPullParser.END_TAG; event = xpp.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        // h elements hold holidays. n elements give the country's own name; in
                        // names mode the first name seen is kept and replaced only by a strictly
                        // higher matchLocale score.
                        if (!name.equals("h")) {
                            if (name.equals("n")) {
                                byte priority = matchLocale(xpp.getAttributeValue(null, "l"));
                                String nameStr = xpp.getAttributeValue(null, "t");
                                if (this.withNames) {
                                    if (!this.priorities.containsKey(id)) {
                                        this.priorities.put(id, new Integer(priority));
                                        this.names.put(id, nameStr);
                                    } else if (((Integer) this.priorities.get(id)).intValue() < priority) {
                                        this.priorities.put(id, new Integer(priority));
                                        this.names.put(id, nameStr);
                                    }
                                }
                            }
                        } else if (!skipRules) {
                            if (!parseEntry(xpp, id)) {
                                return false;
                            }
                            // parseEntry already consumed the element
                            continue;
                        }
                        // Consumes skipped h elements and all other children here, including their
                        // nested tags.
                        if (!skipElement(xpp)) {
                            return false;
                        }
                }
            }
            ok = true;
        } catch (Exception exc) {
        }
        return ok;
    }

    private boolean rebuild(short year, Comparator comparator, boolean restrict) {
        // entries is built once from rulesById and reused for later years; only the day numbers
        // are re-resolved.
        if (this.entries == null) {
            if (this.rulesById == null || this.rulesById.size() == 0) {
                return false;
            }
            // Each holiday with a leap rule gets a second occurrence resolved from the previous
            // year. For example, 10 holidays of which 2 have leap rules give 12 slots.
            int numEntries = this.rulesById.size();
            for (HolidayEntry holiday : (Collection<HolidayEntry>) this.rulesById.values()) {
                if (holiday.hasLeapRule()) {
                    numEntries++;
                }
            }
            this.entries = new HolidayOccurrence[numEntries];
            int index = 0;
            for (HolidayEntry holiday2 : (Collection<HolidayEntry>) this.rulesById.values()) {
                HolidayOccurrence[] holidayOccurrenceArr = this.entries;
                int index2 = index + 1;
                holidayOccurrenceArr[index] = new HolidayOccurrence(holiday2, false);
                if (holiday2.hasLeapRule()) {
                    this.entries[index2] = new HolidayOccurrence(holiday2, true);
                    index2++;
                }
                index = index2;
            }
        }
        this.cachedYear = year;
        this.invalidCount = 0;
        // Restricted mode marks occurrences outside 1 January to 31 December of the year as -1,
        // and the comparators put those last. findIndex passes false and keeps every day.
        if (restrict) {
            int minDayIndex = SolarDate.dayOf(year, 1, 1);
            int maxDayIndex = SolarDate.dayOf(year, 12, 31);
            for (HolidayOccurrence entry : this.entries) {
                entry.resolveDay(year);
                if (entry.dayIndex < minDayIndex || entry.dayIndex > maxDayIndex) {
                    entry.dayIndex = -1;
                    this.invalidCount++;
                }
            }
        } else {
            for (HolidayOccurrence entry2 : this.entries) {
                entry2.resolveDay(year);
            }
        }
        // findIndex relies on priorityOrder sorting days in ascending order.
        Arrays.sort(this.entries, comparator);
        return true;
    }

    /**
     * A null suffix keeps the previous labelSuffix, or sets it to empty if none was set. The
     * locale fields are re-read on every call.
     */
    public static void setLocale(String localeNameSuffix) {
        if (localeNameSuffix != null) {
            labelSuffix = " (" + localeNameSuffix + ")";
        } else if (labelSuffix == null) {
            labelSuffix = "";
        }
        Locale locale = Locale.getDefault();
        country = locale.getCountry();
        language = locale.getLanguage();
    }

    private static boolean skipElement(XmlPullParser xpp) {
        boolean ok = false;
        try {
            int nesting = 0;
            // Starts just after a start tag and stops at its matching end tag. For <r><x/></r>,
            // the x start raises nesting to 1, its end drops nesting to 0, and the r end ends the
            // loop.
            for (int event = xpp.next(); nesting != 0 || event != XmlPullParser.END_TAG; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    nesting++;
                } else if (event == XmlPullParser.END_TAG) {
                    nesting--;
                }
            }
            ok = true;
        } catch (Exception exc) {
        }
        return ok;
    }

    /**
     * Scores a language tag against the default locale. With language en and country US: missing
     * or empty scores 0, en 2, en-US 3, en-GB 1, and eng or fr -1.
     */
    private static byte matchLocale(String locale) {
        byte result;
        if (locale == null || locale.equals("")) {
            result = 0;
        } else if (!locale.startsWith(language)) {
            result = -1;
        } else {
            int langLength = language.length();
            if (locale.length() == langLength) {
                result = 2;
            } else if (locale.charAt(langLength) != '-') {
                result = -1;
            } else if (locale.startsWith(country, langLength + 1)) {
                result = 3;
            } else {
                result = 1;
            }
        }
        return result;
    }

    public final int findIndex(short year, int dayIndex) {
        int lo;
        // Rebuilds unrestricted and in priorityOrder, so entries ascend by day, which the binary
        // search needs. Returns -1 when nothing is loaded.
        if (year != this.cachedYear || this.entries == null) {
            if (!rebuild(year, priorityOrder, false)) {
                return -1;
            }
        }
        int lo2 = 0;
        int hi = this.entries.length - 1;
        int result = (lo2 + hi) / 2;
        // Binary search for any entry on dayIndex. When there is none, result ends next to where
        // that entry would be.
        while (lo2 <= hi && this.entries[result].dayIndex != dayIndex) {
            if (this.entries[result].dayIndex < dayIndex) {
                lo = result + 1;
            } else {
                hi = result - 1;
                lo = lo2;
            }
            int result2 = (hi + lo) / 2;
            lo2 = lo;
            result = result2;
        }
        // Java's division truncates toward 0, so result does not go below 0; this only guards.
        if (result < 0) {
            result = 0;
        }
        if (result >= this.entries.length) {
            return -1;
        }
        int result3 = result;
        // Walks left to the first entry on or after dayIndex. For days 10, 20, 20, 30: target 20
        // lands on index 1 and target 25 on index 3. Target 40 lands past the end, which returns
        // -1.
        while (result3 >= 0 && this.entries[result3].dayIndex >= dayIndex) {
            result3--;
        }
        int result4 = result3 + 1;
        if (result4 >= this.entries.length) {
            return -1;
        }
        return result4;
    }

    /**
     * Re-sorts only entries that are already built. The mode goes into the static sortMode before
     * sorting because the comparators read it.
     */
    public final void sortEntries(int mode, boolean ascending) {
        Comparator comparator;
        if (this.entries != null) {
            sortMode = mode;
            if (ascending) {
                comparator = sortOrder;
            } else {
                comparator = reverseOrder;
            }
            Arrays.sort(this.entries, comparator);
        }
    }

    public final void load(AssetManager mgr) {
        loadFrom(mgr, "", false);
    }

    public final void loadFrom(AssetManager mgr, String assetName, boolean includeAll) {
        try {
            if (assetName == null) {
                assetName = "";
            }
            // A name ending in .xml is parsed as one document. A name with no dot is listed as an
            // asset folder ("" is the root), and its children are loaded recursively. All other
            // names are ignored.
            if (assetName.endsWith(".xml")) {
                InputStream is = mgr.open(assetName);
                try (is) {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser xpp = factory.newPullParser();
                    xpp.setInput(is, "UTF-8");
                    parseDocument(xpp);
                }
            } else if (!assetName.contains(".")) {
                for (String fname : mgr.list(assetName)) {
                    // Without includeAll only .xml names recurse, so subfolders are not visited.
                    // With includeAll every name recurses, and any non-.xml name containing a dot
                    // is then ignored.
                    if (includeAll || fname.endsWith(".xml")) {
                        if (assetName.length() == 0) {
                            loadFrom(mgr, fname, includeAll);
                        } else {
                            loadFrom(mgr, assetName + "/" + fname, includeAll);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are not reported to the caller, and parseDocument's result is ignored.
            e.getMessage();
        }
    }

    public final void invalidateRegion(String region) {
        if (this.regions != null) {
            for (int i = this.regions.length - 1; i >= 0; i--) {
                if (this.regions[i].equals(region)) {
                    // Replaces the last matching id rather than removing it, so the array keeps
                    // its length. parseCountry no longer matches that country, and a later
                    // setRegions with the old list counts as a change.
                    this.regions[i] = "#invalid#";
                    return;
                }
            }
        }
    }

    public final void setYear(short year, int mode, boolean ascending) {
        Comparator comparator;
        // Does nothing when this year is already built. Applying a different mode or direction to
        // the same year needs sortEntries.
        if (year != this.cachedYear || this.entries == null) {
            sortMode = mode;
            if (ascending) {
                comparator = sortOrder;
            } else {
                comparator = reverseOrder;
            }
            rebuild(year, comparator, true);
        }
    }

    public final boolean clear() {
        boolean wasLoaded = false;
        if (this.names != null) {
            this.names.clear();
        }
        if (this.priorities != null) {
            this.priorities.clear();
        }
        if (this.rulesById != null) {
            this.rulesById.clear();
            // Returns true whenever the instance is in rules mode, even if the map was already
            // empty.
            wasLoaded = true;
        }
        if (this.entries != null) {
            this.entries = null;
        }
        this.cachedYear = (short) -1;
        return wasLoaded;
    }

    public final boolean setRegions(String regionIDs, boolean reparseAll) {
        // "#ALL#" expands to ANY, ANY2 and the locale country. Anything else is split on ';'. A
        // null argument throws.
        String[] newRegions = "#ALL#".equals(regionIDs) ? new String[]{"ANY", "ANY2", country} : regionIDs.split(";");
        boolean changed = false;
        if (this.regions != null || newRegions != null) {
            if (reparseAll || this.regions == null || newRegions == null || this.regions.length != newRegions.length) {
                changed = true;
            } else {
                // Counts equal leading elements. For old US;CA against new US;MX the count stops
                // at 1, which is less than 2, so the list changed.
                int numChanges = 0;
                String[] strArr = this.regions;
                for (String reg : strArr) {
                    int i = numChanges + 1;
                    if (!reg.equals(newRegions[numChanges])) {
                        break;
                    }
                    numChanges = i;
                }
                if (numChanges != this.regions.length) {
                    changed = true;
                }
            }
            if (changed) {
                // Only the region list changes here; loaded entries stay until clear and a new
                // load.
                this.regions = newRegions;
            }
        }
        return changed;
    }
}
