/*
 * Runs a full-screen screen-light page with three modes, chosen by the bottom buttons: a strobe, a
 * light that stays on only while a finger is down, and a blue-red colour flash. switchMode starts
 * a mode, while resetMode, the back key and a screen touch stop it. The fields currentMode,
 * strobeMode, pressLightMode and colorFlashRunning together record which mode runs. The strobe is
 * a runnable that reschedules itself on a main-thread Handler, while the colour flash runs on its
 * own thread and sends each colour to ColorHandler, which paints it. The page turns off automatic
 * brightness on start, sets the window brightness from a slider and restores the setting on
 * destroy; a close broadcast or leaving the page finishes it.
 */
package com.pridelin.flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.umeng.analytics.MobclickAgent;
import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.ctrl.SoundEffectHandler;
import com.pridelin.flashlight.ctrl.VerticalSeekBar;

import java.lang.ref.WeakReference;

/**
 * Screen light mode: strobe, press-to-light and colour flash.
 */
@SuppressWarnings("deprecation")
public class ScreenLightActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * whether automatic brightness was on when the page started.
     */
    boolean autoBrightness = false;
    /**
     * the brightness levels.
     */
    final float[] brightnessLevels = new float[]{0.1f, 0.25f, 0.5f, 0.75f, 1};
    /**
     * the blinking intervals in milliseconds.
     */
    final int[] blinkIntervals = new int[]{500, 250, 167, 125};
    /**
     * whether the controls are hidden.
     */
    boolean controlsHidden = true;
    /**
     * whether the page is showing
     */
    public static boolean isShowing = false;
    /**
     * the label of the log
     */
    final String logTag = "ScrrenLightActivity";
    /**
     * the strobe speed progress
     */
    int speedProgress = 0;
    final int speedStep = 0xa;
    /**
     * Main-thread handler that schedules blinkRunnable and the delayed FinishRunnable; it is
     * created in initViews, so the sliders and resetMode must not run before that.
     */
    Handler handler;
    /**
     * the key passed when resetting the mode
     */
    final String resetKey = "scrren_scrren_light";
    /**
     * A single shared instance, so that handler.removeCallbacks(blinkRunnable) can cancel
     * whichever step is pending.
     */
    BlinkRunnable blinkRunnable;

    /**
     * toggles the background between black and the chosen colour.
     */
    class BlinkRunnable implements Runnable {
        /**
         * Each run flips blinkOn, paints black or the chosen colour, and schedules itself again
         * after the interval for the current speedProgress. At index 0 each half lasts 500 ms, so
         * one on-off cycle takes 1000 ms. Removing pending callbacks first keeps at most one step
         * queued, and the loop stops only when resetMode or switchMode removes it.
         */
        @Override
        public void run() {
            // The interval is read again on every step, so moving the speed slider changes the
            // rate from the next toggle on.
            final int msecondTime = blinkInterval(speedProgress);
            if (blinkOn) {
                blinkOn = false;
                container.setBackgroundColor(Color.BLACK);
            } else {
                blinkOn = true;
                applyBackgroundColor();
            }
            handler.removeCallbacks(blinkRunnable);
            handler.postDelayed(blinkRunnable, msecondTime);
        }
    }

    /**
     * the background colour
     */
    int backgroundColor;
    /**
     * the current class.
     */
    Context context;
    /**
     * the current mode, -1 when none.
     */
    int currentMode = -1;
    /**
     * whether the press-to-light mode is on.
     */
    boolean pressLightMode = false;
    /**
     * whether the strobe mode is on.
     */
    boolean strobeMode = false;
    /**
     * whether the colour flash is running.
     */
    volatile boolean colorFlashRunning = false;
    /**
     * the latest colour flash thread; an older one stops after its current step.
     */
    volatile Thread colorFlashThread;
    /**
     * the label of the tips.
     */
    final String tipsKey = "scrrentips";
    /**
     * whether the strobe currently shows the colour
     */
    boolean blinkOn = false;
    /**
     * whether the sound
     */
    boolean soundEnabled = false;
    /**
     * whether the tips.
     */
    boolean showTips = false;
    float touchY;
    /**
     * the brightness mode setting
     */
    final String brightnessModeKey = Settings.System.SCREEN_BRIGHTNESS_MODE;

    /**
     * sets the background colour from the flashing thread.
     */
    class ColorHandler extends Handler {
        /**
         * Called from the colour flash thread: the message goes through this handler's queue, so
         * the view is changed on the thread that built the handler.
         */
        public void sendColor(int type, int color) {
            Message msg = new Message();
            msg.what = type;
            msg.arg1 = color;
            this.sendMessage(msg);
        }

        /**
         * This handler is created with no looper argument in initViews, on the main thread, so
         * this code runs there and may touch views.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // Type 0 paints the colour passed in arg1; type 1 paints black and ignores arg1;
                // any other type, such as the -1 sent when the flash ends, restores the stored
                // background colour.
                case 0:
                    container.setBackgroundColor(msg.arg1);
                    break;
                case 1:
                    container.setBackgroundColor(Color.BLACK);
                    break;
                default:
                    applyBackgroundColor();
                    break;
            }
        }
    }

    /**
     * variables binding the view controls.
     */
    FrameLayout tipsView;
    ImageView backView, speedView, bulbView;
    RelativeLayout container;
    VerticalSeekBar speedBar, lightBar;
    ImageView canvasView;
    LinearLayout normalButton, flashButton, colourfulButton;
    /**
     * Built in initViews on the main thread; the flash thread uses it to send paint requests.
     */
    ColorHandler colorHandler;
    float systemBrightness;
    /**
     * Plays the touch click and the looping press-light sound; it is released in onDestroy.
     */
    SoundEffectHandler soundHandler;

    /**
     * Makes the page draw under the system bars and hides them: the navigation bar on API 23 and
     * above, and on API 30 and above both bars through the insets controller, where a swipe shows
     * them for a short time.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    private void applyFullscreen() {
        final int sdkInt = Build.VERSION.SDK_INT;
        Window window = getWindow();
        // The status bar colour set below is applied only when translucent status is off and the
        // window draws its own system bar backgrounds, so these two flags come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        if (sdkInt >= Build.VERSION_CODES.M) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        } else {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        if (sdkInt >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars());
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            }
        }
    }

    /**
     * The brightness slider runs from 0 to 100, and each change maps to one of the five
     * brightnessLevels through setBrightness.
     */
    private void setupBrightnessSlider() {
        lightBar.setMax(100);
        lightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setBrightness(progress);
            }
        });
        // When this changes the value, the listener calls setBrightness(100); 100 / 20 = 5 is
        // clamped to index 4, so the page opens at full window brightness 1.0.
        lightBar.setProgress(100);
    }

    /**
     * Each speed change stores the new progress and restarts the blink loop 100 ms later, so the
     * new interval applies at once instead of after a long pending step.
     */
    private void setupSpeedSlider() {
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedProgress = progress;
                handler.removeCallbacks(blinkRunnable);
                handler.postDelayed(blinkRunnable, 100);
            }
        });
    }

    /**
     * Returning false leaves the event unconsumed, so canvasView still handles it as a click after
     * the click sound plays.
     */
    private boolean onScreenTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (soundEnabled) soundHandler.playClick();
        }
        return false;
    }

    /**
     * Opens the page from an activity with CLEAR_TOP and applies the zoom-in enter animation.
     */
    public static void launchFromActivity(Activity parent) {
        Intent mIntent = new Intent();
        mIntent.setClass(parent, ScreenLightActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        parent.startActivity(mIntent);
        parent.overridePendingTransition(R.anim.zoom_enter, R.anim.my_alpha_action_center_out);
    }

    /**
     * Adds NEW_TASK because the caller may be a context that is not an activity, such as a service
     * or receiver.
     */
    public static void launch(Context context) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, ScreenLightActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

    /**
     * <p>
     * Description: hide or show the controls
     * </p>
     *
     * @param hidden true hides the controls
     */
    @SuppressLint("NewApi")
    private void setControlsHidden(boolean hidden) {
        // Hiding touches only the three mode buttons and the brightness bar; showing them also
        // brings back canvasView and always hides the speed bar.
        controlsHidden = hidden;
        if (hidden) {
            normalButton.setVisibility(View.GONE);
            flashButton.setVisibility(View.GONE);
            colourfulButton.setVisibility(View.GONE);
            lightBar.setVisibility(View.GONE);
        } else {
            normalButton.setVisibility(View.VISIBLE);
            flashButton.setVisibility(View.VISIBLE);
            colourfulButton.setVisibility(View.VISIBLE);
            lightBar.setVisibility(View.VISIBLE);
            canvasView.setVisibility(View.VISIBLE);
            speedBar.setVisibility(View.GONE);
        }
    }

    private void applyBackgroundColor() {
        container.setBackgroundColor(backgroundColor);
    }

    /*
     * 彩色闪烁
     */
    private synchronized void startColorFlash() {
        // The flash thread waits 300 ms before the first colour, then loops until the flag is
        // cleared or a newer thread is set in colorFlashThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int count = 0;
                // The loop runs six steps, count 0 to 5: steps 0-2 flash blue and steps 3-5 flash
                // red. Each step shows the colour for 100 ms and then black for 100 ms. The first
                // step of each group adds a 300 ms pause, so one group lasts 300 + 3 × 200 = 900
                // ms and a full blue-red cycle lasts 1800 ms. The flag is read once per pass, so
                // after it is cleared, or a newer flash thread starts, the current step still
                // finishes, which takes up to 500 ms.
                while (colorFlashRunning && colorFlashThread == Thread.currentThread()) {
                    int type = count / 3;
                    int phase = count % 3;
                    if (type == 0) {
                        if (phase == 0) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Blue
                        colorHandler.sendColor(0, Color.BLUE);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Black
                        colorHandler.sendColor(1, Color.BLUE);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 1) {
                        if (phase == 0) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // red
                        colorHandler.sendColor(0, Color.RED);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Black
                        colorHandler.sendColor(1, Color.GREEN);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    count++;
                    if (count > 5)
                        count = 0;
                }
                // Restores the stored background colour once the loop ends, which also covers any
                // colour step that reached the view after the mode was stopped.
                colorHandler.sendColor(-1, Color.GREEN);
            }
        });
        // Publishing the new thread before it starts makes any older flash thread fail its loop
        // check and exit.
        colorFlashThread = thread;
        thread.start();
    }

    /**
     * The order matters: handler and blinkRunnable must exist before setupSpeedSlider and
     * resetMode use them, and the automatic brightness state is read before it is switched off, so
     * onDestroy knows whether to restore it.
     */
    private void initViews() {
        normalButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        colourfulButton.setOnClickListener(this);
        canvasView.setOnClickListener(this);
        tipsView.setOnClickListener(this);
        // Tips default to shown until the press-light mode has shown them once.
        showTips = AppUtils.getBooleanPref(context, tipsKey, true);
        colorHandler = new ColorHandler();
        handler = new Handler();
        applyBackgroundColor();
        blinkRunnable = new BlinkRunnable();
        setControlsHidden(true);
        setupSpeedSlider();
        systemBrightness = getSystemBrightness();
        autoBrightness = isAutoBrightness();
        if (autoBrightness) {
            disableAutoBrightness();
        }
        setupBrightnessSlider();
        // Any non-empty key puts the page into its idle state: no mode, canvas visible, speed bar
        // hidden.
        resetMode(resetKey);

        // Touches on the canvas play the click sound and then fall through to its click handling,
        // which closes the page.
        canvasView.setOnTouchListener((v, event) -> {
            return onScreenTouch(v, event);
        });
    }

    /**
     * A null or empty action leaves everything unchanged. Otherwise the strobe stops at once by
     * removing its pending step, and the colour flash thread stops at its next loop check.
     */
    private void resetMode(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        strobeMode = false;
        colorFlashRunning = false;
        speedBar.setVisibility(View.GONE);
        canvasView.setVisibility(View.VISIBLE);
        currentMode = -1;
        applyBackgroundColor();
        handler.removeCallbacks(blinkRunnable);
    }

    /**
     * The bulb image returns to the plain picture on every call; only entering the press-light
     * mode swaps it.
     */
    private void switchMode(int type) {
        bulbView.setBackgroundResource(R.drawable.screen_bg_bulb);
        switch (type) {
            case 0:// strobe with speed bar
                pressLightMode = false;
                // Tapping the strobe button again while the strobe runs does nothing.
                if (currentMode != 0) {
                    strobeMode = true;
                    handler.removeCallbacks(blinkRunnable);
                    canvasView.setVisibility(View.GONE);
                    setControlsHidden(true);
                    speedBar.setVisibility(View.VISIBLE);
                    // A 0 ms delay starts the first toggle on the next loop pass; blinkOn is left
                    // as it was, so the first step may paint either black or the colour.
                    handler.postDelayed(blinkRunnable, 0);
                    currentMode = 0;
                }
                break;
            case 1:// light while touching
                // The press-light button toggles: the first tap arms the mode with a black screen,
                // and a second tap, or the back key through performClick, leaves it and shows the
                // controls.
                if (currentMode != 1) {
                    pressLightMode = true;
                    // The tips overlay appears only the first time, and the stored false value
                    // keeps it from showing again on later launches.
                    if (showTips) {
                        showTips = false;
                        tipsView.setVisibility(View.VISIBLE);
                        AppUtils.putBooleanPref(context, tipsKey, false);
                    }
                    lightBar.setVisibility(View.GONE);
                    container.setBackgroundColor(Color.BLACK);
                    bulbView.setBackgroundResource(R.drawable.screen_bg_bulb_hook);
                    currentMode = 1;
                } else {
                    currentMode = -1;
                    pressLightMode = false;
                    setControlsHidden(false);
                    applyBackgroundColor();
                }
                break;
            case 2:// 炫彩
                pressLightMode = false;
                // Tapping the colour button again while it runs does not start a second thread.
                if (currentMode != 2) {
                    colorFlashRunning = true;
                    setControlsHidden(true);
                    canvasView.setVisibility(View.GONE);
                    currentMode = 2;
                    startColorFlash();
                }
                break;
            default:
                break;
        }
    }

    /**
     * context must already be set, because the stored colour is read here before initViews applies
     * it and sets the rest of the page up.
     */
    private void bindViews() {
        tipsView = (FrameLayout) findViewById(R.id.screen_btn_tips);
        backView = (ImageView) findViewById(R.id.screen_btn_back);
        speedView = (ImageView) findViewById(R.id.screen_btn_speed);
        container = (RelativeLayout) findViewById(R.id.screen_container);
        bulbView = (ImageView) findViewById(R.id.screen_bg_bulb);
        speedBar = (VerticalSeekBar) findViewById(R.id.screen_speed_bar);
        lightBar = (VerticalSeekBar) findViewById(R.id.screen_light_bar);
        canvasView = (ImageView) findViewById(R.id.screen_contain_canvas);
        normalButton = (LinearLayout) findViewById(R.id.screen_btn_normal);
        flashButton = (LinearLayout) findViewById(R.id.screen_btn_flash);
        colourfulButton = (LinearLayout) findViewById(R.id.screen_btn_colourful);
        // The stored colour defaults to black when no value has been saved.
        backgroundColor = AppUtils.getIntPref(context, "scrren_color", Color.BLACK);
        applyBackgroundColor();
        initViews();
    }

    /**
     * <p>
     * Description: the blinking interval
     * </p>
     *
     * @param progress the speed bar progress
     * @return int
     */
    private int blinkInterval(int progress) {
        // Each 20 points of progress selects the next interval, clamped to the four entries:
        // progress 45 gives index 2, or 167 ms per half-cycle, and progress 100 gives 5, clamped
        // to 3, or 125 ms.
        int index = Math.min(Math.max(progress / 20, 0), blinkIntervals.length - 1);
        return blinkIntervals[index];
    }

    /**
     * <p>
     * Description: whether automatic brightness is on
     * </p>
     *
     * @return boolean
     */
    public boolean isAutoBrightness() {
        // If the brightness mode setting is missing, the result is false, so nothing is restored
        // on destroy.
        boolean enabled = false;
        ContentResolver resolver = getContentResolver();
        try {
            enabled = (Settings.System.getInt(resolver, brightnessModeKey)) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e1) {
            e1.printStackTrace();
        }
        return enabled;
    }

    /**
     * <p>
     * Description: adjust the brightness
     * </p>
     *
     * @param light the light bar progress
     */
    public void setBrightness(float light) {
        // Progress 30 gives 30 / 20 = 1, so brightness 0.25; progress 0 to 19 gives 0.1, and 80 to
        // 100 gives 1.0.
        int index = Math.min(Math.max(0, (int) (light / 20.0f)), brightnessLevels.length - 1);
        float level = brightnessLevels[index];
        // The window attributes are rewritten only when the level changes. The window value is -1
        // while no override is set, so the first call always applies.
        if (level != getWindowBrightness()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = level;
            getWindow().setAttributes(params);
        }
    }

    /**
     * <p>
     * Description: automatic adjust the brightness
     * </p>
     */
    public void enableAutoBrightness() {
        // Writes the system-wide setting, not just this window's setting.
        Settings.System.putInt(getContentResolver(), brightnessModeKey, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * <p>
     * Description: disable the automatic brightness adjustment
     * </p>
     */
    public void disableAutoBrightness() {
        // Any failure in writing the system setting is ignored, so the page still opens, and
        // onDestroy then leaves the setting alone.
        try {
            Settings.System.putInt(getContentResolver(), brightnessModeKey, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e1) {
            autoBrightness = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_btn_normal:
                switchMode(0);
                break;
            case R.id.screen_btn_flash:
                switchMode(1);
                break;
            case R.id.screen_btn_colourful:
                switchMode(2);
                break;
            case R.id.screen_contain_canvas:
                // The page closes 100 ms after the tap, through finishWithTransition.
                FinishRunnable r = new FinishRunnable();
                handler.postDelayed(r, 100);
                break;
            case R.id.screen_btn_tips:
                // The tips overlay hides itself on tap.
                v.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    class FinishRunnable implements Runnable {
        @Override
        public void run() {
            finishWithTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on for as long as this page is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // A static flag that other code can read to tell whether the page is open; onDestroy
        // clears it.
        isShowing = true;
        this.context = this;
        setContentView(R.layout.screen_light_layout);
        applyFullscreen();
        bindViews();
        soundHandler = new SoundEffectHandler(context);
        // The receiver holds the activity only weakly and is registered as not exported, so only
        // broadcasts from within this app can close the page.
        closeReceiver = new CloseReceiver(this);
        IntentFilter fliter = new IntentFilter();
        fliter.addAction("com.pridelin.flight.screen.close");
        ContextCompat.registerReceiver(this, closeReceiver, fliter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        // autoBrightness is still true only if it was on at start and switching it off did not
        // fail.
        if (autoBrightness) {// automatic brightness was on at start and was switched off.
            // enable automatic brightness regulation.
            enableAutoBrightness();
        }
        // Clearing the flags stops the strobe now and makes the flash thread leave its loop at its
        // next check.
        resetMode(resetKey);
        pressLightMode = false;
        colorFlashRunning = false;
        unregisterReceiver(closeReceiver);
        soundHandler.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves a running mode and shows the controls; only when no mode runs does it
        // fall through to the default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (strobeMode) {
                resetMode(resetKey);
                setControlsHidden(false);
                return true;
            } else if (colorFlashRunning) {
                strobeMode = false;
                colorFlashRunning = false;
                speedBar.setVisibility(View.GONE);
                canvasView.setVisibility(View.VISIBLE);
                currentMode = -1;
                applyBackgroundColor();
                setControlsHidden(false);
                return true;
            } else if (pressLightMode) {
                // Goes through onClick to switchMode(1), where currentMode is 1, so it takes the
                // leaving branch.
                flashButton.performClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Leaving the page for any reason finishes it, so it never resumes in a mode.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Read on each resume, so a change made on the settings screen applies the next time this
        // page opens.
        soundEnabled = AppUtils.getBooleanPref(context, "sound", true);
    }

    /**
     * Receives only touches that no child view consumed, so this handles taps on the background,
     * not on canvasView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchY = event.getY();
                // In press-light mode the chosen colour shows only while the finger is down, with
                // the controls hidden and the looping sound on.
                if (pressLightMode) {
                    applyBackgroundColor();
                    // hide the flash button.
                    canvasView.setVisibility(View.GONE);
                    setControlsHidden(true);
                    if (soundEnabled) soundHandler.setPlaying(true);
                } else if (strobeMode) {
                    // in fast blink status.
                    resetMode(resetKey);
                } else if (colorFlashRunning) {
                    // in fast rainbow blink status.
                    strobeMode = false;
                    colorFlashRunning = false;
                    speedBar.setVisibility(View.GONE);
                    canvasView.setVisibility(View.VISIBLE);
                    currentMode = -1;
                    applyBackgroundColor();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger goes dark again and brings back the mode buttons and canvas,
                // but not the brightness bar.
                if (pressLightMode) {
                    if (soundEnabled) soundHandler.setPlaying(false);
                    container.setBackgroundColor(Color.BLACK);
                    // in flash mode. show the flash botton.
                    normalButton.setVisibility(View.VISIBLE);
                    flashButton.setVisibility(View.VISIBLE);
                    colourfulButton.setVisibility(View.VISIBLE);
                    canvasView.setVisibility(View.VISIBLE);
                }
                // With no mode running, a tap toggles the controls. After a tap that stops the
                // strobe, the flags are already clear, so controlsHidden goes from true to false
                // and the controls show.
                if (!strobeMode && !pressLightMode && !colorFlashRunning) {
                    setControlsHidden(!controlsHidden);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The transition set right after finish() replaces the default exit animation.
     */
    void finishWithTransition() {
        finish();
        overridePendingTransition(R.anim.my_alpha_action_center_out,
                R.anim.my_alpha_action_center_in);
    }

    /**
     * Reads the system brightness on its 0 to 255 scale, using 255 when the setting is missing.
     */
    public int getSystemBrightness() {
        return Settings.System.getInt(
                getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Returns the window override, where -1 means no override and the system value applies.
     */
    public float getWindowBrightness() {
        return getWindow().getAttributes().screenBrightness;
    }

    private CloseReceiver closeReceiver;

    /**
     * closes the page when the close broadcast arrives.
     */
    private static class CloseReceiver extends BroadcastReceiver {

        /**
         * A weak reference, so the registered receiver does not keep a destroyed activity
         * reachable.
         */
        WeakReference activityRef = null;

        public CloseReceiver(ScreenLightActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The action compare ignores case, and other actions are ignored.
            if ("com.pridelin.flight.screen.close".equalsIgnoreCase(intent
                    .getAction())) {
                if (activityRef != null) {
                    ((ScreenLightActivity) activityRef.get()).finish();
                }
            }
        }
    }
}
