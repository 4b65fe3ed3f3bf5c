/*
 * Runs as a posted task that finishes ScrrenLightActivity with a fade transition.
 */
package com.pridelin.flashlight;

/**
 * Closes ScrrenLightActivity after its mode button was tapped.
 */
class CloseRunnable implements Runnable {
    final ScrrenLightActivity activity;

    CloseRunnable(ScrrenLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
        // Must follow finish so these fades replace the default exit animation.
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}
