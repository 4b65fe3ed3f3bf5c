/*
 * Keeps the camera torch on from a screen that hides itself behind other apps. onCreate checks for
 * a flash and registers a receiver for action_led_off. Creating the preview surface binds
 * CamaraManage, and the connection starts the preview and torch, marks the light on, then moves
 * the task to the back 10 ms later. Back and touches only move the task back, so the light stays
 * on until action_led_off arrives or the camera fails. closeAndFinish then turns everything off
 * once.
 */
package com.pridelin.flashlight;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.widget.WidgetProvider;

import java.io.IOException;

public class LightActivity2 extends Activity implements SurfaceHolder.Callback {

    CamaraManage               camera;

    /**
     * finishing guards closeAndFinish and tells onDestroy that cleanup is done. surfaceReady
     * limits binding to one per surface.
     */
    boolean                    finishing  = false, serviceBound = false, surfaceReady = false;

    static LightActivity2             instance;

    Activity                           activity;

    SurfaceView                        surfaceView;

    ActionOffReceiver                  offReceiver;
    Handler handler;

    /**
     * Synchronized and run once. The preference is cleared before the try so it is stored even if
     * a later step throws. Exceptions are swallowed so finish is always reached.
     */
    public synchronized void closeAndFinish(){
        if(!finishing){
            instance=null;
            // 创建时可能在注册接收器之前就已关闭
            if (offReceiver != null) {
                unregisterReceiver(offReceiver);
            }
            finishing = true;
            AppUtils.putBooleanPref(activity, "SHARE_ISLIGHTOPEN", false);
            try {
                Intent notifyIntent = new Intent();
                notifyIntent.setAction("action_led_off");
                // LightActivity, when running, shuts down on this action. This screen's own
                // receiver is already unregistered.
                activity.sendBroadcast(notifyIntent);
                WidgetProvider.updateLedWidget(activity, "action_led_off");
                instance=null;
                running = false;
                setTorch(false);
                if (camera != null) {
                    camera.releaseCamera();
                }
                setLightState(false);
                unbindCamera();
            } catch (Exception e) {
            }
            finish();
        }
    }

    public static boolean running;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            CamaraManage.LocalBinder localBinder = (CamaraManage.LocalBinder)binder;
            camera = localBinder.getService();
            if (camera != null) {
                startCamera();
            }
            // startCamera may have closed the screen; the light stays off then.
            if (finishing) {
                return;
            }
            setLightState(true);
            // Posted on the main thread; the torch stays on with no screen in front.
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    moveTaskToBack(true);
                }
            }, 10);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Releases the camera when the connection is lost, then drops the reference.
            if(camera !=null){
                camera.releaseCamera();
            }
            camera = null;
        }
    };

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only sets the flag; binding happens in surfaceCreated.
        if (!surfaceReady) {
            surfaceReady = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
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
     * The first call binds the service. With a camera already held, it restarts the preview and
     * torch directly.
     */
    void bindCamera() {
        if (camera == null) {
            Intent cameraIntent = new Intent(activity, CamaraManage.class);
            bindService(cameraIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            startCamera();
        }
        serviceBound = true;
    }

    void unbindCamera() {
        // The cleared flag makes a second call do nothing.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Any runtime or IO failure while starting the preview or torch closes the screen.
     */
    void startCamera() {
        try {
            if (camera != null) {
                camera.startPreview(surfaceView.getHolder());
                camera.setTorch(activity, true);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            closeAndFinish();
        } catch (IOException ie) {
            ie.printStackTrace();
            closeAndFinish();
        }
    }

    public void setLightState(boolean state) {
        LightActivity.showNotification(activity, state);
        AppUtils.putBooleanPref(activity, "SHARE_ISLIGHTOPEN", state);
        AppUtils.getBooleanPref(activity, "SHARE_ISLIGHTOPEN", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                moveTaskToBack(true);
                break;
        }
        return super.onTouchEvent(event);
    }

    private synchronized void setTorch(boolean lightOn) {
        if (camera != null) {
            camera.setTorch(activity, lightOn);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        instance=this;
        running = true;
        activity = this;
        handler=new Handler();
        surfaceView = (SurfaceView)findViewById(R.id.main_light_preview);
        SurfaceHolder holder = surfaceView.getHolder();
        // Registering here leads to surfaceCreated, which binds the camera service.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        try {
            // With no flash, or any error during the check, a toast is shown and the screen closes
            // at once.
            if (!CamaraManage.hasFlash(activity)) {
                Toast.makeText(activity, getResources().getString(R.string.NoCameraFlashError), Toast.LENGTH_SHORT).show();
                closeAndFinish();
            }
        } catch (RuntimeException re) {
            Toast.makeText(activity, getString(R.string.ExceptionCameraFlashError), Toast.LENGTH_SHORT).show();
            closeAndFinish();
        }catch (Exception e) {
            Toast.makeText(activity, getString(R.string.ExceptionCameraFlashError), Toast.LENGTH_SHORT).show();
            closeAndFinish();
        }
        // Once closed, the widget update and receiver setup are skipped.
        if (finishing) {
            return;
        }
        WidgetProvider.updateLedWidget(activity, "action_led_on");
        offReceiver = new ActionOffReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_led_off");
        ContextCompat.registerReceiver(this, offReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without closeAndFinish: lets go of the receiver, the camera and the service.
        if (!finishing) {
            instance=null;
            unregisterReceiver(offReceiver);
            if (camera != null) {
                camera.releaseCamera();
            }
            unbindCamera();
        }
    }
    
    @Override
    protected void onPause() {
        // Removes the surface callback only when no surface is up.
        if (!surfaceReady) {
            SurfaceView preview = (SurfaceView) findViewById(R.id.main_light_preview);
            preview.getHolder().removeCallback(this);
        }
        super.onPause();
    }
    
    class ActionOffReceiver extends BroadcastReceiver {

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
                closeAndFinish();
            }
        }
    }
}
