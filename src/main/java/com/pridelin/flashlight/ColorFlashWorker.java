package com.pridelin.flashlight;

import android.graphics.Color;

/**
 * ScrrenLightActivity's colour flash (mode 2), run on its own thread while the activity's
 * colorFlashRunning flag stays set and this is its latest worker thread: three blue flashes, then
 * three red, each 100 ms of colour and 100 ms of black after a 300 ms pause per group. The views
 * are painted through the activity's handler; at the end the chosen colour comes back.
 */
class ColorFlashWorker implements Runnable {
    static final int[] COLOURS = {Color.BLUE, Color.RED};
    final ScrrenLightActivity activity;

    ColorFlashWorker(ScrrenLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        pause(300);
        int count = 0;
        while (activity.colorFlashRunning && activity.colorFlashThread == Thread.currentThread()) {
            if (count % 3 == 0) {
                pause(300);
            }
            paint(COLOURS[count / 3]);
            pause(100);
            paint(Color.BLACK);
            pause(100);
            count = (count + 1) % 6;
        }
        activity.mHandler.post(activity::applyScreenColor);
    }

    private void paint(int colour) {
        activity.mHandler.post(() -> activity.mContentLayout.setBackgroundColor(colour));
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
