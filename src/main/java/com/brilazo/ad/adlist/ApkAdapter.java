/*
 * Adapter for the app-ad rows; AdList appends pages through addData, and every row uses
 * ApkItemViewHolder. Item and button clicks go to installClick. A downloading row's install button
 * asks AdService to delete the download; otherwise the app is opened if it is installed and not
 * older, or downloaded if not. When a download needs the storage permission first, the row index
 * waits in downApkIndex until onReadExternalStoragePermissionResult. Broadcast-driven methods find
 * the first row with a matching url or package name and rebind only its visible holder; rows off
 * screen pick up the new state when they are next bound.
 */
package com.brilazo.ad.adlist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.ad.AdManager;
import com.brilazo.ad.R;
import com.brilazo.ad.mode.AdInfo;
import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.service.AdService;
import com.brilazo.ad.util.AdUtils;
import com.brilazo.ad.util.RequestCode;

import java.util.ArrayList;
import java.util.List;

public class ApkAdapter extends RecyclerView.Adapter{
    List<ApkAdInfo> mData;
    LayoutInflater mInflater;
    Context context;

    View footerView;
    boolean nomore=false;

    RecyclerView listview;
    /**
     * -1 when nothing is pending; otherwise the mData index waiting for the storage permission
     * result.
     */
    private int downApkIndex=-1;

    OnRecycleItemClick installClick =new OnRecycleItemClick() {
        @Override
        public void onItemClick(View v, int pos) {
            ApkAdInfo apk = mData.get(pos);
            // The delete request applies only to the install button; a tap elsewhere on a
            // downloading row goes to the else branch.
            if (apk.isDownloading() && v.getId() == R.id.btn_install) {
                Intent intent = new Intent(v.getContext(), AdService.class);
                intent.putExtra("target", "delete_download_apk");
                intent.putExtra("apk", apk);
                v.getContext().startService(intent);
            }else{
                if(AdUtils.isAppInstalled(context,apk.getPackageName())){
                    String versionName=AdUtils.getAppVersionName(context,apk.getPackageName());
                    // Downloads only when the ad's version is newer than the installed one, compared
                    // part by part as numbers. Otherwise the installed app is launched, if it has a
                    // launcher activity.
                    if(AdUtils.compareVersion(apk.getVersionName(),versionName)>0){
                        readyDownApk(apk,pos);
                    }else{
                        Intent i = context.getPackageManager().getLaunchIntentForPackage(apk.getPackageName());
                        if(i!=null)
                            context.startActivity(i);
                    }
                }else{
                    readyDownApk(apk,pos);
                }
            }
        }
    };

    void readyDownApk(ApkAdInfo apk,int pos){
        // Runtime permission checks exist from API 23; below that the permission is granted at
        // install time and the download starts at once.
        if(Build.VERSION.SDK_INT>=23) {
            int permissionCheck = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Requires the adapter's context to be an Activity; the result goes to that
                // Activity, which must pass it down through onReadExternalStoragePermissionResult
                // for the download to continue.
                Activity activity=(Activity)context;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RequestCode.REQUEST_CODE_ASK_PERMISSIONS_READ_EXTERNAL_STORAGE);
                // Remember which item to download once the permission result arrives
                downApkIndex = pos;
            }else{
                AdUtils.downLoad(context,apk);
            }
        }else{
            AdUtils.downLoad(context,apk);
        }
    }

    public ApkAdapter(Context context,RecyclerView list){
        this.context=context;
        mInflater=LayoutInflater.from(context);
        this.listview=list;
    }
    /**
     * Adds one to the item count when footerView is set.
     */
    private int footerSize(){
        return footerView==null?0:1;
    }

    public void addData(List<ApkAdInfo> apks,boolean isNomore){
        // A null or empty page is ignored, including its isNomore flag, so nomore keeps its
        // earlier value.
        if(apks==null||apks.size()==0){
            return;
        }
        if(mData==null){
            mData=new ArrayList<>();
        }
        nomore=isNomore;
        mData.addAll(apks);
        // A full refresh also rebinds the old last row, so its last-one and no-more state are
        // updated.
        notifyDataSetChanged();
    }

    /**
     * Marks the first row with this url as downloading at 0 percent.
     */
    public void startDownload(String url){
        int len = getItemCount();
        for (int i = 0; i < len; i++) {
            ApkAdInfo apk = mData.get(i);
            if (apk.getUrl().equals(url)) {
                if(apk.isDownloading()!=true){
                    apk.setDownloading(true);
                }
                apk.setDownPercent(0);

                // Returns null for rows off screen; those show the updated apk state when they are
                // next bound.
                RecyclerView.ViewHolder viewHolder =listview.findViewHolderForAdapterPosition(i);
                if(viewHolder!=null) {
                    ApkItemViewHolder avh=(ApkItemViewHolder)viewHolder;
                    avh.bindApk(apk);
                }
                break;
            }
        }
    }

    public void updateProgress(String url,int percent){
        int len = getItemCount();
        for (int i = 0; i < len; i++) {
            ApkAdInfo apk = mData.get(i);
            if (apk.getUrl().equals(url)) {
                if(apk.isDownloading()!=true){
                    apk.setDownloading(true);
                }
                apk.setDownPercent(percent);

                RecyclerView.ViewHolder viewHolder =listview.findViewHolderForAdapterPosition(i);
                if(viewHolder!=null) {
                    ApkItemViewHolder avh=(ApkItemViewHolder)viewHolder;
                    // Updates only the progress display instead of rebinding the whole row.
                    avh.updateProgress(AdManager.DOWN_STATE_PROGRESS,apk);
                }
                break;
            }
        }
    }

    /**
     * Clears the downloading flag and percent, then rebinds so the visible row leaves its progress
     * state.
     */
    public void finishDownload(String url){
        int len = getItemCount();
        for (int i = 0; i < len; i++) {
            ApkAdInfo apk = mData.get(i);
            if (apk.getUrl().equals(url)) {
                if(apk.isDownloading()) {
                    apk.setDownloading(false);
                }
                apk.setDownPercent(0);

                RecyclerView.ViewHolder viewHolder =listview.findViewHolderForAdapterPosition(i);
                if(viewHolder!=null) {
                    ApkItemViewHolder avh=(ApkItemViewHolder)viewHolder;
                    avh.bindApk(apk);
                }
                break;
            }
        }
    }

    /**
     * The row data is unchanged here; rebinding the visible row lets it refresh after the app was
     * installed.
     */
    public void packageAdd(String packageName){
        int len=getItemCount();
        for(int i=0;i<len;i++){
            ApkAdInfo apk=mData.get(i);
            if(apk.getPackageName().equals(packageName)){
                RecyclerView.ViewHolder viewHolder =listview.findViewHolderForAdapterPosition(i);
                if(viewHolder!=null) {
                    ApkItemViewHolder avh=(ApkItemViewHolder)viewHolder;
                    avh.bindApk(apk);
                }
                break;
            }
        }

    }

    public void packageRemove(String packageName){
        int len=getItemCount();
        for(int i=0;i<len;i++){
            ApkAdInfo apk=mData.get(i);
            if(apk.getPackageName().equals(packageName)){
                RecyclerView.ViewHolder viewHolder =listview.findViewHolderForAdapterPosition(i);
                if(viewHolder!=null) {
                    ApkItemViewHolder avh=(ApkItemViewHolder)viewHolder;
                    avh.bindApk(apk);
                }
                break;
            }
        }
    }

    public void onReadExternalStoragePermissionResult(boolean isSucess) {
        if(downApkIndex>=0){
            // The pending index is read and reset before acting, so a repeated result does
            // nothing; a denial falls back to downloading the url through the web.
            AdInfo apk=mData.get(downApkIndex);
            downApkIndex=-1;
            if(isSucess){
                AdUtils.downLoad(context,apk);
            }else{
                AdUtils.useWebDownLoad(context,apk.getUrl());
            }
        }
    }


    @Override
    public int getItemCount() {
        if(mData==null){
            return 0;
        }else{
            return mData.size()+footerSize();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows are looked up directly by adapter position in mData.
        ApkAdInfo apk=mData.get(position);
        if(ApkItemViewHolder.class.isInstance(holder)){
            ApkItemViewHolder avh=(ApkItemViewHolder)holder;
            avh.bindApk(apk);
            // Only the final row is told whether more pages remain.
            avh.setIsLastOne(position==getItemCount()-1);
            if(position==getItemCount()-1){
                avh.setIsNomore(nomore);
            }
            // One listener serves both the item and its button; installClick tells them apart by
            // view id.
            avh.setOnItemClick(installClick);
            avh.setOnButtonClick(installClick);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout's root parameters, so full-width,
        // wrap-height parameters are supplied below.
        View viewItem = mInflater.inflate(R.layout.apk_item_viewholder, null);
        if(viewItem.getLayoutParams()==null){
            viewItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ApkItemViewHolder(viewItem);
    }
}
