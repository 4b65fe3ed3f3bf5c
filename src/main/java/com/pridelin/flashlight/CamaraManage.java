/*
 * Holds the first back camera for torch use as a locally bound service. Callers bind, take the
 * instance from LocalBinder, call startPreview with a surface to open the camera and start a
 * preview, then call setTorch to switch the flash mode, and releaseCamera to give the camera back.
 * The camera field is the only shared state and is opened lazily. hasFlash is a static probe that
 * works without the service.
 */
package com.pridelin.flashlight;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera.Parameters;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Collection;

import flash.FlashState;

public class CamaraManage extends Service{
	android.hardware.Camera camera;
	private final IBinder binder = new LocalBinder();
	/**
	 * Lets clients in the same process reach this service instance directly after binding.
	 */
	public class LocalBinder extends Binder{
		CamaraManage getService(){
			return CamaraManage.this;
		}
	}
	/**
	 * Opens a camera briefly and reports true when it supports torch or on mode, releasing it
	 * before returning. If open returns null or neither mode is listed, the system feature list is
	 * scanned for FEATURE_CAMERA_FLASH.
	 */
	public static boolean 	hasFlash(final Context context) {
		boolean hasFlash = false;
		android.hardware.Camera detectCamera = android.hardware.Camera.open();
		if (detectCamera != null) {
			android.hardware.Camera.Parameters params = detectCamera.getParameters();
			String flashMode = findSupportedMode(params.getSupportedFlashModes(), android.hardware.Camera.Parameters.FLASH_MODE_TORCH, android.hardware.Camera.Parameters.FLASH_MODE_ON);
			if (!TextUtils.isEmpty(flashMode)) {
				hasFlash = true;
			}
			detectCamera.release();
			
			if (hasFlash) {
				return true;
			}
		}
		PackageManager pm = context.getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        for (FeatureInfo f : features) {
            if (!(f == null || TextUtils.isEmpty(f.name))) {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) return true;
            }
        }
        return hasFlash;
	}
	/**
	 * Prefers torch, then on, when switching on; if no candidate is supported, the parameters stay
	 * unchanged.
	 */
	private void applyFlashMode(Parameters params, boolean on) {
		String flashMode = on ? findSupportedMode(params.getSupportedFlashModes(),android.hardware.Camera.Parameters.FLASH_MODE_TORCH, android.hardware.Camera.Parameters.FLASH_MODE_ON)
				: findSupportedMode(params.getSupportedFlashModes(),android.hardware.Camera.Parameters.FLASH_MODE_OFF);
		if (!TextUtils.isEmpty(flashMode)) {
			params.setFlashMode(flashMode);

		}
	}
	/**
	 * Returns the first desired mode that the device lists, so argument order is preference order;
	 * returns null for a null or empty list. For example, supported [off, on] with desired (torch,
	 * on) gives on.
	 */
	private static String findSupportedMode(Collection<?> itemSupportedModes,String... desiredModes) {
		if (itemSupportedModes != null && itemSupportedModes.size() >0) {
			for (String desiredMode : desiredModes) {
				if (itemSupportedModes.contains(desiredMode)) {
					return desiredMode;
				}
			}
		}
		return null;
	}
	
	/**
	 * The parameters must be read, changed and written back for the mode to take effect; failures
	 * are only logged.
	 */
	private void applyFlashToCamera(android.hardware.Camera camera, boolean on) {
		try {
			Parameters params = camera.getParameters();
			if (params == null) {
				return;
			}
			applyFlashMode(params, on);
			camera.setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops the preview before releasing, and clears the field so the next startPreview opens the
	 * camera again.
	 */
	public void releaseCamera(){
		if(camera == null) return;
		camera.stopPreview();
		camera.release();
		camera = null;
	}
	/**
	 * Opens the camera only if none is held; if opening fails, it returns without starting a
	 * preview. A failing preview display is logged, and the preview still starts.
	 */
	public void startPreview(SurfaceHolder holder) throws IOException {
		if(camera == null){
			try {
				camera = android.hardware.Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (camera == null)
				return;
		}
		try{
			camera.setPreviewDisplay(holder);
		}catch(IOException e){
			e.printStackTrace();
		}
		camera.startPreview();
		camera.cancelAutoFocus();
	}
	public void setTorch(Context context,boolean on){
		if(on){
			// FlashState.state becomes 2 for on and 1 for off, even when no camera is open yet.
			FlashState.state = 2;
		}else{
			FlashState.state = 1;
		}
		if (camera != null) {
			applyFlashToCamera(camera,on);
		} 
	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * START_STICKY asks the system to recreate the service after it is killed.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {

		return START_STICKY;
	}
	
	
}
