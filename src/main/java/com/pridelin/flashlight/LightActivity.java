/*
 * Runs a flashlight screen that keeps the camera torch on and offers three patterns through its
 * buttons. The torch is reached through a bound CamaraManage service: once the preview surface
 * exists, surfaceCreated binds it, and the connection starts the torch and records the light as on
 * in a notification and a preference. setMode switches among four modes: steady light (-1), a
 * timer-driven blink whose speed follows the seek bar (0), a hold-to-light mode driven by touch
 * events (1), and a nine-flash pattern. In mode 2 a worker thread runs the pattern and reaches the
 * torch only through BlinkHandler messages. shutdown is reached from the close button, from back
 * with no mode active, or from the action_led_off broadcast, and undoes all of this once.
 */
package com.pridelin.flashlight;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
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

import java.io.IOException;

/**
 * 闪光灯界面 带高中低档
 */
public class LightActivity extends Activity implements View.OnClickListener,
                                                       SurfaceHolder.Callback {

  /**
   * brightness is the seek bar value, kept in 0..100, and sets the blink speed. mode is the active
   * pattern; -1 means none, with the torch steady on.
   */
  int                       brightness          = 0, mode = -1;
  /**
   * finishing makes shutdown run only once and tells onPause and onDestroy that cleanup is done.
   * surfaceReady limits binding to one per surface. The pattern worker and BlinkHandler read
   * patternRunning, and torch messages are dropped once it is false.
   */
  boolean                   blinkOn = true, touchHeld, paused, patternRunning, soundEnabled, finishing, initialized = true, serviceBound, surfaceReady = false;
  /** Counts the pattern workers started; a worker whose number is no longer the last one stops. */
  volatile int              patternRuns;
  Context                   context;
  ImageView                 lowButton, mediumButton, highButton;
  ImageButton               closeButton;
  LinearLayout              linearLayout;
  RelativeLayout            relativeLayout;
  Handler                   uiHandler;
  BlinkHandler              flashHandler;
  FlashTicker               flashTicker;
  VerticalSeekBar           brightnessBar;
  FrameLayout               tipLayout;
  AlarmManager              alarmManager;
  /**
   * Null until the service connects and again after it disconnects; setTorch and startCamera do
   * nothing while it is null.
   */
  CamaraManage              camera;
  SurfaceView               surfaceView;
  SoundEffectHandler        soundPlayer;
  LedOffReceiver            offReceiver;

  public Boolean            lightOn             = false;

  /**
   * Set in onCreate and cleared by shutdown and onDestroy.
   */
  static LightActivity      instance;
  public static boolean     running;

  final String              logTag              = "LightActivity";
  public static String      extraLightStats     = "EXTRA_LIGHTSTATS";
  final String              tipKey              = "light_teltip", ledKey = "led_light";
  /**
   * Half-periods in ms of the mode 0 blink, slowest first; delayForProgress maps the seek bar
   * level onto them.
   */
  final int                 blinkDelays[]       = new int[] { 500, 250,
                                                              167, 125 },
      stepCount = 10;
  boolean                   showTip;

  /**
   * On connect it keeps the service, starts the preview and torch, and marks the light on. The
   * light state is set even when getService returned null.
   */
  private ServiceConnection serviceConnection   = new ServiceConnection() {
                                                  // 建立连接的时候调用
                                                  @Override
                                                  public void onServiceConnected(
                                                      ComponentName componentName,
                                                      IBinder binder) {
                                                    CamaraManage.LocalBinder localBinder = (CamaraManage.LocalBinder) binder;
                                                    camera = localBinder
                                                        .getService();
                                                    if (camera != null) {
                                                      enableTorch();
                                                    }
                                                    setLightState(true);
                                                  }

                                                  // 连接中断的时候调用
                                                  @Override
                                                  public void onServiceDisconnected(
                                                      ComponentName componentName) {
                                                    camera = null;
                                                  }
                                                };

  /**
   * Tapping the notification broadcasts action_led_off, which LedOffReceiver turns into shutdown.
   * FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
   */
  static Notification buildNotification(Context context) {
    Intent notifyIntent = new Intent();
    notifyIntent.setAction("action_led_off");
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
        notifyIntent, PendingIntent.FLAG_IMMUTABLE);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(
        context);
    builder.setSmallIcon(R.drawable.ic_stat_notify_flashlight)
        .setContentTitle(context.getString(R.string.action_turn_off_flashlight))
        .setContentIntent(pendingIntent);
    return builder.build();
  }

  /** 绑定所有的控件 */
  private void bindViews() {
    linearLayout = (LinearLayout) findViewById(R.id.ll_light);
    relativeLayout = (RelativeLayout) findViewById(R.id.layout_guide);
    lowButton = (ImageView) findViewById(R.id.light_low);
    highButton = (ImageView) findViewById(R.id.light_high);
    mediumButton = (ImageView) findViewById(R.id.light_medium);
    brightnessBar = (VerticalSeekBar) findViewById(R.id.bright_SeekBar);
    closeButton = (ImageButton) findViewById(R.id.light_close);
    tipLayout = (FrameLayout) findViewById(R.id.l_tip);
    // Must follow the lookups above, because it attaches listeners to these views.
    initControls();
  }

  /**
   * The index is level / 20, clamped to 0..3. Example: 45 gives index 2 and 167 ms. 100 gives 5,
   * clamped to 3, so 125 ms. 0 gives 500 ms.
   */
  private int delayForProgress(int level) {
    int delayIndex = Math.min(Math.max(level / 20, 0), blinkDelays.length - 1);
    return blinkDelays[delayIndex];
  }

  /**
   * 设置滑动条
   */
  private void setupSeekBar() {
    brightnessBar.setMax(100);
    brightnessBar
        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onProgressChanged(SeekBar seekBar, int progress,
              boolean fromUser) {
            brightness = progress;
            brightness = Math.min(Math.max(0, progress), 100);
            // Each move cancels the pending tick and restarts the blink 100 ms later at the new
            // speed, so a drag never leaves more than one tick queued.
            uiHandler.removeCallbacks(flashTicker);
            uiHandler.postDelayed(flashTicker, 100);
          }
        });
    brightnessBar.setProgress(0);
  }

  /**
   * 初始化控件
   */
  private void initControls() {
    // 添加提示效果
    showTip = AppUtils.getBooleanPref(context, tipKey, true);
    closeButton.setVisibility(View.VISIBLE);
    tipLayout.setOnClickListener(this);
    lowButton.setOnClickListener(this);
    mediumButton.setOnClickListener(this);
    highButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    // Starts false so that the first surfaceCreated binds the camera service.
    surfaceReady = false;
    alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    // Created here on the main thread, so FlashTicker and BlinkHandler messages run there. It must
    // exist before stopTicker below and before the seek bar listener fires.
    uiHandler = new Handler();
    flashHandler = new BlinkHandler();
    flashTicker = new FlashTicker();
    setupSeekBar();
    initialized = true;
    stopTicker(ledKey);
    closeButton.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent e) {
        // soundEnabled is cleared so the click sound plays only once.
        // Returning false lets the click listener still run shutdown.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
          if (soundEnabled) {
            soundEnabled = false;
            soundPlayer.playClick();
          }
        }
        return false;
      }
    });
    // Defaults to true when the "sound" preference was never saved; the touch listener above reads
    // it only at touch time.
    soundEnabled = AppUtils.getBooleanPref(context, "sound", true);
    WidgetProvider.updateLedWidget(context, "action_led_on");
    // Registered as not exported, so other apps' broadcasts do not reach it. Both shutdown and
    // onDestroy unregister it.
    offReceiver = new LedOffReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_led_off");
    ContextCompat.registerReceiver(this, offReceiver,
        intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  /**
   * Starts LightActivityV21 for a result with request code 10345. launchWithStats does the same
   * and also passes under extraLightStats whether the light is already open.
   */
  public static void launch(Activity activity) {
    Intent intentLight = new Intent();
    intentLight.setClass(activity, LightActivityV21.class);
    activity.startActivityForResult(intentLight, 10345);
  }

  public static void launchWithStats(Activity activity, boolean lightIsOpen) {
    Intent intentLight = new Intent();
    intentLight.setClass(activity, LightActivityV21.class);
    intentLight.putExtra(extraLightStats, lightIsOpen);
    activity.startActivityForResult(intentLight, 10345);
  }

  /**
   * Synchronized, and a no-op until the service has connected, so early taps leave the torch
   * untouched.
   */
  synchronized private void setTorch(boolean lightOn) {
    if (camera != null) {
      camera.setTorch(context, lightOn);
    }
  }

  /**
   * Both branches use the same id, so cancel removes the notification that notify posted.
   * FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep it from being swiped away while the light is on.
   */
  public static void showNotification(Context context, boolean show) {
    String ns = Context.NOTIFICATION_SERVICE;
    NotificationManager mNotificationManager = (NotificationManager) context
        .getSystemService(ns);
    if (show) {
      Notification notification = buildNotification(context);
      notification.icon = R.drawable.ic_stat_notify_flashlight;
      notification.tickerText = context
          .getString(R.string.action_turn_off_flashlight);
      notification.flags |= Notification.FLAG_NO_CLEAR
          | Notification.FLAG_ONGOING_EVENT;
      notification.when = System.currentTimeMillis();
      mNotificationManager.notify(1223533, notification);
    } else {
      mNotificationManager.cancel(1223533);
    }
  }

  /**
   * Runs the pattern worker's requests on the main thread. An arg1 of 1 turns the torch on, 0
   * turns it off, and 2 clicks the high button.
   */
  class BlinkHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.arg1 == 1) {
        setTorch(true);
      } else if (msg.arg1 == 0) {
        setTorch(false);
      } else if (msg.arg1 == 2) {
        highButton.performClick();
      }
    }

    /**
     * Drops the message once patternRunning is false, so a worker still sleeping cannot switch the
     * torch after its pattern was left.
     */
    public synchronized void sendTorchMessage(boolean on) {
      Message msg = new Message();
      msg.arg1 = on ? 1 : 0;
      if (patternRunning) {
        this.sendMessage(msg);
      }
    }

    /**
     * The click runs setMode(2) on the main thread, the same path as a user tap on the high
     * button.
     */
    public void sendClickMessage() {
      Message msg = new Message();
      msg.arg1 = 2;
      this.sendMessage(msg);
    }
  }

  /**
   * Each run flips blinkOn, sets the torch to it and reschedules itself after the current
   * half-period. One on-off cycle therefore lasts two delays, e.g. 2 × 500 ms at level 0. Removing
   * callbacks first keeps only one tick queued.
   */
  class FlashTicker implements Runnable {

    @Override
    public void run() {
      int delay = delayForProgress(brightness);
      setTorch(blinkOn = !blinkOn);
      uiHandler.removeCallbacks(flashTicker);
      uiHandler.postDelayed(flashTicker, delay);
    }
  }

  /**
   * Clears every mode's images and timers first, then applies newMode. Choosing the active mode
   * again returns to -1 with the torch steady on.
   */
  private void setMode(int newMode) {
    lowButton.setBackgroundResource(R.drawable.light_low_before);
    highButton.setBackgroundResource(R.drawable.light_high_before);
    mediumButton.setBackgroundResource(R.drawable.light_medium_before);
    brightnessBar.setVisibility(View.GONE);
    // Clearing touchHeld, the ticker and patternRunning here ends whichever mode was active before
    // a new one starts. A running pattern worker sees patternRunning false and leaves its loop.
    touchHeld = false;
    stopTicker(ledKey);
    patternRunning = false;
    switch (newMode) {
      case 0 :// low
        if (mode == newMode) {
          mode = -1;
          resetMode();
          setTorch(true);
        } else {
          // paused is set by onPause or by a launch with the light already open. In that case the
          // camera is released and reopened before a pattern starts, once the service has connected.
          if (paused && camera != null) {
            paused = false;
            camera.releaseCamera();
            enableTorch();
          }
          mode = newMode;
          // Starting with blinkOn true makes the first tick turn the torch off.
          blinkOn = true;
          lowButton.setBackgroundResource(R.drawable.light_low_after);
          brightnessBar.setVisibility(View.VISIBLE);
          // A zero delay starts the blink at once.
          uiHandler.removeCallbacks(flashTicker);
          uiHandler.postDelayed(flashTicker, 0);
        }
        break;
      case 1 :// medium
        if (mode == newMode) {
          mode = -1;
          resetMode();
          setTorch(true);
        } else {
          if (paused && camera != null) {
            paused = false;
            camera.releaseCamera();
            enableTorch();
          }
          mode = newMode;
          // The torch stays off until a touch; because touchHeld is true, onTouchEvent lights it
          // while a finger is down.
          setTorch(false);
          mediumButton.setBackgroundResource(R.drawable.light_medium_after);
          touchHeld = true;
          // The tip shows only the first time mode 1 is chosen. The stored false keeps it hidden
          // in later sessions.
          if (showTip) {
            tipLayout.setVisibility(View.VISIBLE);
            showTip = false;
            AppUtils.putBooleanPref(context, tipKey, false);
          }
        }
        break;
      case 2 :// high
        if (mode == newMode) {
          mode = -1;
          resetMode();
          setTorch(true);
        } else {
          if (paused && camera != null) {
            paused = false;
            camera.releaseCamera();
            enableTorch();
          }
          mode = newMode;
          highButton.setBackgroundResource(R.drawable.light_high_after);
          // Set before the worker starts, since the worker loops only while it is true.
          patternRunning = true;
          setTorch(false);
          runBlinkPattern();
        }
        break;
      default :
        // Reached through setMode(-1), as from onPause. It hides the tip and leaves the torch
        // steady on.
        tipLayout.setVisibility(View.GONE);
        mode = -1;
        resetMode();
        setTorch(true);
        break;
    }
  }

  private void resetMode() {
  }

  /**
   * 提交执行线程
   */
  private synchronized void runBlinkPattern() {
    // Each start takes a new number, so an older worker leaves its loop at its next check.
    final int run = ++patternRuns;
    new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          // Waits 300 ms before the first flash, after setMode has turned the torch off.
          Thread.sleep(300);
        } catch (InterruptedException e1) {
          e1.printStackTrace();
        }
        // 一组为三快、三慢、三快
        int state = 0;
        while (patternRunning && run == patternRuns) {
          // state / 3 picks the phase: states 0..2 are fast, 3..5 slow, 6..8 fast. A fast flash is
          // 200 ms on and 200 ms off, a slow one 500 ms each. One pattern therefore lasts 3×400 +
          // 3×1000 + 3×400 = 5400 ms after the first wait.
          switch (state / 3) {
            case 0 :
            case 2 :
              // 快
              flashHandler.sendTorchMessage(true);
              if (soundEnabled) {
                soundPlayer.setPlaying(true);
              }
              try {
                Thread.sleep(200);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              if (soundEnabled) {
                soundPlayer.setPlaying(false);
              }
              flashHandler.sendTorchMessage(false);
              try {
                Thread.sleep(200);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              break;
            case 1 :
              // 慢
              if (soundEnabled) {
                soundPlayer.setPlaying(true);
              }
              flashHandler.sendTorchMessage(true);
              try {
                Thread.sleep(500);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              if (soundEnabled) {
                soundPlayer.setPlaying(false);
              }
              flashHandler.sendTorchMessage(false);
              try {
                Thread.sleep(500);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              break;
          }
          // After the ninth flash the worker clicks high through the handler, which turns high
          // mode off. A worker that a newer one has replaced clicks nothing.
          if (++state > 8 && run == patternRuns) {
            flashHandler.sendClickMessage();
            break;
          }
        }
        // Only the newest worker asks for the torch at its end, and sendTorchMessage still drops
        // the request once patternRunning is false.
        if (run == patternRuns) {
          flashHandler.sendTorchMessage(true);
        }
      }
    }).start();
  }

  /**
   * Guarded by finishing, so it runs once whether reached from the close button, back with no mode
   * active, or LedOffReceiver.
   */
  public void shutdown() {
    if (!finishing) {
      finishing = true;
      instance = null;
      // Unregistered before the action_led_off broadcast below is sent, so that broadcast does not
      // come back into this screen's receiver.
      unregisterReceiver(offReceiver);
      offReceiver = null;
      setResult(RESULT_OK);
      running = false;
      // Stops the pattern worker and the blink ticker before the torch goes off, so neither
      // switches it back on.
      patternRunning = false;
      stopTicker(ledKey);
      setTorch(false);
      if (camera != null) {
        camera.releaseCamera();
      }
      soundPlayer.release();
      setLightState(false);
      unbindCamera();
      // LightActivity2 and LightActivity2V21, when running, close on this action.
      Intent notifyIntent = new Intent();
      notifyIntent.setAction("action_led_off");
      context.sendBroadcast(notifyIntent);
      WidgetProvider.updateLedWidget(context, "action_led_off");
      AppUtils.putBooleanPref(context, "SHARE_ISLIGHTOPEN",
          false);
      finish();
    }
  }

  /**
   * The first call binds the service, and the connection callback then enables the torch. With a
   * camera already connected, it enables the torch directly. serviceBound is set in both cases so
   * that unbindCamera knows to unbind.
   */
  void bindCamera() {
    if (camera == null) {
      Intent cameraIntent = new Intent(context, CamaraManage.class);
      bindService(cameraIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    } else {
      enableTorch();
    }
    serviceBound = true;
  }

  /**
   * Exceptions from unbindService are ignored so that shutdown and onDestroy go on. The cleared
   * flag makes a second call do nothing.
   */
  void unbindCamera() {
    if (serviceBound) {
      try {
        unbindService(serviceConnection);
      } catch (Exception e) {
      }
      serviceBound = false;
    }
  }

  void enableTorch() {
    startCamera(true);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.light_low :
        setMode(0);
        break;
      case R.id.light_medium :
        setMode(1);
        break;
      case R.id.light_high :
        setMode(2);
        break;
      case R.id.light_close :
        shutdown();
        break;
      case R.id.l_tip :
        v.setVisibility(View.GONE);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The result defaults to canceled, and only shutdown sets RESULT_OK.
    setResult(RESULT_CANCELED);
    running = true;
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().setFormat(PixelFormat.RGBA_8888);
    context = this;
    instance = this;
    Intent data = getIntent();
    if (data != null) {
      // When the launcher reports an open light, the first mode choice releases and reopens the
      // camera, as after onPause.
      paused = data.getBooleanExtra(extraLightStats, false);
    }
    setContentView(R.layout.main_lignt);
    soundPlayer = new SoundEffectHandler(context);
    // The sound player is created before bindViews, whose listeners call it.
    bindViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Destroyed without shutdown: lets go of the receiver, the camera, the sounds and the service.
    if (!finishing) {
      instance = null;
      unregisterReceiver(offReceiver);
      if (camera != null) {
        camera.releaseCamera();
      }
      soundPlayer.release();
      unbindCamera();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first leaves the active mode by clicking its button, which toggles it off. Only back
    // with no mode active closes the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (mode == 0) {
        lowButton.performClick();
        return true;
      } else if (mode == 1) {
        mediumButton.performClick();
        return true;
      } else if (mode == 2) {
        highButton.performClick();
        return true;
      }
      shutdown();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    // Makes the next mode choice release and reopen the camera.
    paused = true;
    // Removes the surface callback only when no surface is up; onResume adds it back under the
    // same condition.
    if (!surfaceReady) {
      SurfaceView preview = (SurfaceView) findViewById(R.id.main_light_preview);
      preview.getHolder().removeCallback(this);
    }
    super.onPause();
    MobclickAgent.onPause(this);
    // Leaves any pattern and keeps the torch steadily on while in the background, unless the
    // screen was shut down.
    if (!finishing) {
      setMode(-1);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    // startCamera reads this field, so the preview holder is known before surfaceCreated binds the
    // service.
    surfaceView = (SurfaceView) findViewById(R.id.main_light_preview);
    SurfaceHolder holder = surfaceView.getHolder();
    if (!surfaceReady) {
      holder.addCallback(this);
      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only in mode 1, where touchHeld is true, do the torch and sound follow the finger: on at
    // ACTION_DOWN, off at ACTION_UP.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN :
        if (touchHeld) {
          if (soundEnabled) {
            soundPlayer.setPlaying(true);
          }
          setTorch(true);
        }
        break;
      case MotionEvent.ACTION_UP :
        if (touchHeld) {
          if (soundEnabled) {
            soundPlayer.setPlaying(false);
          }
          setTorch(false);
        }
        break;
    }
    return super.onTouchEvent(event);
  }

  /**
   * Starts the preview on surfaceView's holder and, if asked, turns the torch on. Runtime and IO
   * errors are printed, and the screen stays open.
   */
  void startCamera(boolean lightOn) {
    try {
      if (camera != null) {
        camera.startPreview(surfaceView.getHolder());
        if (lightOn) {
          camera.setTorch(context, true);
        }
      }
    } catch (RuntimeException ex) {
      ex.printStackTrace();
    } catch (IOException ie) {
      ie.printStackTrace();
    }
  }

  /**
   * Keeps lightOn, the notification and the SHARE_ISLIGHTOPEN preference in step.
   */
  public void setLightState(boolean state) {
    lightOn = state;
    showNotification(context, state);
    AppUtils.putBooleanPref(context, "SHARE_ISLIGHTOPEN", state);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Binds at most once per surface. surfaceDestroyed clears the flag, so a new surface calls
    // bindCamera again, which then only re-enables the torch.
    if (!surfaceReady) {
      bindCamera();
      surfaceReady = true;
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceReady = false;
  }

  /**
   * Returns early only for an empty tag; any other tag removes the pending FlashTicker.
   */
  private void stopTicker(String tag) {
    if (TextUtils.isEmpty(tag)) {
      return;
    }
    uiHandler.removeCallbacks(flashTicker);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
      int height) {
  }

  /**
   * Null intents and empty actions are ignored; only action_led_off, as sent by the notification
   * tap, shuts the screen.
   */
  class LedOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }
      String action = intent.getAction();
      if (TextUtils.isEmpty(action)) {
        return;
      }
      if (action.equals("action_led_off")) {
        shutdown();
      }
    }
  }
}
