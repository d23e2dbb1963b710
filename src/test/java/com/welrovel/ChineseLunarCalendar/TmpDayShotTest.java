package com.welrovel.ChineseLunarCalendar;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpDayShotTest {
    @Test
    public void shots() throws Exception {
        for (int p = 0; p < 4; p++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalDayActivity.class).putExtra("jd", 2460351).putExtra("page", p);
            CalDayActivity a = Robolectric.buildActivity(CalDayActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View v = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/day/page" + p + ".png"));
            if (p == 0) {
                shadowOf(a).clickMenuItem(R.id.goto_date);
                shadowOf(Looper.getMainLooper()).idle();
                View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
                Bitmap c = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
                d.draw(new Canvas(c));
                c.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/day/dialog.png"));
                System.out.println("DETAILS " + ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.details)).getText());
                System.out.println("DO " + ((android.widget.TextView) a.findViewById(R.id.calendar_detail_do)).getText());
                System.out.println("DONT " + ((android.widget.TextView) a.findViewById(R.id.calendar_detail_dont)).getText());
                System.out.println("LUCK " + ((android.widget.TextView) a.findViewById(R.id.calendar_detail_lucklist)).getText());
                System.out.println("BONE " + ((android.widget.TextView) a.findViewById(R.id.bone_info_summary)).getText());
            }
        }
    }
}
