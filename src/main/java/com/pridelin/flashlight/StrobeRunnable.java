package com.pridelin.flashlight;

import android.graphics.Color;

/**
 * ScrrenLightActivity's strobe (mode 0): switches the page between the chosen colour and black at
 * the speed bar's interval, and posts itself again until resetState removes it.
 */
class StrobeRunnable implements Runnable {
    final ScrrenLightActivity activity;
    boolean colourShown = false;

    StrobeRunnable(ScrrenLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int delay = ScrrenLightActivity.getBlinkInterval(activity, activity.speedSeekBar.getProgress());
        colourShown = !colourShown;
        if (colourShown) {
            activity.applyScreenColor();
        } else {
            activity.mContentLayout.setBackgroundColor(Color.BLACK);
        }
        activity.mHandler.removeCallbacks(this);
        activity.mHandler.postDelayed(this, delay);
    }
}
