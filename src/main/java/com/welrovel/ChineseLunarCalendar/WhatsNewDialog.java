/*
 * Shows the bundled release notes and decides when they are due. The constructor reads the raw
 * whatsnew resource as UTF-16 text, line by line, into the details view. A read error is printed
 * and leaves whatever lines were already appended.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class WhatsNewDialog extends AboutDialog {

	public WhatsNewDialog(Context context) {
		super(context, R.string.whatsnew, R.layout.new_d);
		
		final TextView details = (TextView) findViewById(R.id.details);
        final Resources res = context.getResources();
        final InputStream rawRes = res.openRawResource(R.raw.whatsnew);
        
        // The try-with-resources closes the raw stream on success or error.
        try (rawRes) {
            BufferedReader br = new BufferedReader(new InputStreamReader(rawRes, "UTF-16"));

            String line;
            while ((line = br.readLine()) != null) {
            	details.append(line);
            	details.append("\n");
            }            

		} catch (Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * Returns true once per installed version: a mismatch with the stored versionName, including
	 * the first run when nothing is stored, saves the current name so the next call returns false.
	 * A missing package entry returns false without saving.
	 */
	public static boolean isNewVersion(Context ctx) {
		boolean res = false;
		
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
	
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
			String lastSaved = preferences.getString("versionName", "");
			
			if (lastSaved.equals(pi.versionName)) {
				res = false;
			} else {
				res = true;
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("versionName", pi.versionName);
				editor.commit();
			}
			
		} catch (PackageManager.NameNotFoundException x) {
			// This is when pm.getPackageInfo fails...
		}
		
		return res;
	}

}
