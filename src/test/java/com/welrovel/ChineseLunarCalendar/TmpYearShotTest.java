package com.welrovel.ChineseLunarCalendar;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpYearShotTest {
    @Test
    public void shot() throws Exception {
        for (int p = 0; p < 3; p += 2) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), CalYearActivity.class).putExtra("year", (short) 2024).putExtra("page", p);
            CalYearActivity a = Robolectric.buildActivity(CalYearActivity.class, i).setup().get();
            shadowOf(getMainLooper()).idle();
            View w = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
            w.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("/tmp/yr/year" + p + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        }
    }
}
