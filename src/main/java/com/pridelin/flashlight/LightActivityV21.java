package com.pridelin.flashlight;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.umeng.analytics.MobclickAgent;
import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.ctrl.SoundEffectHandler;
import com.pridelin.flashlight.ctrl.VerticalSeekBar;
import com.pridelin.flashlight.widget.WidgetProvider;

import torch.TorchController;
import torch.TorchFactory;

/**
 * This class represents the light screen of the application which
 * allows the turning on of the flash and various settings.
 */
public class LightActivityV21 extends Activity implements OnClickListener {
	
	Context appContext;
	TorchController flashController;
	public Boolean lightOn = false;
	LinearLayout controlLayout;
	RelativeLayout rootLayout;
	FrameLayout tipLayout;
	ImageView strobeButton, blinkButton, steadyButton;
	ImageButton exitButton;
	VerticalSeekBar brightnessBar;
	SoundEffectHandler feedback;
	int brightness = 0;
	final String ledTag = "led_light";
	final int maxStep = 10;
	int mode = -1;
	volatile boolean flashing = false;
	// Counts the blink workers started; a worker whose number is no longer the last one stops.
	volatile int blinkRuns;
	boolean pressed = false;
	boolean showTip;
	boolean phase = true;
	boolean ready = true;
	boolean soundEnabled;
	Handler handler;
	FlashTask flashTask;
	FlashHandler flashHandler;
	AlarmManager alarmManager;
	static LightActivityV21 instance;
	
	final String logTag = LightActivityV21.class.getSimpleName();
	final String tipPrefKey = "light_teltip";
	
	public static String LIGHT_STATS_EXTRA = "EXTRA_LIGHTSTATS";
	public static boolean isRunning = false;
	
	// Off receiver
	OffReceiver offReceiver;
	
	// Delays for brightness ranges
	final int[] delays = new int[] {500, 250, 167, 125};
	
	/**
	 * Called when the activity is created; initialise all objects and bind views
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The result stays RESULT_CANCELED unless exitLight runs, which sets RESULT_OK.
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		isRunning = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		appContext = this;
		instance = this;
		
		//get the intent extras
		Intent intent = getIntent();
		if(intent != null) {
			// A true extra makes onResume switch the light on and is cleared by the first mode
			// change.
			wasPaused = intent.getBooleanExtra(LIGHT_STATS_EXTRA, false);
		}
		
		setContentView(R.layout.activity_start);
		feedback = new SoundEffectHandler(appContext);
		
		// Views must be bound before the torch is created, because bindViews also runs setUp,
		// which wires listeners and registers the off receiver.
		bindViews();
		// Obtain handle to camera
		flashController = TorchFactory.create(this);
		flashController.setUp();
		flashController.turnOn();
		// Shows the ongoing notification and stores SHARE_ISLIGHTOPEN as true.
		setLightOn(true);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed without exitLight: lets go of the receiver, the torch and the sounds.
		if (!finishing) {
			instance = null;
			unregisterReceiver(offReceiver);
			flashController.release();
			feedback.release();
		}
	}

	/**
	 * Assigns click listeners to appropriate UI components
	 */
	private void setUp() {
		// Show the instructions if they haven't been seen
		showTip = AppUtils.getBooleanPref(appContext, tipPrefKey, true);
		
		exitButton.setVisibility(View.VISIBLE);
		tipLayout.setOnClickListener(this);
		strobeButton.setOnClickListener(this);
		steadyButton.setOnClickListener(this);
		blinkButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		skipFlag = false;
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The handler, flashHandler and flashTask must exist before setupBrightnessBar, whose
		// listener posts flashTask on this handler.
		handler = new Handler();
		flashHandler = new FlashHandler();
		flashTask = new FlashTask();

		setupBrightnessBar();
		ready = true;
		
		// Stop any pending strobe callbacks
		cancelFlash(ledTag);
		
		// Play a click once when the exit button is first touched
		exitButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					if (soundEnabled) {
						// Clearing soundEnabled also silences the pulse sounds for the rest of
						// this session, until the preference is read again below.
						soundEnabled = false;
						feedback.playClick();
					}
				}
				return false;
			}
		});
		
		// Get current user pref for sound feedback
		soundEnabled = AppUtils.getBooleanPref(appContext, "sound", true);
		
		// Notify the widget so that we are turned on
		WidgetProvider.updateLedWidget(appContext, "action_led_on");
		
		// Off receiver
		offReceiver = new OffReceiver();
		IntentFilter offFilter = new IntentFilter();
		offFilter.addAction("action_led_off");
		ContextCompat.registerReceiver(this, offReceiver, offFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	/**
	 * Removes any ongoing flash callbacks or runnables
	 * 
	 * @param tag The tagged sequence to cancel
	 */
	private void cancelFlash(String tag) {
		// The tag is only checked for emptiness; any non-empty tag removes every pending
		// flashTask.
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		handler.removeCallbacks(flashTask);
	}
	
	class OffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			// exitLight ignores repeats, so this broadcast is harmless if exit has already begun.
			if (action.equals("action_led_off")) {
				exitLight();
			}
		}
	}
	
	/**
	 * Created on the UI thread in setUp, so the light changes and clicks it receives run on that
	 * thread, even when sent from the blink worker. arg1 codes: 1 turns the light on, 0 turns it
	 * off, 2 clicks the blink button.
	 */
	class FlashHandler extends Handler {
		
		public void triggerMode() {
			Message m = new Message();
			m.arg1 = 2;
			sendMessage(m);
		}
		
		public synchronized void sendFlash(boolean on) {
			Message m = new Message();
			m.arg1 = (on) ? 1 : 0;
			// Messages are posted only while flashing is true, so worker-thread pulses stop once
			// setMode or exitLight clears it.
			if (flashing) {
				sendMessage(m);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				setLight(true);
			} else if (msg.arg1 == 0) { 
				setLight(false);
			} else if (msg.arg1 == 2) {
				blinkButton.performClick();
			}
		}
	}
	
	/**
	 * Toggles the light and reposts itself, so the strobe runs until cancelFlash removes it.
	 * Removing before posting keeps at most one pending copy.
	 */
	class FlashTask implements Runnable {

		@Override
		public void run() {
			int delay = delayForLevel(brightness);
			phase = !phase;
			setLight(phase);
			handler.removeCallbacks(flashTask);
			handler.postDelayed(flashTask, delay);
		}
		
	}
	
	private int delayForLevel(int brightness) {
		int interval = 20;
		// Buckets of 20 are clamped to the table: 0-19 gives 500 ms, 20-39 250, 40-59 167, 60-100
		// 125 (for example, 100/20 = 5 is clamped to 3).
		int range = Math.max(0, brightness / interval);
		range = Math.min(range, delays.length - 1);
		return delays[range];
	}
	
	/**
	 * Updates the UI to reflect the current mode; handles clicks on
	 * mode buttons
	 * 
	 * @param newMode 0 for strobe, 1 for steady, 2 for blink, anything
	 * else turns the mode off
	 */
	private void setMode(int newMode) {
		strobeButton.setBackgroundResource(R.drawable.btmode1);
		blinkButton.setBackgroundResource(R.drawable.btmode2);
		steadyButton.setBackgroundResource(R.drawable.btmode3);

		brightnessBar.setVisibility(View.GONE);
		// Every mode change starts from a reset state: all buttons inactive, the bar hidden,
		// touch-to-light off, the strobe cancelled and blink stopped.
		pressed = false;
		cancelFlash(ledTag);
		flashing = false;
		switch (newMode) {
		case 1:
			if (mode != 1) {
				if (wasPaused) {
					wasPaused = false;
				}
				mode = 1;
				setLight(false);
				steadyButton.setBackgroundResource(R.drawable.btmode3_active);
				// In steady mode the light stays off and onTouchEvent lights it only while the
				// screen is held.
				pressed = true;
				// Show the tip view
				if (showTip) {
					tipLayout.setVisibility(View.VISIBLE);
					showTip = false;
					// The tip is persisted as seen under the same key that setUp reads, so it
					// shows only once.
					AppUtils.putBooleanPref(appContext, tipPrefKey, false);
				}
			} else {
				// Just steady mode button pressed again; turn mode off
				mode = -1;
				setLight(true);
			}
			break;
		case 2:
			if (mode != 2) {
				if (wasPaused) {
					wasPaused = false;
				}
				mode = 2;
				blinkButton.setBackgroundResource(R.drawable.btmode2_active);
				flashing = true;
				setLight(false);
				runBlinkSequence();
			} else {
				// Just blink mode button pressed again; turn mode off
				mode = -1;
				setLight(true);
			}
			break;
		case 0:
			if (mode != 0) {
				if (wasPaused) {
					wasPaused = false;
				}
				mode = 0;
				phase = true;
				strobeButton.setBackgroundResource(R.drawable.btmode1_active);
				brightnessBar.setVisibility(View.VISIBLE);
				// The strobe starts immediately; later delays come from the bar position.
				handler.removeCallbacks(flashTask);
				handler.postDelayed(flashTask, 0);
			} else {
				mode = -1;
				setLight(true);
			}
			break;
		case -1:
		default:
			// Mode off: hide the tip and leave the light on
			tipLayout.setVisibility(View.GONE);
			mode = -1;
			setLight(true);
			break;
		}
	}
	
    /**
     * Called when the activity is resumed; turn torch on if necessary
     */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Turn the light back on when returning from pause or if it was left on
		if (wasPaused || AppUtils.getBooleanPref(this, "SHARE_ISLIGHTOPEN", false)) {
			// Must run after onPause's setMode(-1), which also turns the light on.
			setLight(true);
		}
	}
	
	boolean wasPaused = false;
	
    /**
     * This method is called just before the activity turned off.
     */
	@Override
	protected void onPause() {
		// Set before setMode(-1) so that onResume turns the light back on.
		wasPaused = true;
		super.onPause();
		MobclickAgent.onPause(this);
		setMode(-1);
	}

    /**
     * Turn on or off the camera light.
     */
	private synchronized void setLight(boolean on){
		if(!flashController.isReleased()){
		    if (on) {
				flashController.turnOn();
		    } else {
		    	flashController.turnOff();
		    }
		}
	}
	
	/**
	 * Shows or cancels the ongoing notification.
	 */
	public static void showNotification(Context c, boolean show) {
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		if (show) {
			Notification n = buildNotification(c);
			n.icon = R.drawable.ic_stat_notify;
			n.tickerText = c.getString(R.string.app_running);
			// An ongoing notification that cannot be swiped away; the same id must be used for
			// notify and cancel.
			n.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			n.when = System.currentTimeMillis();
			nm.notify(1223533, n);
		} else {
			nm.cancel(1223533);
		}
	}
	
	/**
	 * Build notification; tapping it turns the light off
	 */
	static Notification buildNotification(Context c) {
		Intent turnOff = new Intent();
		turnOff.setAction("action_led_off");
		// Tapping broadcasts action_led_off, which OffReceiver handles while the activity is
		// registered.
		PendingIntent off = PendingIntent.getBroadcast(c, 0, turnOff, PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
		builder.setSmallIcon(R.drawable.ic_stat_notify)
				.setContentTitle(c.getString(R.string.app_running))
				.setContentIntent(off);
		return builder.build();
	}
	
	private synchronized void runBlinkSequence() {
		final int run = ++blinkRuns;
		// New thread to execute blink sequences
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Wait briefly before flashing
				try {
					Thread.sleep(300L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				for (int s = 0; flashing && run == blinkRuns; s++) {
					// s = 0-2 gives quick pulses (400 ms each), s = 3-5 long pulses (1000 ms) and
					// s = 6-8 quick pulses again. Including the 300 ms lead-in, the run lasts
					// about 5.7 s.
					int seq = (s / 3) % 2;
					if (seq == 1) {
						// long pulses
						if (soundEnabled) { feedback.setPlaying(true); }
						flashHandler.sendFlash(true);
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (soundEnabled) { feedback.setPlaying(false); }
						flashHandler.sendFlash(false);
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// quick pulses
						flashHandler.sendFlash(true);
						if (soundEnabled) { feedback.setPlaying(true); }
						try {
							Thread.sleep(200L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (soundEnabled) { feedback.setPlaying(false); }
						flashHandler.sendFlash(false);
						try {
							Thread.sleep(200L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					if (s >= 8 && run == blinkRuns) {
						// Clicking blink while mode is 2 turns blink off and leaves the light on. A
						// worker that a newer one has replaced clicks nothing.
						flashHandler.triggerMode();
						break;
					}
				}
				// On end of method set light on
				if (run == blinkRuns) {
					flashHandler.sendFlash(true);
				}
			}
		}).start();
	}
	
	boolean finishing = false;
	boolean skipFlag = false;
	boolean pendingFlag = false;
	/**
	 * Stops and releases the camera and then finishes the activity.
	 */
	public void exitLight() {
		// Guards against repeated calls from the exit button, the back key and the off broadcast.
		if (!finishing) {
			finishing = true;
			instance = null;
			// Clean up receiver
			unregisterReceiver(offReceiver);
			offReceiver = null;
			setResult(RESULT_OK);
			isRunning = false;
			flashing = false;
			cancelFlash(ledTag);
			setLight(false);
			if (flashController != null) {
				flashController.release();
			}
			feedback.release();
			setLightOn(false);

			Intent intent = new Intent();
			intent.setAction("action_led_off");
			appContext.sendBroadcast(intent);
			WidgetProvider.updateLedWidget(appContext, "action_led_off");
            
            AppUtils.putBooleanPref(appContext, "SHARE_ISLIGHTOPEN", false);
			finish();
		}
	}
	
	/**
	 * Records the light state, shows or cancels the notification and
	 * stores the state in the preferences
	 * 
	 * @param on Boolean which is true if the light turned on and false otherwise
	 */
	public void setLightOn(boolean on) {
		lightOn = on;
		showNotification(appContext, on);
		AppUtils.putBooleanPref(appContext, "SHARE_ISLIGHTOPEN", on);
	}

	/**
	 * Called when one of the views with clickable listeners is clicked
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.strobeButton:
			setMode(0);
			break;
		case R.id.blinkButton:
			setMode(2);
			break;
		case R.id.steadyButton:
			setMode(1);
			break;
		case R.id.exitButton:
			exitLight();
			break;
		case R.id.tipLayout:
			v.setVisibility(View.GONE);
			break;
		default:
		}
	}
	
	/**
	 * Configures the brightness bar listener; binds the progress to the UI
	 */
	private void setupBrightnessBar() {
		brightnessBar.setMax(100);
		
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int pos, boolean isUser) {
				brightness = pos;
				// The bar maximum is 100, so this keeps brightness within 0..100 for
				// delayForLevel.
				brightness = Math.min(Math.max(0, brightness), 100);
				handler.removeCallbacks(flashTask);
				// Restarts the strobe after 100 ms at the new rate.
				handler.postDelayed(flashTask, 100);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Start at the slowest strobe rate
		brightnessBar.setProgress(0);
	}
	
	private void bindViews() {
		controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		strobeButton = (ImageView) findViewById(R.id.strobeButton);
		blinkButton = (ImageView) findViewById(R.id.blinkButton);
		steadyButton = (ImageView) findViewById(R.id.steadyButton);
		brightnessBar = (VerticalSeekBar) findViewById(R.id.brightnessBar);
		exitButton = (ImageButton) findViewById(R.id.exitButton);
		tipLayout = (FrameLayout) findViewById(R.id.tipLayout);
		setUp();
	}
	
	/**
	 * Allows the user to quit the application using the back button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a mode is active, back clicks that mode's button, which turns the mode off;
			// back exits only when no mode is active.
			if (mode == 0) {
				strobeButton.performClick();
				return true;
			} else if (mode == 1) {
				steadyButton.performClick();
				return true;
			} else if (mode == 2) {
				blinkButton.performClick();
				return true;
			} else {
				exitLight();
				return true;
			}
		}
		return super.onKeyDown(keyCode, e);
	}
	
    @Override
	public boolean onTouchEvent(MotionEvent e) {
		// Handle on touch events for flash button if on steady mode
    	switch (e.getAction()) {
    	case MotionEvent.ACTION_DOWN:
			// pressed is true only in steady mode, where the light follows the finger.
			if (pressed) {
				if (soundEnabled) { feedback.setPlaying(true); }
				setLight(true);
			}
			break;
    	case MotionEvent.ACTION_UP:
			if (pressed) {
				if (soundEnabled) { feedback.setPlaying(false); }
				setLight(false);
			}
			break;
    	}
		return super.onTouchEvent(e);
	}
}
