/*
 * Paints a press highlight behind a RelativeLayout's children. A StateListDrawable holds the
 * press_color drawable for the pressed state only. drawableStateChanged pushes the view's current
 * state into it and invalidates, onSizeChanged sizes it to the measured area, and dispatchDraw
 * paints it before the children so they stay on top. The highlight is updated and drawn only while
 * the layout is clickable or duplicates its parent's state.
 */
package com.brilazo.ad.view.clickpress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brilazo.ad.R;

public class ClickableRelativeLayout extends RelativeLayout {
    Rect mPressRect;
    StateListDrawable pressDrawable;

    public ClickableRelativeLayout(Context context) {
        super(context);
        initPressDrawable();
    }

    public ClickableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPressDrawable();
    }

    public ClickableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPressDrawable();
    }

    private void initPressDrawable() {
        // Only state_pressed has an entry, so in any other state no item matches and the list
        // draws nothing.
        pressDrawable = new StateListDrawable();
        pressDrawable.addState(new int[]{android.R.attr.state_pressed},
                getContext().getResources().getDrawable(R.drawable.press_color));
    }

    private void setDrawableState(Drawable drawable) {
        if (drawable != null) {
            // Copies this view's full drawable state (pressed, focused, and so on) so the list can
            // pick its matching item.
            drawable.setState(this.getDrawableState());
            this.invalidate();
        }
    }

    private void setupPressDrawableBounds() {
        // Uses the measured size, which onSizeChanged runs after, so the highlight covers the
        // whole layout from its top-left corner.
        int right = this.getMeasuredWidth();
        int bottom = this.getMeasuredHeight();
        if (right > 0 && bottom > 0) {
            if (this.mPressRect == null) {
                this.mPressRect = new Rect();
            }

            this.mPressRect.set(0, 0, right, bottom);
        } else {
            this.mPressRect = null;
        }
        // an empty layout gets empty bounds instead of a null rect
        if (this.mPressRect != null) {
            this.pressDrawable.setBounds(this.mPressRect);
        } else {
            this.pressDrawable.setBounds(0, 0, 0, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.isClickable() || this.isDuplicateParentStateEnabled()) {
            // Drawn before super.dispatchDraw so every child paints over the highlight.
            this.pressDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.isClickable() || this.isDuplicateParentStateEnabled())
            this.setDrawableState(this.pressDrawable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupPressDrawableBounds();
    }
}
