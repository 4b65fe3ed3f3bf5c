/*
 * Runs a full-screen screen light with three modes chosen from on-screen panels: mode 0 posts a
 * StrobeRunnable on the main Handler and shows a speed bar, mode 1 lights the screen only while a
 * finger is down, and mode 2 runs a ColorFlashWorker on its own thread. The flags strobeMode,
 * pressLightMode and colorFlashRunning, together with currentMode, are the shared state that
 * touches, clicks and the back key read to decide whether to leave a mode or toggle the controls.
 * onCreate switches system automatic brightness to manual and onDestroy switches it back. onPause
 * finishes the activity, so the restore in onDestroy runs whenever the screen is left.
 */
package com.pridelin.flashlight;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.ctrl.SoundEffectHandler;
import com.pridelin.flashlight.ctrl.VerticalSeekBar;

/**
 * Handles clicks for the tips overlay, the mode button and the three mode panels; taps on the rest
 * of the screen go through onTouchEvent.
 */
public class ScrrenLightActivity extends Activity implements View.OnClickListener {
	Context context;
	LinearLayout screenColorLayout;
	
	ImageView modeImageView;
	RelativeLayout mContentLayout;
	int screenColor;
	SoundEffectHandler soundPlayer;
	boolean soundEnabled;
	VerticalSeekBar adjustSeekBar;
	VerticalSeekBar speedSeekBar;
	ImageView modeButton;
	float touchStartY;// 开始触发事件的坐标
	boolean tipsShown = false;
	FrameLayout tipsLayout;// 操作提示layout

	LinearLayout auto;
	LinearLayout classic;
	ImageView flashIcon1;
	ImageView flashIcon2;
	
	int state = 0;

	Handler mHandler;// 初始化一个handle 之后定时处理
	StrobeRunnable strobeRunnable;
	/**
	 * Holds the last argument passed to setControlsHidden; the finger-up path in onTouchEvent
	 * flips it when no mode is active.
	 */
	boolean controlsIsHidden = true;
	/**
	 * Starts this screen over any copy already in the back stack (CLEAR_TOP) and swaps in the fade
	 * animations for the transition.
	 */
	public  static void launch(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ScrrenLightActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_fade_in,
				R.anim.activity_fade_out);
	}
	//调节亮度跟随系统相关变量
	boolean wasAutoBrightness = false;
	float originalBrightness;
	final float[] DEFAULT_BRIGHTNESSES = {
            0.1f, 0.25f, 0.5f, 0.75f, 1.0f
    };

    /**
     * Looked up by getBlinkInterval, from the longest value to the shortest as speed-bar progress
     * rises.
     */
    final int[] DEFAULT_BLINK_INTERVALS = {
            500, 250, 167, 125
    };

	final String TAG = "ScrrenLightActivity";
	final int SCROLL_STEP = 10;
	BrightnessHelper brightnessHelper;
	final String SCREEN_SCREEN_LIGHT = "scrren_scrren_light";
	int currentMode = -1; // 当前模式 0、1、2，-1 为无模式
	boolean pressLightMode = false;// 模式1 进行中
	boolean strobeMode = false;// 模式0 进行中
	volatile boolean colorFlashRunning = false;// 模式2 进行中
	volatile Thread colorFlashThread;// 模式2 当前的线程
	final String SPSHOWTIPS = "scrrentips";// 是否展示tips
	boolean showTips;
	final String SCREEN_BRIGHTNESS_MODE = Settings.System.SCREEN_BRIGHTNESS_MODE;// 系统亮度

	// 按进度（每20一档）取对应的闪烁间隔
	static int getBlinkInterval(ScrrenLightActivity activity, int progress) {
		// Progress is bucketed in steps of 20 and clamped to 0..3: 10 gives index 0 (500), 45
		// gives 2 (167), and 100 gives 5, clamped to 3 (125); negative progress gives index 0.
		int index = Math.min(Math.max(progress / 20, 0), 3);
		return activity.DEFAULT_BLINK_INTERVALS[index];
	}
	
	/**
	 * A null or empty key makes this a no-op; every call shown passes SCREEN_SCREEN_LIGHT, so the
	 * reset always runs.
	 */
	private void resetState(String key) {
		if (key == null || TextUtils.isEmpty(key)) {
			return;
		}
		// Leaves modes 0 and 2 and returns to no mode. pressLightMode (mode 1) is not cleared here.
		strobeMode = false;
		colorFlashRunning = false;
		speedSeekBar.setVisibility(View.GONE);
		modeButton.setVisibility(View.VISIBLE);

		currentMode = -1;

		applyScreenColor();
		// Drops any pending StrobeRunnable so it cannot run after the reset.
		mHandler.removeCallbacks(strobeRunnable);
	}
	
	/**
	 * Passing true hides the option panels and the level bar. Passing false shows them, and also
	 * forces the mode button visible and the speed bar hidden.
	 */
	private void setControlsHidden(boolean hide){
		controlsIsHidden = hide;
		if(hide){
			classic.setVisibility(View.GONE);
			auto.setVisibility(View.GONE);
			screenColorLayout.setVisibility(View.GONE);
			adjustSeekBar.setVisibility(View.GONE);
		}else{
			classic.setVisibility(View.VISIBLE);
			auto.setVisibility(View.VISIBLE);
			screenColorLayout.setVisibility(View.VISIBLE);
			adjustSeekBar.setVisibility(View.VISIBLE);
			
			modeButton.setVisibility(View.VISIBLE);
			
			speedSeekBar.setVisibility(View.GONE);			
		}			
	}
	
	/**
	 * Paints the saved screenColor; modes that paint black call this to bring the chosen color
	 * back.
	 */
	final void applyScreenColor() {
		mContentLayout.setBackgroundColor(screenColor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display on while the light is in use.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		this.context = this;
		setContentView(R.layout.layout_main_page4);
		tipsLayout = (FrameLayout) findViewById(R.id.screen_tips);

		flashIcon1 = (ImageView) findViewById(R.id.flashIcon1);
		flashIcon2 = (ImageView) findViewById(R.id.flashIcon2);
		mContentLayout = (RelativeLayout) findViewById(R.id.main_content);
		modeImageView = (ImageView) findViewById(R.id.mode_icon);
		speedSeekBar = (VerticalSeekBar) findViewById(R.id.brightness_seekbar);
		adjustSeekBar = (VerticalSeekBar) findViewById(R.id.adjust_seekbar);
		
		modeButton = (ImageView) findViewById(R.id.screen_mode_button);
		classic = (LinearLayout) findViewById(R.id.classic);
		auto = (LinearLayout) findViewById(R.id.auto);
		screenColorLayout = (LinearLayout) findViewById(R.id.screen_color_panel);

        //调色
		screenColor = AppUtils.getIntPref(context, "scrren_color", Color.BLACK);		
		applyScreenColor();
		classic.setOnClickListener(this);
		auto.setOnClickListener(this);
		screenColorLayout.setOnClickListener(this);
		
		modeButton.setOnClickListener(this);
		tipsLayout.setOnClickListener(this);

		// Defaults to true, so the tips overlay appears the first time mode 1 is entered;
		// selectMode then stores false so it does not appear again.
		showTips = AppUtils.getBooleanPref(context, SPSHOWTIPS, true);

		brightnessHelper = new BrightnessHelper(this);
		mHandler = new Handler();
		applyScreenColor();
		
		strobeRunnable = new StrobeRunnable(this);

		setControlsHidden(true);
		speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this));
		
		//得到系统原来的亮度
		originalBrightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		// 记录系统亮度是否自动 修改亮度会使其变成关闭
		wasAutoBrightness = isAutoBrightnessOn();
		// The auto mode is recorded before it is switched off, so onDestroy can switch it back on;
		// if it cannot be switched off, onDestroy leaves it alone.
		if (wasAutoBrightness) {
			try {
	            Settings.System.putInt(getContentResolver(), SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	        } catch (Exception e) {
	            wasAutoBrightness = false;
	        }
		} 

		// 调节seekbar相关配置
		adjustSeekBar.setMax(100);
		adjustSeekBar
				.setOnSeekBarChangeListener(new LevelSeekBarListener(this));
		// The listener is attached before progress is set to the maximum of 100, so any change
		// notice goes to LevelSeekBarListener.
		adjustSeekBar.setProgress(100);
		// Starts in the no-mode state, with the speed bar hidden and the mode button shown.
		resetState(SCREEN_SCREEN_LIGHT);
		
		modeButton.setOnTouchListener(new ClickSoundTouchListener(this));
		soundPlayer = new SoundEffectHandler(context);
	}

	@Override
	protected void onDestroy() {
		// True only if auto brightness was on at create and switching it to manual succeeded, so
		// the setting is restored only in that case.
		if (wasAutoBrightness) {
			Settings.System.putInt(getContentResolver(), SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}
		resetState(SCREEN_SCREEN_LIGHT);
		// resetState does not clear mode 1, so it is cleared here. colorFlashRunning is volatile,
		// so the worker thread sees it become false.
		pressLightMode = false;
		colorFlashRunning = false;
		
		soundPlayer.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first leaves whichever mode is running and brings the controls back; it
		// closes the screen only when no mode is active.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (strobeMode) {			
				resetState(SCREEN_SCREEN_LIGHT);
				setControlsHidden(false);
			} else if (colorFlashRunning) {//模式2 进行中			
				strobeMode = false;
				colorFlashRunning = false;
				speedSeekBar.setVisibility(View.GONE);
				modeButton.setVisibility(View.VISIBLE);

				currentMode = -1;

				applyScreenColor();
				setControlsHidden(false);
			} else if (pressLightMode) {			
				// Clicking the mode-1 panel while currentMode is 1 takes the toggle-off branch of
				// selectMode.
				auto.performClick();
			} else {	
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Ends the activity whenever it leaves the foreground.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.screen_tips:
			v.setVisibility(View.GONE);
			break;
		case R.id.screen_mode_button:
			// Runs CloseRunnable 100 after the click instead of at once.
			mHandler.postDelayed(new CloseRunnable(this), 100);
			break;
		case R.id.classic:
			selectMode(0);
			break;
		
		case R.id.auto:			
			selectMode(1);
			break;

		case R.id.screen_color_panel:
			selectMode(2);
			break;

		default:
			break;
		}
	}

	/**
	 * Re-selecting mode 0 or 2 does nothing while it is already current, but selecting mode 1 a
	 * second time turns it off and shows the controls again.
	 */
	private void selectMode(int mode) {
		modeImageView.setBackgroundResource(R.drawable.img_mode_screen);		
		switch (mode) {
		case 0:
			pressLightMode = false;			
			if (currentMode != 0) {			
				strobeMode = true;				
				mHandler.removeCallbacks(strobeRunnable);		
				modeButton.setVisibility(View.GONE);			
				// True hides the panels. The speed bar is shown next because hiding does not
				// touch it.
				setControlsHidden(true);
				
				speedSeekBar.setVisibility(View.VISIBLE);
				// Even with zero delay, the strobe runs as a later message, after this method
				// returns.
				mHandler.postDelayed(strobeRunnable, 0);
				currentMode = 0;
			}
			break;
		case 1:
			if (currentMode != 1) {				
				if (showTips) {
					showTips = false;
					tipsLayout.setVisibility(View.VISIBLE);
					AppUtils.putBooleanPref(context, SPSHOWTIPS, false);
				}
				adjustSeekBar.setVisibility(View.GONE);
				// Mode 1 keeps the screen black until a finger goes down; see onTouchEvent.
				mContentLayout.setBackgroundColor(Color.BLACK);
				modeImageView.setBackgroundResource(R.drawable.img_mode_dimming);
				pressLightMode = true;
				currentMode = 1;				
			} else {
				currentMode = -1;
				pressLightMode = false;
				setControlsHidden(false);
				applyScreenColor();
			}
			break;
		case 2:
			pressLightMode = false;			
			if (currentMode != 2) {				
				colorFlashRunning = true;
				setControlsHidden(true);
				modeButton.setVisibility(View.GONE);
				currentMode = 2;
				// A new worker thread is started on each entry into mode 2; an older one stops
				// after its current step.
				startColorFlash();
			}
			break;				
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//这里设置相关声音
		soundEnabled = AppUtils.getBooleanPref(context, "sound", true);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action is compared without masking, so only the plain DOWN and UP codes are handled
		// here.
		final int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			touchStartY = event.getY(); // 屏幕被点击
			
			// In mode 1 the finger-down shows the color, hides every control and starts the sound
			// if sound is enabled.
			if (pressLightMode) {
				applyScreenColor();
				modeButton.setVisibility(View.GONE);	
				
				setControlsHidden(true);
				if (soundEnabled) {
					soundPlayer.setPlaying(true);
				}
			} else if (strobeMode) {
				// Any tap during the strobe stops it.
				resetState(SCREEN_SCREEN_LIGHT);
				
			} else if (colorFlashRunning) {//模式2 进行中
				colorFlashRunning = false;
				strobeMode = false;
				speedSeekBar.setVisibility(View.GONE);
				modeButton.setVisibility(View.VISIBLE);

				currentMode = -1;

				applyScreenColor();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger in mode 1 goes black again and brings back the mode panels and
			// the mode button, but not the level bar.
			if (pressLightMode) {
				if (soundEnabled) {
					soundPlayer.setPlaying(false);
				}
				mContentLayout.setBackgroundColor(Color.BLACK);
				classic.setVisibility(View.VISIBLE);
				auto.setVisibility(View.VISIBLE);
				screenColorLayout.setVisibility(View.VISIBLE);
				modeButton.setVisibility(View.VISIBLE);
			}

			// The DOWN that stopped a mode already cleared its flag, so the same tap's UP reaches
			// this branch. For example, entering mode 0 hid the controls, so the tap that stops it
			// flips controlsIsHidden from true to false and shows the panels.
			if (!strobeMode && !pressLightMode && !colorFlashRunning) {// 不在任何模式中
				setControlsHidden(!controlsIsHidden);			
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The new thread is stored in colorFlashThread before it starts; synchronized makes
	 * overlapping calls start their threads one at a time.
	 */
	private synchronized void startColorFlash() {
		(colorFlashThread = new Thread(new ColorFlashWorker(this))).start();
	}
	
	private boolean isAutoBrightnessOn() {
        ContentResolver resolver = getContentResolver();
        try {
            // Any value other than automatic, or a missing setting, counts as manual.
            return (Settings.System.getInt(resolver, SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
