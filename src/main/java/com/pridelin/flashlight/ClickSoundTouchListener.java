package com.pridelin.flashlight;

import android.view.MotionEvent;
import android.view.View;

/**
 * Plays ScrrenLightActivity's click when the mode button is touched and the sound is on. The touch
 * is not consumed, so the click still follows.
 */
class ClickSoundTouchListener implements View.OnTouchListener {
    final ScrrenLightActivity activity;

    ClickSoundTouchListener(ScrrenLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && activity.soundEnabled) {
            activity.soundPlayer.playClick();
        }
        return false;
    }
}
