package com.pridelin.flashlight;

import android.widget.SeekBar;

/**
 * ScrrenLightActivity's strobe speed bar: restarts the strobe 100 ms after a change, so the new
 * interval applies at once.
 */
class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ScrrenLightActivity activity;

    SpeedSeekBarListener(ScrrenLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.mHandler.removeCallbacks(activity.strobeRunnable);
        activity.mHandler.postDelayed(activity.strobeRunnable, 100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
