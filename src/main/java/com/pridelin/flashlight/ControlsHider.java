package com.pridelin.flashlight;

import android.graphics.Color;

/**
 * ScrrenLightActivity's strobe (mode 0): switches the page between the chosen colour and black at
 * the speed bar's interval, and posts itself again until resetState removes it.
 */
class ControlsHider implements Runnable {
    final ScrrenLightActivity activity;
    boolean colourShown = false;

    ControlsHider(ScrrenLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int delay = ScrrenLightActivity.getSampleDelay(activity, activity.brightnessSeekBar.getProgress());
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
