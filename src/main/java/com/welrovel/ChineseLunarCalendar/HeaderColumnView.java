/*
 * A clickable column header that draws its text label. When its sort state (-1, 0 or 1) is not
 * zero, it also draws a small triangle centred under the text, pointing down for 1 and up for -1.
 * The label, colours, text size and initial state are read once in initAttributes, and the content
 * size derived from them is reported through the ContentView overrides. While pressed, the header
 * uses the highlight colour and previews the flipped sort direction. Releasing the touch calls the
 * listener kept by setOnClickListener.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HeaderColumnView extends ContentView {
    /**
     * The order here is the index order that initAttributes reads from ta2: 0 is the colour, 1 the
     * size, 2 the highlight colour and 3 the text.
     */
    private static int[] textAttrs = {
        android.R.attr.textColor,
        android.R.attr.textSize,
        android.R.attr.textColorHighlight,
        android.R.attr.text
    };

    private Paint textPaint;
    private Paint highlightPaint;

    private Path arrowPath;

    private String text;
    private float textOffset;
    private int state;
    private boolean pressed;

    private View.OnClickListener clickListener;

    public HeaderColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderColumnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final int getContentWidth() {
        return (int) textPaint.measureText(text);
    }

    /**
     * Only -1, 0 and 1 are accepted, and a redraw is requested only when the state actually
     * changes. Any other value is ignored.
     */
    public final void setState(int state) {
        if (this.state != state && state >= -1 && state <= 1) {
            this.state = state;
            invalidate();
        }
    }

    @Override
    protected final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
            R.styleable.CustomTheme_HeaderColumnView);
        TypedArray ta2 = context.obtainStyledAttributes(attrs, textAttrs);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ta2.getColor(0, 0xff000000));
        textPaint.setTextSize(ta2.getDimension(1, 15));
        // ascent is negative, so textOffset is the distance from the top of the text to its
        // baseline. Drawing at paddingTop + textOffset puts the top of the glyphs at the top
        // padding.
        textOffset = -textPaint.ascent();

        highlightPaint = new Paint(textPaint);
        highlightPaint.setColor(ta2.getColor(2, 0xffff8c00));

        text = ta2.getString(3);
        state = ta.getInt(R.styleable.CustomTheme_HeaderColumnView_sortState, 0);

        ta2.recycle();
        ta.recycle();

        arrowPath = new Path();
        arrowPath.setFillType(Path.FillType.EVEN_ODD);
        arrowPath.moveTo(0, 0.5f);
        arrowPath.lineTo(-1, -0.5f);
        arrowPath.lineTo(1, -0.5f);
        arrowPath.close();

        pressed = false;
    }

    @Override
    protected final int getContentHeight() {
        // The height is 1.5 line heights, which leaves room for the arrow. The arrow is centred at
        // 1.25 line heights and spans ±0.125 of a line height, so it fits between 1.125 and 1.375
        // of a line height.
        return (int) ((textOffset + textPaint.descent()) * 1.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = textPaint;
        int st = state;

        // The pressed preview shows the opposite arrow, and a header with no arrow previews the up
        // arrow (-1).
        if (pressed) {
            paint = highlightPaint;
            st = (state == 0 ? -1 : -state);
        }

        canvas.drawText(text, getPaddingLeft(), getPaddingTop() + textOffset, paint);

        if (st != 0) {
            canvas.save();

            float offset = textOffset + textPaint.descent();
            // The origin moves to the horizontal centre of the padded area and 1.25 line heights
            // below the top padding. Integer division is used for the x coordinate.
            canvas.translate((getWidth() + getPaddingLeft() - getPaddingRight()) / 2, offset * 1.25f + getPaddingTop());
            // The path spans x -1..1 and y -0.5..0.5, so a line height of 20 gives an arrow 10 px
            // wide and 5 px tall. A negative y scale flips the tip from down to up.
            canvas.scale(offset * 0.25f, (st < 0 ? -0.25f : 0.25f) * offset);
            canvas.drawPath(arrowPath, paint);

            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressed = true;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // There is no break here: ACTION_UP falls through to ACTION_CANCEL, so pressed is
            // cleared after the listener runs.
            if (clickListener != null)
                clickListener.onClick(this);
        case MotionEvent.ACTION_CANCEL:
            pressed = false;
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            if (pressed) {
                float x = event.getX(), y = event.getY();

                // A drag that leaves the view's bounds, padding included, drops the pressed look.
                // The touch is still tracked, so ACTION_UP still reaches the listener.
                if (x < 0 ||
                    x > getWidth() + getPaddingLeft() + getPaddingRight() ||
                    y < 0 ||
                    y > getHeight() + getPaddingTop() + getPaddingBottom()) {

                    pressed = false;
                    invalidate();
                }
            }
            break;
        }

        // Every event is consumed so that the move and up events of the same gesture keep arriving
        // here.
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is stored only in this field, and onTouchEvent calls it on ACTION_UP.
        clickListener = l;
    }
}
