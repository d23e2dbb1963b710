/*
 * Builds the About dialog: the first constructor shows the app name as its title and the installed
 * version name from the package manager, and wires OK to ShowDialogClickListener and cancel to
 * DialogCancelListener. The second constructor takes any title and layout, and wires only an OK
 * button, to DialogCancelListener.
 */
package com.welrovel.ChineseLunarCalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.TextView;

public class AboutDialog extends Dialog {
    public AboutDialog(Activity activity) {
        super(activity);

        setContentView(R.layout.about);
        setTitle(activity.getResources().getText(R.string.app_name));

        // Any exception from the package lookup or the view lookups is swallowed. The dialog still
        // appears, but the version text or the button listeners after the failing step are left
        // unset.
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    0);

            ((TextView) findViewById(R.id.version)).setText(pi.versionName + " Android Market");

            ((Button) findViewById(R.id.ok)).setOnClickListener(
                new ShowDialogClickListener(this, activity));
            ((Button) findViewById(R.id.cancel)).setOnClickListener(new DialogCancelListener(this));
        } catch (Exception e) {
        }
    }

    public AboutDialog(Context parent, int title, int layout) {
        super(parent);

        setTitle(parent.getResources().getText(title));
        setContentView(layout);

        ((Button) findViewById(R.id.ok)).setOnClickListener(new DialogCancelListener(this));
    }
}
