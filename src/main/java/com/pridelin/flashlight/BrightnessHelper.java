package com.pridelin.flashlight;

import android.view.WindowManager;

/**
 * ScrrenLightActivity's window brightness: one of its DEFAULT_BRIGHTNESSES for each 20 points of the level
 * bar, for this window only.
 */
class BrightnessHelper {
    final ScrrenLightActivity activity;

    BrightnessHelper(ScrrenLightActivity activity) {
        this.activity = activity;
    }

    void setLevel(int progress) {
        float[] levels = activity.DEFAULT_BRIGHTNESSES;
        float level = levels[Math.min(Math.max(0, progress / 20), levels.length - 1)];
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (params.screenBrightness != level) {
            params.screenBrightness = level;
            activity.getWindow().setAttributes(params);
        }
    }
}
