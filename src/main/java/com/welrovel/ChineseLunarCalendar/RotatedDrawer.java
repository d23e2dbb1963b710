package com.welrovel.ChineseLunarCalendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws the direction compasses of the day page and of the day almanac.
 */
final class RotatedDrawer {
    private static final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Path needle = new Path();

    /**
     * Draws a compass face in rect and, for degrees of 0 or more, a needle turned clockwise from
     * north (up) by that angle. style is 0 at every caller and selects nothing else.
     */
    public static void drawCompass(Canvas canvas, int style, float degrees, RectF rect) {
        float cx = rect.centerX(), cy = rect.centerY();
        float r = Math.min(rect.width(), rect.height()) / 2f;
        facePaint.setStyle(Paint.Style.FILL);
        facePaint.setColor(0xFFF4FAE8);
        canvas.drawCircle(cx, cy, r, facePaint);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setColor(0xFF489B2C);
        canvas.drawCircle(cx, cy, r, facePaint);
        if (degrees >= 0) {
            canvas.save();
            canvas.rotate(degrees, cx, cy);
            needle.reset();
            needle.moveTo(cx, cy - r * 0.9f);
            needle.lineTo(cx + r * 0.3f, cy + r * 0.3f);
            needle.lineTo(cx - r * 0.3f, cy + r * 0.3f);
            needle.close();
            needlePaint.setColor(0xFFD02020);
            canvas.drawPath(needle, needlePaint);
            canvas.restore();
        }
    }
}
