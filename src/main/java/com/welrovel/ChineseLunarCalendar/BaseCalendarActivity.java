/*
 * Base activity holding process-wide locale and date-formatting state for its subclasses, plus a
 * licence check run once per instance and the dialogs any screen can open. The static format
 * methods need initLocale to have run, because every formatter stays null until it builds them.
 * onResume and onCreateDialog call initLocale through refreshLocale while locale is still null.
 * initLocale applies the stored language choice to the default locale and to the resources. It
 * then picks the closest locale the date libraries support and builds either locale-based or
 * resource-template formatters from it.
 */
package com.welrovel.ChineseLunarCalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class BaseCalendarActivity extends Activity {


	/**
	 * Locale used by the SimpleDateFormat formatters.
	 */
	private static Locale locale = null;
	/**
	 * Captured once when the class loads, so it keeps the device locale even after initLocale
	 * calls Locale.setDefault; both the fallback locale and the countryCode/languageCode
	 * tie-breakers come from it.
	 */
	private static Locale defaultLocale = Locale.getDefault();
	private static String countryCode = null;
	private static String languageCode = null;
	
	/**
	 * The stored language preference value.
	 */
	protected static String languagePref = null;

	/**
	 * Holds localized weekday name-of-day.
	 */
	private static String[] weekdayNames = null;
	
	/**
	 * A short date formatter.
	 */
	private static DateFormatter normalDateFormatter = null;
	
	/**
	 * A long date formatter. 
	 */
	private static DateFormatter longDateFormatter = null;
	
	/**
	 * SimpleDateFormat to use to format the MonthYear strings.
	 */
	private static SimpleDateFormat monthYearFormat = null;

	/**
	 * SimpleDateFormat to use to format the Year strings.
	 */
	protected static SimpleDateFormat yearFormat = null;

	/**
	 * SimpleDateFormat to use to format the Month strings.
	 */
	protected static SimpleDateFormat monthFormat = null;

	
	/**
	 * Month m is 1-based for both formatters, which are null until initLocale has run.
	 */
	public static String formatShortDate(int y, int m, int d) {
		return normalDateFormatter.formatDate(y, m, d);
	}

	public static String formatLongDate(int y, int m, int d) {
		return longDateFormatter.formatDate(y, m, d);
	}
	
	public static String formatMonthYear(int y, int m) {
		// Months are zero-based in GregorianCalendar.
		GregorianCalendar cal = new GregorianCalendar(y, m - 1, 3);
		return monthYearFormat.format(cal.getTime());
	}
	
	/**
	 * The +1 shifts jsday onto the DateFormatSymbols.getWeekdays layout, where index 0 is empty
	 * and 1 to 7 run Sunday to Saturday, so jsday 0 reads Sunday; the dow resource array must
	 * follow the same layout.
	 */
	public static String weekdayName(int jsday) {
		return weekdayNames[jsday + 1];
	}
	
	public static String formatYear(int year) {
		// June.
		GregorianCalendar cal = new GregorianCalendar(year, 5, 3);
		return yearFormat.format(cal.getTime());
	}

	/**
	 * Scores each candidate with bit flags: requested country 8, requested language 4, original
	 * default country 2, default language 1. A candidate replaces the best only when one block's
	 * score beats it, so a requested match (4 or more) is never displaced by default-locale
	 * matches (3 at most). Example: requested zh_TW over zh_CN then zh_TW scores 4, then 12, and
	 * stops. Needs countryCode and languageCode set by initLocale first; returns null when nothing
	 * matches, and any exception ends the scan with the best found so far.
	 */
	private static Locale findBestLocale(Locale[] avail, String ucc, String lcc) {

		Locale bestLocale = null;
		int score = 0;
		
		try {
			for (int i = 0, len = avail.length; i < len; i++) {
				Locale lc = avail[i];
				String l2 = lc.getLanguage() + "_" + lc.getCountry() + ":vs:" + lcc + "_" + ucc;

				{
					int sc = 0;
					sc |= ucc.equalsIgnoreCase(lc.getCountry()) ? 1 << 3 : 0;
					sc |= lcc.equalsIgnoreCase(lc.getLanguage()) ? 1 << 2 : 0;
					if (sc > score) {
						score = sc;
						bestLocale = lc;
						// Rare: found a possible that exactly matches both language and country.
						if (score == 0xC) {
							break;
						}
					}
				}
				
				{
					int sc = 0;
					sc |= countryCode.equalsIgnoreCase(lc.getCountry()) ? 1 << 1 : 0;
					sc |= languageCode.equalsIgnoreCase(lc.getLanguage()) ? 1 << 0 : 0;
					if (sc > score) {
						score = sc;
						bestLocale = lc;
					}
				}
			}
			
		} catch (Exception x) {
		}

		return bestLocale;
	}
	
	public static void initLocale(Context ctx) {

		//  Retrieve locale preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		languagePref = prefs.getString("pref_item_lang", "");

		logAvailableLocales(Locale.getAvailableLocales());
		
		final String[] langs = languagePref.split("_");
		
		Locale loc = null;
		Configuration config = new Configuration();

		// An empty preference means no choice; "zh" builds a language-only locale, "zh_TW" a
		// language and country one, and a value with more parts falls back to defaultLocale.
		if (languagePref.length() > 0) {
			switch (langs.length) {
			case 1:
				loc = new Locale(langs[0]);
				break;
			case 2:
				loc = new Locale(langs[0], langs[1]);
				break;
			default:
				loc = defaultLocale;
			}
		} else {
			loc = defaultLocale;
		}
		
		// Changing both the default locale and the resource configuration makes later string
		// lookups and default-locale formatting follow the chosen language.
		Locale.setDefault(loc);
		config.locale = loc;
		
		Resources resources = ctx.getResources();
		resources.updateConfiguration(config, null);
		
		try {
			countryCode = defaultLocale.getCountry();
			languageCode = defaultLocale.getLanguage();
			String s = languageCode + " " + countryCode;
		} catch (Exception ex) {
		}
		
		// An empty code becomes "??", which no real locale code equals, so candidates with an
		// empty country or language earn no bit for it.
		if (countryCode == null || countryCode.length() == 0)
			countryCode = "??";
		if (languageCode == null || languageCode.length() == 0)
			languageCode = "??";
		
		//  Begin getting list of available locales. 
		
		String ucc = null, lcc = null;
		
		try {
			ucc = loc.getCountry();
			lcc = loc.getLanguage();
			String s = lcc + "_" + ucc;
		} catch (Exception ex) {
		}
		
		// Same "??" rule for the codes of the locale chosen above.
		if (ucc == null || ucc.length() == 0)
			ucc = "??";
		if (lcc == null || lcc.length() == 0)
			lcc = "??";
		
		logAvailableLocales(Locale.getAvailableLocales());

		// DateFormat's supported locales drive the weekday names and date formatters,
		// SimpleDateFormat's drive the month and year patterns; only the latter falls back to
		// Locale.US.
		Locale dtLocale = findBestLocale(DateFormat.getAvailableLocales(), ucc, lcc);
		locale = findBestLocale(SimpleDateFormat.getAvailableLocales(), ucc, lcc);

		if (locale == null) {
			locale = Locale.US;
		}

		//  Now, prepare the formatters!
		
		if (dtLocale == null) {
    		// With no supported locale, weekday names and date formats come from the app's own
    		// resources instead of the platform.
    		weekdayNames = resources.getStringArray( R.array.dow );
    		normalDateFormatter = new TemplateDateFormatter(resources, 
    				R.string.fmt_date_normal, R.array.arr_month_normal);
    		longDateFormatter = new TemplateDateFormatter(resources, 
    				R.string.fmt_date_long, R.array.arr_month_long);
		} else {
			weekdayNames = new DateFormatSymbols(dtLocale).getWeekdays();
			// MEDIUM backs formatShortDate and LONG backs formatLongDate.
			normalDateFormatter = new LocaleDateFormatter(DateFormat.MEDIUM, dtLocale);
			longDateFormatter = new LocaleDateFormatter(DateFormat.LONG, dtLocale);
		}
		
		// The patterns come from resources, so they follow the language set above, while month
		// words follow the matched locale.
		monthYearFormat = new SimpleDateFormat(resources.getString(R.string.fmt_curr_monthyear), locale);
		yearFormat = new SimpleDateFormat(resources.getString(R.string.fmt_curr_year), locale);
		monthFormat = new SimpleDateFormat(resources.getString(R.string.fmt_curr_month), locale);
	}
	

	// *****************************************************
	//  license checking related

	/**
	 * Whether we've been license checked successfully
	 */
	protected boolean licensed = false;
	
	private boolean initialized = false;
    public int licenseErrorCode = 0;
    public com.android.vending.licensing.g licenseChecker;
	/**
	 * Starts the check at most once per activity instance; an instance restored from saved state
	 * is marked in onCreate and never starts it.
	 */
	protected final void checkLicense() {
		
		if (!initialized) {
			LicenseHelper.startCheck(this);
		}
		
		initialized = true;
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			initialized = true;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
				
		// Rebuilds the shared locale state when initLocale has not yet run in this process.
		if (locale == null) {
			refreshLocale();
		}
		
		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null)  //  Valid dialog created by our ancestor.
			return dialog;
		
		// The icon legend and the two licence dialogs are shared by all activities.
		switch (id) {
		case R.id.tbl_icon_d:
			return new IconLegendDialog(this);
			
		// Id -1 builds a dialog that back cannot dismiss; its only button goes to
		// FinishClickListener.
		case -1:
	        return new AlertDialog.Builder(this)
	                .setTitle(R.string.lic_title_bad)
	                .setMessage(R.string.lic_body_bad)
	                .setCancelable(false)
	                .setNegativeButton(R.string.lic_quit, new FinishClickListener(this))
	                .create();
		// Id -2 shows licenseErrorCode through the lic_body_error format, so that field must be
		// set before showDialog(-2); its button finishes the activity through QuitClickListener.
		case -2:
	        String format = getResources().getString(R.string.lic_body_error);
	        String message = String.format(format, licenseErrorCode);
	        return new AlertDialog.Builder(this)
	                .setTitle(R.string.lic_title_bad)
	                .setMessage(message)
	                .setCancelable(false)
	                .setNegativeButton(R.string.lic_quit, new QuitClickListener(this))
	                .create();
		}
		
		return null;
	}

	protected void refreshLocale() {
		initLocale(this);
	}
	
	/**
	 * Fills a parallel array in id order; an id missing from the layout leaves null, and a view
	 * that is not a TextView throws ClassCastException.
	 */
	protected final TextView[] findTextViews(int[] ids) {
		final TextView[] views = new TextView[ids.length];

		for (int i = 0, len = ids.length; i < len; i++) {
			views[i] = (TextView) findViewById( ids[i] );
		}

		return views;
	}

	@Override
   protected void onDestroy() {
       super.onDestroy();
       if (licenseChecker != null)
           licenseChecker.a();
   }
	
	/**
	 * When the menu item is selected, pop up the icon legend dialog.
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	    	// Handled here for every subclass; showDialog routes the id to onCreateDialog, which
	    	// builds an IconLegendDialog.
	    	case R.id.tbl_icon_d:
	        	showDialog(R.id.tbl_icon_d);
	        	return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override 
    protected void onResume() {
    	// Refreshes the shared locale before the superclass resume work runs.
    	if (locale == null) {
        	refreshLocale();
    	}
    	
    	super.onResume();
    }
  
	private static void logAvailableLocales(final Locale[] avail) {
		for (Locale lc : avail) {
			String l2 = lc.getLanguage() + "_" + lc.getCountry();
		}		
	}
}
