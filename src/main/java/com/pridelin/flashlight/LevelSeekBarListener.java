/*
 * Hands every level-bar change, whether made by touch or in code, to the activity's
 * BrightnessHelper.
 */
package com.pridelin.flashlight;

import android.widget.SeekBar;

/**
 * ScrrenLightActivity's level bar: sets the window brightness.
 */
class LevelSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ScrrenLightActivity activity;

    LevelSeekBarListener(ScrrenLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setLevel picks one preset per 20 points, so progress 45 selects index 2.
        activity.brightnessHelper.setLevel(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
