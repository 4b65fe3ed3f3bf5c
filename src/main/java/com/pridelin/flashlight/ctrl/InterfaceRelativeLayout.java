package com.pridelin.flashlight.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridelin.flashlight.R;

/**
 * The main screen's control surface: the seven colour dots, the screen-light button ("preview") and
 * the LED button ("power_button"). A press on any of them reports onButtonPressed; releasing the
 * screen-light button reports onButtonReleased, the LED button onAltButtonReleased, and a dot
 * onItemSelected with the dot's view id, after marking it.
 */
public class InterfaceRelativeLayout extends RelativeLayout implements View.OnClickListener,
        View.OnTouchListener {

    public interface ButtonListener {
        void onButtonPressed();

        void onButtonReleased();

        void onAltButtonReleased();

        void onItemSelected(int index);
    }

    static final int[] DOT_IDS = {R.id.color_dot1, R.id.color_dot2, R.id.color_dot3,
            R.id.color_dot4, R.id.color_dot5, R.id.color_dot6, R.id.color_dot7};

    ButtonListener listener;

    public InterfaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int id : DOT_IDS) {
            listen(findViewById(id));
        }
        listen(findViewById(R.id.preview));
        listen(findViewById(R.id.power_button));
    }

    private void listen(View v) {
        if (v != null) {
            v.setOnClickListener(this);
            v.setOnTouchListener(this);
        }
    }

    public void setButtonInterface(ButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the dot with this view id as the chosen one.
     */
    public void setDefaultSelect(int id) {
        for (int dotId : DOT_IDS) {
            ImageView dot = (ImageView) findViewById(dotId);
            if (dot != null) {
                dot.setImageResource(dotId == id ? R.drawable.ic_color_selected : 0);
                dot.setSelected(dotId == id);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onButtonPressed();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.preview) {
            if (listener != null) {
                listener.onButtonReleased();
            }
        } else if (id == R.id.power_button) {
            if (listener != null) {
                listener.onAltButtonReleased();
            }
        } else {
            setDefaultSelect(id);
            if (listener != null) {
                listener.onItemSelected(id);
            }
        }
    }
}
