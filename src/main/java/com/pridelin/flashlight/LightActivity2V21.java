/*
 * Turns the torch on through a TorchController, with no preview surface, and sends the screen to
 * the back at once. onCreate checks for a flash, creates the controller from TorchFactory, sets it
 * up and turns it on, then registers a receiver for action_led_off. Back and touches only move the
 * task back. closeAndFinish, reached from that broadcast or a failed check, turns the torch off,
 * releases the controller and clears the light state once. This screen sets and clears
 * LightActivity2.running too.
 */
package com.pridelin.flashlight;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.widget.WidgetProvider;

import torch.TorchController;
import torch.TorchFactory;

public class LightActivity2V21 extends Activity {

    boolean                    finishing  = false;

    static LightActivity2V21             instance;

    Activity                           activity;
    TorchController torchController;

    ActionOffReceiverV21                  offReceiver;
    Handler handler;

    /**
     * Synchronized and run once. The preference is stored before the try, and exceptions are
     * swallowed so finish is always reached.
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
                activity.sendBroadcast(notifyIntent);
                WidgetProvider.updateLedWidget(activity, "action_led_off");
                instance=null;
                LightActivity2.running = false;
                setTorch(false);
                if (torchController != null) {
                    torchController.release();
                    // Nulling the controller stops onDestroy from calling release a second time.
                    torchController=null;
                }
                setLightState(false);
                cleanup();
            } catch (Exception e) {
            }
            finish();
        }
    }


    void cleanup() {
    };

    /**
     * Shows or cancels the notification that LightActivity builds, and stores the state.
     */
    public void setLightState(boolean state) {
        LightActivity.showNotification(activity, state);
        AppUtils.putBooleanPref(activity, "SHARE_ISLIGHTOPEN", state);
        AppUtils.getBooleanPref(activity, "SHARE_ISLIGHTOPEN", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the task to the back instead of finishing, keeping the torch on.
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

    /**
     * Switches the light only while a controller exists and isReleased() is false.
     */
    private synchronized void setTorch(boolean lightOn) {
        if (torchController != null && !torchController.isReleased()) {
            if (lightOn) {
                torchController.turnOn();
            } else {
                torchController.turnOff();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        instance=this;
        LightActivity2.running = true;
        activity = this;
        handler=new Handler();
        try {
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
        if (finishing) {
            return;
        }
        // Reached only after the flash check passed; setUp runs before turnOn.
        torchController=TorchFactory.create(this);
        torchController.setUp();
        torchController.turnOn();
        // The torch stays on with the screen in the background until action_led_off arrives.
        moveTaskToBack(true);
        WidgetProvider.updateLedWidget(activity, "action_led_on");
        offReceiver = new ActionOffReceiverV21();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_led_off");
        ContextCompat.registerReceiver(this, offReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (torchController != null) {
            torchController.release();
        }
        // Destroyed without closeAndFinish: the receiver is still registered.
        if (!finishing) {
            instance=null;
            unregisterReceiver(offReceiver);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * Only action_led_off, from the notification tap or LightActivity's shutdown, closes the
     * screen.
     */
    class ActionOffReceiverV21 extends BroadcastReceiver {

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
