/*
 * Draws a button background as a rounded rectangle in one of two colors, switching to the second
 * color while the button is pressed. The constructors install the default color pair. Each size
 * change copies the measured size into the rectangle that every shape draws into, so drawing
 * relies on a size change having happened first. The first size change also applies the default
 * colors again.
 */
package com.brilazo.ad.adlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class ApkButton extends Button {
    Rect mPressRect;

    private boolean initBg = false;

    public ApkButton(Context context) {
        super(context);
        init();
    }

    public ApkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The bounds stay unchanged while either measured side is zero.
     */
    private void setupPressDrawableBounds() {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (w > 0 && h > 0) {
            if (mPressRect == null) {
                mPressRect = new Rect();
            }

            mPressRect.set(0, 0, w, h);
        }

        if (!this.initBg) {
            this.initBg = true;
            this.setBgColor(Color.parseColor("#2979ff"), Color.parseColor("#256de5"));
        }
    }

    /**
     * Converts dp to pixels for the current display density, truncated toward zero: 3 dp at
     * density 1.5 gives 4.5, which is returned as 4.
     */
    int getDimensFromDip(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    void init() {
        this.setBgColor(Color.parseColor("#2979ff"), Color.parseColor("#256de5"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupPressDrawableBounds();
    }

    public void setBgColor(int bgColor, int pressColor) {
        ShapeDrawable bgShapeDrawable = new ShapeDrawable();
        bgShapeDrawable.setShape(new BgShape(bgColor));

        ShapeDrawable pressShapeDrawable = new ShapeDrawable();
        pressShapeDrawable.setShape(new BgShape(pressColor));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The negative state id matches whenever the button is not pressed, and StateListDrawable
        // uses the first entry that matches.
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, bgShapeDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressShapeDrawable);

        this.setBackground(stateListDrawable);
    }

    public class BgShape extends Shape {
        private int color;

        public BgShape(int color) {
            this.color = color;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setColor(color);

            // The radius is recomputed from the view's context on every draw.
            float cornerRadius = getDimensFromDip(getContext(), 3);
            canvas.drawRoundRect(new RectF(mPressRect), cornerRadius, cornerRadius, paint);
        }
    }
}
