/*
 * Base view for a fetched advertisement. Each constructor runs init, which starts a background
 * request built from the subclass's requestParams and hands the raw response to the subclass's
 * onLoadAd on the UI thread. Subclasses fill adInfo and ivAd, and a click hides the view and
 * downloads the advertised APK when adInfo holds one. Downloading needs the read-storage
 * permission; when it is missing, the view records that it is waiting and resumes through
 * onReadExternalStoragePermissionResult, called directly or from a broadcast received while
 * attached. Detaching cancels the request and unregisters that receiver.
 */
package com.brilazo.ad.view;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.brilazo.ad.R;
import com.brilazo.ad.mode.AdInfo;
import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.util.AdUtils;
import com.brilazo.ad.util.HttpUtil;
import com.brilazo.ad.util.PicassoProxy;
import com.brilazo.ad.util.RequestCode;
import com.brilazo.ad.utils.ReceiverUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AdView extends RelativeLayout {
    /**
     * Chosen by the subclass from a response or from cache and may stay null; onAdClick and
     * downApk check for null, but loadAdImage requires it to be set.
     */
    protected AdInfo adInfo;
    /**
     * Created by the subclass init after super.init returns, so it is still null while the request
     * is being started.
     */
    protected ImageView ivAd;
    /**
     * Kept so onDetachedFromWindow can cancel a request still in flight.
     */
    GetAdTask initTask;
    protected abstract Map<String, String>[] requestParams();
    protected abstract void onLoadAd(String result);

    public AdView(Context context) {
        super(context);
        init();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so a subclass override runs before that subclass's own field
     * initializers.
     */
    protected void init(){
        readyAd();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
    }
    protected void readyAd(){
        initTask = new GetAdTask();
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams());
    }

    /**
     * isInstance is false for null, so a click before any ad is chosen only hides the view.
     */
    protected void onAdClick(){
        setVisibility(GONE);
        if(ApkAdInfo.class.isInstance(adInfo)){
            downApk();
        }
    };

    /**
     * An empty image URL shows a short toast instead of loading; otherwise the image loads into
     * ivAd with the placeholder shown meanwhile.
     */
    protected void loadAdImage(){
        if(TextUtils.isEmpty(adInfo.getImgUrl())){
            Toast.makeText(getContext(), "图片链接为空", Toast.LENGTH_SHORT).show();
            return;
        }
        PicassoProxy.loadImage(getContext(), adInfo.getImgUrl(), R.drawable.ad_placeholder, ivAd);
    }

    /**
     * Set only when downApk had to ask for permission; the first result callback clears it, so one
     * grant triggers at most one retry.
     */
    protected boolean waitGrantedExternalStoragePermission = false;

    public void downApk(){
        // Permission is checked before adInfo, so a click with no ad can still prompt for it.
        if(!checkPermission()){
            waitGrantedExternalStoragePermission = true;
            return;
        }
        if(adInfo == null){
            return;
        }
        ApkAdInfo apkAdInfo = ((ApkAdInfo) adInfo);
        AdUtils.downLoad(getContext(), apkAdInfo);
    }

    /**
     * Below Android M the permission is granted at install, so this returns true. Otherwise it
     * starts the system prompt and returns false; the answer goes to the Activity, not this view,
     * so getContext must be an Activity and the result must be forwarded back.
     */
    private boolean checkPermission() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions((Activity) getContext(),
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    RequestCode.REQUEST_CODE_ASK_PERMISSIONS_READ_EXTERNAL_STORAGE
            );
            return false;
        } else {
            return true;
        }
    }

    /**
     * Ignored unless a download is pending. A grant retries downApk, which now passes the check; a
     * denial opens adInfo's URL through the web download instead, which needs adInfo to be set.
     */
    public void onReadExternalStoragePermissionResult(boolean result){
        if(waitGrantedExternalStoragePermission){
            waitGrantedExternalStoragePermission = false;
            if(result) {
                downApk();
            }else{
                AdUtils.useWebDownLoad(getContext(), adInfo.getUrl());;
            }
        }
    }


    protected PermissionGrantedReceive permissionGrantedReceive;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        permissionGrantedReceive = new PermissionGrantedReceive();
        IntentFilter permission_granted = new IntentFilter();
        permission_granted.addAction("com.brilazo.ad.apk.permission.granted");
        ReceiverUtils.registerNotExported(getContext(), permissionGrantedReceive, permission_granted);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cancel(true) may interrupt the request thread, and a cancelled AsyncTask skips
        // onPostExecute, so onLoadAd is not called after detach.
        if (initTask != null && !initTask.isCancelled()) {
            initTask.cancel(true);
        }
        // Nulling the field keeps a second detach from unregistering the same receiver again.
        if (permissionGrantedReceive != null) {
            getContext().unregisterReceiver(permissionGrantedReceive);
            permissionGrantedReceive = null;
        }
    }

    /**
     * Only reports a grant; a denial has to be passed to onReadExternalStoragePermissionResult
     * directly.
     */
    class PermissionGrantedReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;
            String action = intent.getAction();
            if("com.brilazo.ad.apk.permission.granted".equals(action)){
                onReadExternalStoragePermissionResult(true);
            }
        }
    }

    protected final int MSG_RELOAD_IMG = 400;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, normally
     * the UI thread, where loadAdImage has to run.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_RELOAD_IMG:
                    loadAdImage();
                    break;
            }
        }
    };

    /**
     * Retries the image only while a network connection is reported; each call queues exactly one
     * reload.
     */
    protected void onLoadAdImgFail(){
        if (AdUtils.isConnect(getContext())){
            mHandler.sendEmptyMessage(MSG_RELOAD_IMG);
        }
    }

    /**
     * Params are positional: index 0 must hold the request URL under "url", index 1 the request
     * parameters, and an optional index 2 must be a HashMap.
     */
    protected class GetAdTask extends AsyncTask<Map<String, String>, String, String> {

        @Override
        protected String doInBackground(Map<String, String>... maps) {

            String url = maps[0].get("url");
            // Without a URL the task yields null, which is still passed on to onLoadAd.
            if (TextUtils.isEmpty(url))
                return null;
            // With the two maps that the subclasses supply, the third argument is null.
            String response = HttpUtil.request(url, maps.length > 1 ? maps[1] : null, maps.length > 2 ? (HashMap<String, String>) maps[2] : null);
            if (response.contains("status") && response.contains("code") && response.contains("msg")) {
                return response;
            } else
                return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            onLoadAd(result);
        }
    }
}
