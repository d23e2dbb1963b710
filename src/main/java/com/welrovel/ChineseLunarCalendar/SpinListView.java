/*
 * A wheel picker for an integer between minValue and maxValue. Its position is scrollOffset in
 * pixels: 0 shows minValue, and each itemSpacing toward negative values moves one item on. onDraw
 * advances DragFlingTracker animations and snaps to an item after a fling. It then draws up to
 * five labels on a half circle, with size and alpha falling off from the centre, over a cached
 * gradient bitmap. Finally it derives selectedIndex and notifies SpinListener. Touch drags set
 * scrollOffset directly, taps on the outer thirds step by one, and D-pad keys step once enter or
 * centre toggles editing. Labels come from ItemLabelProvider, then items, then the number itself,
 * and are cached in a five-slot window.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SpinListView extends ContentView {
    /**
     * Shared by all instances and computed once, from the first context, as a third of the scaled
     * touch slop. -1 means it is not computed yet.
     */
    private static float touchSlop = -1;
    /**
     * The six start colours pair with the six gradientStops. The fill uses them, and the edge line
     * uses shadowEndColors.
     */
    private static int[] shadowStartColors = {
        0xff404040, 0xff809080, 0xffa0b0a0, 0xff586b3c, 0xff304030, 0xff102010,
    };
    private static int[] shadowEndColors = {
        0xff405040, 0xff90a090, 0xffb0d0b0, 0xff88ab6c, 0xff405040, 0xff102010,
    };
    private static float[] gradientStops = {
        0, 0.03f, 0.06f, 0.50f, 0.94f, 1,
    };

    private int minValue;
    private int maxValue;
    /**
     * Despite the name, this holds the selected value in minValue..maxValue, not an array index.
     * setValue and onDraw clamp it.
     */
    public  int selectedIndex;

    private String[] items;

    private SpinListener valueListener = null;
    private ItemLabelProvider labelProvider = null;

    private boolean vertical;

    private boolean editing = false;

    private int textSize;
    private Paint textPaint;
    private Paint focusPaint;
    private Paint edgePaint;
    private Paint dividerPaint;
    private Paint fillPaint;

    /**
     * The length of the gradient axis the shaders were built for: the height when vertical, the
     * width otherwise. initAttributes leaves it at -1, so the first draw rebuilds the shaders and
     * itemSpacing.
     */
    private int gradientSize;

    private int scrollOffset;
    /**
     * The most negative allowed offset, (minValue - maxValue) * itemSpacing, which is the offset
     * that shows maxValue.
     */
    private int scrollLimit;
    private Bitmap buffer;

    /**
     * Labels for the values cacheStart..cacheStart+4. A null slot is filled lazily by labelAt.
     */
    private String[] labelCache;
    private int cacheStart = 0;

    private DragFlingTracker scroller = new DragFlingTracker();

    /**
     * 40 px until the first draw, then half of gradientSize, so with a height of 120 each item is
     * 60 px apart.
     */
    private int itemSpacing = 40;

    private Rect textBounds = new Rect();
    private RectF rect = new RectF();

    public SpinListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Swaps the bounds if they are reversed and re-clamps the current value through setValue. It
     * then recomputes scrollLimit: for 0..11 with spacing 40, that is -440.
     */
    private void normalizeRange() {
        if (maxValue < minValue) {
            int temp = maxValue;
            maxValue = minValue;
            minValue = temp;
        }

        setValue(selectedIndex);

        scrollLimit = (minValue - maxValue) * itemSpacing;
    }

    /**
     * Past either end, the value is clamped and scrollOffset is shifted by one pixel before the
     * scroll toward the clamped item starts. For example, value 3 with minValue 0 and spacing 40
     * targets offset -120.
     */
    private void moveBy(int delta) {
        int value = selectedIndex + delta;

        if (value < minValue) {
            value = minValue;

            --scrollOffset;
        } else if (value > maxValue) {
            value = maxValue;

            ++scrollOffset;
        }

        int offset = (minValue - value) * itemSpacing;

        // A SCROLL state is handled by onDraw as a plain scroll, with no snap afterwards.
        if (scroller.startScroll(scrollOffset, offset, offset,
                (vertical ? DragFlingTracker.STATE_HEADER_SCROLL
                        : DragFlingTracker.STATE_CONTENTS_SCROLL))) {
            invalidate();
        }
    }

    /**
     * A value outside the range returns its number. Otherwise a non-null provider label wins, then
     * items[v - minValue], then the number. With minValue 1 and items [a,b], value 2 gives "b" and
     * value 3 gives "3".
     */
    private String labelAt(int v) {
        int i = v - minValue;

        if (i < 0 || v > maxValue) {
            return Integer.toString(v);
        }

        if (labelProvider != null) {
            String label = labelProvider.labelFor(v);

            if (label != null) {
                return label;
            }
        }

        if (items != null && i < items.length) {
            return items[i];
        } else {
            return Integer.toString(v);
        }
    }

    @Override
    protected final int getContentWidth() {
        // The width is the text width of the largest value plus "M", scaled by 1.1 when vertical
        // and by 3.1 when horizontal.
        return (int) (textPaint.measureText(Integer.toString(maxValue) + "M") * (vertical ? 1.1f : 3.1f));
    }

    public final void setMaxValue(int max) {
        maxValue = max;

        normalizeRange();
    }

    public final void setRange(int min, int max) {
        minValue = min;
        maxValue = max;

        // items are indexed from minValue, so labels cached under the old range are cleared.
        for (int i = 0; i < 5; ++i) {
            labelCache[i] = null;
        }

        normalizeRange();
    }

    @Override
    protected final void initAttributes(Context context, AttributeSet attrs) {
        // Despite the styleable name, this reads the items array, text colour and size, range,
        // initial value and orientation for the wheel.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTheme_WeekdayListView);

        int itemsId = ta.getResourceId(R.styleable.CustomTheme_WeekdayListView_items, 0);

        if (itemsId != 0) {
            items = context.getResources().getStringArray(itemsId);
        }

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(
                ta.getColor(R.styleable.CustomTheme_WeekdayListView_textColor, 0xffffffff));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);

        textSize =
                ta.getDimensionPixelOffset(R.styleable.CustomTheme_WeekdayListView_textSize, 18);
        textPaint.setTextSize(textSize);

        focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusPaint.setColor(0xbbff8c00);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(3);

        fillPaint = new Paint();
        edgePaint = new Paint();

        dividerPaint = new Paint();
        dividerPaint.setColor(0xff102010);

        gradientSize = 0;

        labelCache = new String[5];

        if (touchSlop == -1) {
            // This is integer division before the float store, so a scaled slop of 16 gives 5.
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 3;
        }

        minValue = ta.getInt(R.styleable.CustomTheme_WeekdayListView_minValue, 0);
        maxValue = ta.getInt(R.styleable.CustomTheme_WeekdayListView_maxValue, 0);
        selectedIndex = ta.getInt(R.styleable.CustomTheme_WeekdayListView_value, minValue);

        // This runs while itemSpacing is still 40. The first draw rescales scrollOffset and
        // scrollLimit once the real spacing is known.
        normalizeRange();

        vertical = ta.getBoolean(R.styleable.CustomTheme_WeekdayListView_vertical, true);

        gradientSize = -1;

        ta.recycle();
    }

    public final void setOnValueChangedListener(SpinListener listener) {
        valueListener = listener;

        for (int i = 0; i < 5; ++i) {
            labelCache[i] = null;
        }
    }

    public final void setLabelProvider(ItemLabelProvider labelProvider) {
        this.labelProvider = labelProvider;

        for (int i = 0; i < 5; ++i) {
            labelCache[i] = null;
        }
    }

    @Override
    protected final int getContentHeight() {
        // The height is 3.25 text sizes for the vertical wheel, which shows several labels, and
        // 1.05 text sizes for a horizontal one-line strip.
        return (int) (textSize * (vertical ? 3.25f : 1.05f));
    }

    /**
     * The value is clamped, the offset is moved straight to that item without animation, and a
     * redraw happens only if the offset changed. The listener is not called here. onDraw calls it
     * if the drawn item differs from selectedIndex.
     */
    public final void setValue(int value) {
        int offset = scrollOffset;

        selectedIndex = value;

        if (selectedIndex < minValue) {
            selectedIndex = minValue;
        }

        if (selectedIndex > maxValue) {
            selectedIndex = maxValue;
        }

        scrollOffset = (minValue - selectedIndex) * itemSpacing;

        if (scrollOffset != offset) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean animated = false;
        boolean needsRedraw = false;

        // The FLING states fall through with animated set, so when they stop the wheel snaps to an
        // item. The SCROLL states end where they stop.
        switch (scroller.state) {
        case DragFlingTracker.STATE_CONTENTS_FLING:
        case DragFlingTracker.STATE_HEADER_FLING:
            animated = true;
        case DragFlingTracker.STATE_CONTENTS_SCROLL:
        case DragFlingTracker.STATE_HEADER_SCROLL:
            scrollOffset = Math.round(scroller.currentPosition());

            // currentPosition can return the tracker to STATE_INITIAL. Until then another frame is
            // requested, and once a fling ends the snap below runs instead.
            if (scroller.state != DragFlingTracker.STATE_INITIAL) {
                needsRedraw = true;
            } else if (animated) {
                // off and nextOff are the whole-item offsets on either side of scrollOffset, with
                // nextOff capped at 0. With spacing 40 and scrollOffset -130, off is -160 and
                // nextOff is -120. At scrollOffset 0 both are 0.
                int off = (int) Math.floor((float) scrollOffset / itemSpacing) * itemSpacing,
                    nextOff = off + itemSpacing;

                if (nextOff > 0) {
                    nextOff = 0;
                }

                if (nextOff == scrollOffset) {
                    off = nextOff;
                }

                // Clamp to the scroll limit
                if (off < scrollLimit) {
                    off = scrollLimit;
                }

                // The snap uses a SCROLL state, so when it finishes no further snap is started.
                if (scroller.startScroll(scrollOffset, off, nextOff,
                        (vertical ? DragFlingTracker.STATE_HEADER_SCROLL
                                : DragFlingTracker.STATE_CONTENTS_SCROLL))) {
                    needsRedraw = true;
                }
            }

            break;
        }

        textPaint.setTextSize(20);

        int height = getHeight(), width = getWidth();
        // height / 2 is integer division before the conversion to float.
        float halfHeight = height / 2;

        // The background is rendered once into buffer and rebuilt only when the view size changes.
        if (buffer == null || buffer.getHeight() != height || buffer.getWidth() != width) {
            int oldGradientSize = gradientSize;
            if (gradientSize != height && vertical) {
                gradientSize = height;
                fillPaint.setShader(new LinearGradient(0, 0, 0, height - 0,
                        shadowStartColors, gradientStops, Shader.TileMode.CLAMP));
                edgePaint.setShader(new LinearGradient(0, 0, 0, height - 0,
                        shadowEndColors, gradientStops, Shader.TileMode.CLAMP));
            } else {
                if (!vertical && gradientSize != width) {
                    gradientSize = width;
                    fillPaint.setShader(new LinearGradient(0, 0, width - 0, 0,
                            shadowStartColors, gradientStops, Shader.TileMode.CLAMP));
                    edgePaint.setShader(new LinearGradient(0, 0, width - 0, 0,
                            shadowEndColors, gradientStops, Shader.TileMode.CLAMP));
                }
            }

            // When the gradient length changes, itemSpacing becomes half of it and scrollOffset
            // keeps the same item position. -80 at spacing 40 is 2 items, which becomes -120 at
            // spacing 60.
            if (oldGradientSize != gradientSize) {
                float offset = (float) scrollOffset / itemSpacing;
                itemSpacing = gradientSize / 2;
                scrollLimit = (minValue - maxValue) * itemSpacing;
                scrollOffset = (int) (offset * itemSpacing);
            }

            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            rect.left = 0;
            rect.right = width - 0;
            rect.top = 0;
            rect.bottom = height - 0;

            Canvas tempcanvas = new Canvas(buffer);

            // The fill is inset one pixel across the wheel. The edge line is drawn on the leading
            // side and the divider on the trailing side.
            if (vertical) {
                rect.inset(1, 0);
                tempcanvas.drawRect(rect, fillPaint);

                tempcanvas.drawLine(0, 0, 0, height - 0, edgePaint);
                tempcanvas.drawLine(rect.right, 0, rect.right, height, dividerPaint);
            } else {
                rect.inset(0, 1);
                tempcanvas.drawRect(rect, fillPaint);

                tempcanvas.drawLine(0, 0, width, 0, edgePaint);
                tempcanvas.drawLine(0, rect.bottom, width, rect.bottom, dividerPaint);
            }
        }

        canvas.drawBitmap(buffer, 0, 0, fillPaint);

        // dy is the item position, where 0 is minValue and negative values are later items.
        // Overscroll past either end is damped with a square root: dy 2 before the start is drawn
        // as 1, and 2 items past the end is drawn as 1.
        float dy = (float) scrollOffset / itemSpacing;
        if (dy > 0) {
            dy = (float) Math.sqrt((double) dy / 2.0);
        } else if (dy < minValue - maxValue) {
            dy = (minValue - maxValue) -
                (float) Math.sqrt((double) (minValue - maxValue - dy) / 2);
        }

        // n is the item nearest the centre, truncated toward zero, and offset is the fraction left
        // over. dy -3.25 gives n = minValue + 3 and offset -0.25.
        int n = minValue - (int) dy;
        float offset = dy - (int) dy;

        // The five candidate items run from n-2 to n+2, and values outside the range are skipped.
        for (int i = -2; i <= 2; i++) {
            int v = i + n;
            String s;

            if (v < minValue || v > maxValue) {
                continue;
            } else if (cacheStart <= v && cacheStart + 4 >= v) {
                s = labelCache[v - cacheStart];
                if (s == null) {
                    s = labelAt(v);
                    labelCache[v - cacheStart] = s;
                }
            } else if (v + 4 >= cacheStart && v < cacheStart) {
                int dn = cacheStart - v;
                for (int k = 4; k >= dn; --k) {
                    labelCache[k] = labelCache[k - dn];
                    labelCache[k - dn] = null;
                }
                labelCache[0] = labelAt(v);
                s = labelCache[0];
                cacheStart = v;
            } else if (v - 4 <= cacheStart + 4 && v > cacheStart + 4) {
                int dn = v - 4 - cacheStart;
                for (int k = dn; k <= 4; ++k) {
                    labelCache[k - dn] = labelCache[k];
                    labelCache[k] = null;
                }
                labelCache[4] = labelAt(v);
                s = labelCache[4];
                cacheStart = v - 4;
            } else {
                cacheStart = v;
                for (int k = 1; k < 5; ++k) {
                    labelCache[k] = null;
                }
                labelCache[0] = labelAt(v);
                s = labelCache[0];
            }

            // Each item sits 45° apart on a half circle with the centre item at 90°. At rest, i =
            // ±2 fall at 0° and 180° and are skipped, so three labels show. An offset of -0.25
            // brings the i = 2 item in at 168.75°.
            double x, y, scale, angle = 45 * (i + offset) + 90;
            Paint paint = textPaint;

            if (angle <= 0 || angle >= 180) {
                continue;
            }

            x = Math.cos(Math.PI / 180.0 * angle) * 1;
            y = Math.sin(Math.PI / 180.0 * angle) * 1;

            // scale is 0 at the centre and about ±0.7 at 45° and 135°. It is the label's signed
            // distance from the centre along the wheel's axis.
            scale = x * 10.0 / (11.0 - y);

            // The text size is full at the centre and two thirds at the edge: at y = 0 the divisor
            // is 15. Alpha falls linearly from 255 at 90° to 0 at 0° and 180°. At 45° the alpha is
            // 255 - 127 = 128.
            paint.setTextSize((float) (textSize * 10.0 / ((1.0 - y) * 5.0 + 10.0)));
            paint.setAlpha(255 - (int) Math.abs(angle - 90) * 255 / 90);
            paint.getTextBounds(s, 0, s.length(), textBounds);

            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;

            // Positive scale, for items before n, moves the label up (vertical) or left
            // (horizontal). Negative scale moves it down or right.
            if (vertical) {
                centerY = (int) (centerY - scale * (textSize * 1.4));
            } else {
                centerX = (int) (centerX - scale * (centerX / 1.4f));
            }

            // Adding half the text bounds' height to the baseline centres the glyphs vertically on
            // centerY.
            canvas.drawText(s, (float) centerX,
                centerY + textBounds.height() / 2, paint);
        }

        // While editing, the ring is a band across the centre label: 1.5 text sizes tall for the
        // vertical wheel, or 1.1 text sizes tall over the middle 40% of the width for the
        // horizontal one. Otherwise it follows the focused rectangle.
        if (isFocused()) {
            if (editing) {
                rect.left = 0;
                rect.right = width;
                rect.top = halfHeight;
                rect.bottom = halfHeight;

                if (vertical) {
                    float a = textSize * 0.75f;

                    rect.top -= a;
                    rect.bottom += a;
                } else {
                    float a = textSize * 0.55f;
                    float inset = width * 0.3f;

                    rect.left += inset;
                    rect.right -= inset;
                    rect.top -= a;
                    rect.bottom += a;
                }
            } else {
                getFocusedRect(textBounds);
                rect.set(textBounds);
            }

            rect.inset(3, 3);
            canvas.drawRoundRect(rect, 3, 3, focusPaint);
        }

        if (needsRedraw) {
            invalidate();
        }

        // If the fraction is past half an item, the next item is nearer the centre: dy -3.75 gives
        // n = 3, which is then rounded to 4.
        if (offset < -0.5) {
            n += 1;
        }

        // The selected value is updated from the drawn position, clamped, and reported to the
        // listener from inside onDraw only when it changes.
        if (n != selectedIndex) {
            selectedIndex = n;

            if (selectedIndex < minValue) {
                selectedIndex = minValue;
            }

            if (selectedIndex > maxValue) {
                selectedIndex = maxValue;
            }

            if (valueListener != null) {
                valueListener.onSpin(selectedIndex, this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter or the D-pad centre key toggles editing. Only in editing mode do the keys along
        // the wheel's axis step the value.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            editing = !editing;

            invalidate();

            return true;
        }

        if (editing) {
            if (vertical) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // The cross-axis keys leave editing mode and still fall through to super, so
                    // focus can move on.
                    editing = false;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    moveBy(-1);

                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    moveBy(+1);

                    return true;
                }
            } else {
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    editing = false;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    moveBy(-1);

                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    moveBy(+1);

                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean cancelled = false;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The drag starts from the current offset, passed the same way for both orientations.
            scroller.startDrag(event,
                    vertical ? scrollOffset : scrollOffset,
                    vertical ? scrollOffset : scrollOffset);
            return true;
        case MotionEvent.ACTION_CANCEL:
            cancelled = true;
            // Fall
        case MotionEvent.ACTION_UP:
            // STATE_DRAGGING is a touch still inside the slop, treated as a tap. The CONTENTS and
            // HEADER dragging states are horizontal and vertical drags.
            switch (scroller.state) {
            case DragFlingTracker.STATE_DRAGGING:
                if (!cancelled) {
                    // The touch position is split into thirds of the view: a tap in the first
                    // third steps back and one in the last third steps forward. With a height of
                    // 90, y = 20 gives section 0.67 and steps back.
                    final float section =
                        vertical ? scroller.touchY / (getHeight() / 3) :
                            scroller.touchX / (getWidth() / 3);

                    if (section < 1) {
                        moveBy(-1);
                        break;
                    } else if (section > 2) {
                        moveBy(+1);
                        break;
                    }
                }
                break;
            case DragFlingTracker.STATE_CONTENTS_DRAGGING:
            case DragFlingTracker.STATE_HEADER_DRAGGING:
                if (vertical) {
                    // If no fling starts, a STATE_HEADER_SCROLL scroll is tried instead. onDraw does
                    // not snap after that state.
                    if (scroller.startFling(0, scrollOffset)) {
                        invalidate();

                        return true;
                    }

                    if (scroller.startScroll(scrollOffset, 0, scrollLimit,
                            DragFlingTracker.STATE_HEADER_SCROLL)) {
                        invalidate();

                        return true;
                    }
                } else {
                    // This is the horizontal counterpart of the branch above: the offset is passed
                    // as the first fling argument, and the fallback uses STATE_CONTENTS_SCROLL.
                    if (scroller.startFling(scrollOffset, 0)) {
                        invalidate();

                        return true;
                    }

                    if (scroller.startScroll(scrollOffset, 0, scrollLimit,
                            DragFlingTracker.STATE_CONTENTS_SCROLL)) {
                        invalidate();

                        return true;
                    }
                }
                break;
            }

            // A tap leaves the scroller in STATE_DRAGGING, so it is reset here.
            if (scroller.state == DragFlingTracker.STATE_DRAGGING) {
                scroller.reset();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            switch (scroller.state) {
            case DragFlingTracker.STATE_DRAGGING:
                scroller.velocityTracker.addMovement(event);

                // Once movement along the wheel's axis exceeds touchSlop, the tap becomes a drag.
                // Until then the move is swallowed without a redraw.
                if (vertical) {
                    if (Math.abs(event.getY() - scroller.touchY) > SpinListView.touchSlop) {
                        scroller.state = DragFlingTracker.STATE_HEADER_DRAGGING;
                    }
                } else {
                    if (Math.abs(event.getX() - scroller.touchX) > SpinListView.touchSlop) {
                        scroller.state = DragFlingTracker.STATE_CONTENTS_DRAGGING;
                    }
                }

                if (scroller.state != DragFlingTracker.STATE_DRAGGING) {
                    break;
                }

                return true;
            case DragFlingTracker.STATE_CONTENTS_DRAGGING:
            case DragFlingTracker.STATE_HEADER_DRAGGING:
                scroller.velocityTracker.addMovement(event);

                // While dragging, the offset follows the finger, measured from the tracker's delta
                // recorded at the start of the drag. The draw pass then derives the selected
                // value.
                if (vertical) {
                    scrollOffset = (int) (event.getY() - scroller.deltaY);
                } else {
                    scrollOffset = (int) (event.getX() - scroller.deltaX);
                }
                break;
            // Moves during a fling, a scroll or the initial state are ignored.
            default:
                return true;
            }

            invalidate();

            return true;
        }

        // Every touch event is consumed, so the whole gesture keeps coming to this view.
        return true;
    }
}
