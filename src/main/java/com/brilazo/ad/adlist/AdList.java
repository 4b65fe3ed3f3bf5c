/*
 * Pages through a remote list of app ads and keeps the rows in step with download and install
 * broadcasts. init gives the RecyclerView a linear layout and an ApkAdapter, and asks for the next
 * page whenever the last adapter position attaches while isNomore is false. loadData sends the
 * package name and page mCurrPage+1 through GetAdTask on the thread-pool executor, with isLoading
 * blocking overlapping requests. GetAdTask's onPostExecute stores the page, appends rows to the
 * adapter, clears isLoading and reports to OnAdListLoad. Each attach to a window registers
 * AdApkDownReceiver for five actions and calls loadData, and a detach unregisters the receiver.
 */
package com.brilazo.ad.adlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.util.AdUtils;
import com.brilazo.ad.util.HttpUtil;
import com.brilazo.ad.utils.ReceiverUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdList extends RecyclerView {
    ApkAdapter mAdapter;
    protected OnAdListLoad onAdListLoad;
    protected AdApkDownReceiver mReceiver;
    /**
     * Last page number the server reported; it stays 0 until a load succeeds, so the first request
     * asks for page 1.
     */
    protected int mCurrPage=0;
    /**
     * Set from AdListResult.isLastPage after each successful load; it stops only the scroll
     * trigger, not retryLoad.
     */
    protected boolean isNomore =false;
    /**
     * Set in loadData and cleared in onPostExecute whether the load worked or failed, so at most
     * one request runs at a time.
     */
    protected boolean isLoading =false;

    public AdList(@NonNull Context context) {
        super(context);
        init();
    }

    public AdList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OnAdListLoad getOnAdListLoad() {
        return onAdListLoad;
    }

    protected void init(){

        setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter=(new ApkAdapter(getContext(),this));
        setAdapter(mAdapter);

        // Load the next page once the last item becomes visible
        this.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                int pos=getChildAdapterPosition(view);
                // True when the row at the last adapter position has just appeared; repeated
                // triggers during a load are dropped by the isLoading guard in loadData.
                if(pos==(mAdapter.getItemCount()-1)&&!isNomore){
                    loadMoreData();
                    return;
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });
    }
    protected void loadData(){

        if(isLoading){
            return;
        }
        isLoading=true;

        Map<String, String> data = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        data.put("url", "https://ads.example/api/app/list");

        params.put("packname", AdUtils.getPackgetName(getContext()));
        // Asks for the page after the last one loaded: once page 2 has arrived, mCurrPage is 2 and
        // "3" is sent.
        params.put("page",""+(mCurrPage+1));
        // The order matters: doInBackground reads index 0 as the url map and index 1 as the
        // parameters, and would treat a third map as headers.
        Map[] ms = {data, params};
        // The thread-pool executor lets this request run beside other AsyncTasks instead of
        // waiting in the default serial queue.
        new GetAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ms);
    }

    protected void loadMoreData(){
        loadData();
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        mReceiver = new AdApkDownReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brilazo.ad.apk.download.start");
        filter.addAction("com.brilazo.ad.apk.download.progress");
        filter.addAction("com.brilazo.ad.apk.download.finish");
        filter.addAction("com.brilazo.ad.apk.package.add");
        filter.addAction("com.brilazo.ad.apk.package.remove");
        // Paired with the unregister in onDetachedFromWindow, so broadcasts reach the adapter only
        // while this view is attached.
        ReceiverUtils.registerNotExported(getContext(),mReceiver,filter);

        // Runs on every attach; after a detach and re-attach it asks for the page after mCurrPage
        // and appends it.
        loadData();

    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        if(mReceiver!=null) {
            getContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void onReadExternalStoragePermissionResult(boolean isSucess) {
        mAdapter.onReadExternalStoragePermissionResult(isSucess);
    }

    /**
     * Returns the text after the first colon, e.g. "package:com.demo" gives "com.demo".
     */
    String parsePackageName(String data){
        if(data!=null) {
            String[] ds = data.split(":");
            if (ds != null) {
                return ds[1];
            }
        }
        return null;
    }

    class AdApkDownReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.brilazo.ad.apk.package.add".equals(action)) {
                    String packageName = intent.getStringExtra("packageName");
                    mAdapter.packageAdd(packageName);
                } else if ("com.brilazo.ad.apk.package.remove".equals(action)) {
                    String packageName = intent.getStringExtra("packageName");
                    mAdapter.packageRemove(packageName);
                } else if ("com.brilazo.ad.apk.download.start".equals(action)) {
                    String url = intent.getStringExtra("url");
                    mAdapter.startDownload(url);
                } else if ("com.brilazo.ad.apk.download.finish".equals(action)) {
                    String url = intent.getStringExtra("url");
                    mAdapter.finishDownload(url);
                } else {
                    String url = intent.getStringExtra("url");
                    int progress = intent.getIntExtra("progress",0);
                    mAdapter.updateProgress(url,progress);
                }
            }
        }
    }

    /**
     * Fetches and parses one page off the UI thread; onPreExecute and onPostExecute run on the UI
     * thread and so may touch views and adapter state.
     */
    protected class GetAdTask extends AsyncTask<Map<String, String>, String, AdListResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(onAdListLoad!=null){
                // Passes the number of child views now attached, which is 0 before any row shows;
                // the listener uses this to cover only the first load with a loading view.
                onAdListLoad.onStartLoad(getChildCount());
            }
        }

        @Override
        protected AdListResult doInBackground(Map<String, String>... maps) {
            // An empty url returns null without making a request.
            String url = maps[0].get("url");
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            Map<String, String> params = null;
            if (maps.length > 1) {
                params = maps[1];
            }
            HashMap<String, String> headers = null;
            if (maps.length > 2) {
                headers = (HashMap<String, String>) maps[2];
            }
            AdListResult adr=new AdListResult();

            String result = HttpUtil.request(url, params, headers);
            try {
                // Expects status, code and msg at the top level, and under data the keys page,
                // totalPage and a results array; a missing required key throws JSONException,
                // which is caught below.
                JSONObject json = new JSONObject(result);
                boolean isSuccess = json.getBoolean("status");
                int code = json.getInt("code");
                String msg = json.getString("msg");
                adr.setStatus(isSuccess);
                adr.setCode(code);
                adr.setMsg(msg);
                // A null or absent data leaves page, totalPage and list at their defaults (0, 0,
                // null); isLastPage then reports true, and addData ignores the null list.
                if (!json.isNull("data")) {
                    JSONObject ob = json.getJSONObject("data");
                    int currPage = ob.getInt("page");
                    int totalPage = ob.getInt("totalPage");
                    adr.setCurrPage(currPage);
                    adr.setTotalPage(totalPage);
                    JSONArray array = ob.getJSONArray("results");
                    int len = array.length();
                    List<ApkAdInfo> apkinfos=new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        JSONObject o = array.optJSONObject(i);
                        ApkAdInfo apkinfo = new ApkAdInfo();
                        // Maps each JSON entry onto ApkAdInfo: name, version, icon, down (the
                        // download url), packname, size and intro.
                        apkinfo.setApkName(o.getString("name"));
                        apkinfo.setVersionName(o.getString("version"));
                        apkinfo.setImgUrl(o.getString("icon"));
                        apkinfo.setUrl(o.getString("down"));
                        apkinfo.setPackageName(o.getString("packname"));
                        apkinfo.setKbSize(o.getLong("size"));
                        apkinfo.setDescription(o.getString("intro"));
                        apkinfos.add(apkinfo);
                    }
                    adr.setData(apkinfos);
                }
            } catch (JSONException e) {
                adr.setStatus(false);
                adr.setCode(-100);
                adr.setMsg("json error:"+e.getMessage());
            }
            return adr;
        }

        @Override
        protected void onPostExecute(AdListResult adListResult) {
            super.onPostExecute(adListResult);
            // Only a successful result moves the page forward; after a failure mCurrPage is
            // unchanged, so a retry asks for the same page again.
            if(adListResult.isStatus()) {
                mCurrPage = adListResult.getCurrPage();
                isNomore=adListResult.isLastPage();
                mAdapter.addData(adListResult.getData(),isNomore);
            }
            // Cleared before the listener runs, so a retry started from inside onLoadListFinish is
            // not dropped by the isLoading guard.
            isLoading=false;
            if(onAdListLoad!=null){
                onAdListLoad.onLoadListFinish(adListResult.isStatus(),adListResult.getCode(),adListResult.getMsg());
            }
        }
    }

    /**
     * Asks again for page mCurrPage+1, which after a failure is the page that failed.
     */
    public void retryLoad(){
        loadData();
    }

    public void setOnAdListLoad(OnAdListLoad onAdListLoad) {
        this.onAdListLoad = onAdListLoad;
    }
}
