/*
 * Bottom banner advertisement: a full-width strip as tall as one fifth of the screen width, with a
 * close button at the top right, hidden until a response names an app that is not installed. It
 * requests the "bottom" ad type, caches the raw JSON under "banner", reads each entry's image from
 * "pic_bottom", and lets AdManager pick one entry, which becomes adInfo and is drawn into ivAd.
 */
package com.brilazo.ad.view;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilazo.ad.AdManager;
import com.brilazo.ad.R;
import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.svg.SvgUtils;
import com.brilazo.ad.util.AdUtils;
import com.brilazo.ad.utils.ReceiverUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdView extends AdView {


    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the base constructor after super.init has already started the request; the
     * response arrives later on the UI thread, so the views built here exist before onLoadAd uses
     * them.
     */
    @Override
    protected void init() {
        super.init();
        int screenWidth = AdUtils.getScreenWidth(getContext());
        // Height is a fifth of the screen width in pixels, so a 1080 px wide screen gives a 216 px
        // strip; the same value sizes ivAd.
        int width = (int) (screenWidth/5f);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
        ivAd = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, width);
        ivAd.setScaleType(ImageView.ScaleType.CENTER_CROP);


        RelativeLayout rl = new RelativeLayout(getContext());
        // 48 dp in pixels; the close button takes half of it, 24 dp, and the SVG is drawn at 24 dp
        // inside it.
        int svgSize = AdUtils.getDimensFromDip(getContext(), 48);
        LayoutParams rlParams = new LayoutParams(svgSize, svgSize);
        rlParams.addRule(ALIGN_PARENT_RIGHT);

        ImageView iv = new ImageView(getContext());
        LayoutParams ivParams = new LayoutParams(svgSize/2, svgSize/2);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivParams.addRule(ALIGN_PARENT_RIGHT);

        int closeIconSize = AdUtils.getDimensFromDip(getContext(), 24);
        SvgUtils.setImageSvgDrawable(getContext(), iv, R.raw.ic_cancel_24px, Color.BLACK, Color.parseColor("#b2b2b2"), closeIconSize, closeIconSize);
        // The close button only hides the banner; it leaves adInfo and any pending request alone.
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });


        // ivAd is added first so the close button, added second, is drawn above it.
        addView(ivAd, params);
        addView(iv, ivParams);
        // Starts hidden; onLoadAd makes it visible only once an uninstalled app has been chosen.
        setVisibility(GONE);
    }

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
        if (permissionGrantedReceive != null) {
            getContext().unregisterReceiver(permissionGrantedReceive);
            permissionGrantedReceive = null;
        }
    }

    @Override
    protected void onLoadAd(String result) {
        try {
            JSONObject json = new JSONObject(result);
            boolean status = json.getBoolean("status");
            int code = json.getInt("code");
            String msg = json.getString("msg");
            if (status) {
                //有广告信息
                AdManager.cacheAdJson(getContext(),"banner",result);
                List<ApkAdInfo> adInfos = parseJson(result);
                ApkAdInfo adinfo = AdManager.randomApk(getContext(), adInfos, true);
                if(adinfo != null){
                    adInfo = adinfo;
                    // An ad for an app already on the device stays in adInfo but is not shown.
                    if(AdUtils.isAppInstalled(getContext(), adinfo.getPackageName())){
                        setVisibility(GONE);
                    }else{
                        setVisibility(VISIBLE);
                        loadAdImage();
                    }
                }else {
                    // When AdManager picks nothing the banner stays hidden.
                    setVisibility(GONE);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns one ApkAdInfo per entry of data, or null when status is false or any required field
     * is missing, so one bad entry discards the whole list. Every entry gets the same download
     * folder, Download under external storage.
     */
    List<ApkAdInfo> parseJson(String result) {
        try {
            JSONObject json = new JSONObject(result);
            boolean status = json.getBoolean("status");
            int code = json.getInt("code");
            String msg = json.getString("msg");
            if (status) {
                //有广告信息
                JSONArray datas = json.getJSONArray("data");
                int counts = datas.length();
                List<ApkAdInfo> adInfos = new ArrayList<>();
                for (int i = 0; i < counts; i++) {
                    JSONObject jsonObjData = datas.optJSONObject(i);

                    ApkAdInfo adInfo = new ApkAdInfo();
                    adInfo.setApkName(jsonObjData.getString("name"));
                    adInfo.setVersionName(jsonObjData.getString("version_no"));
                    adInfo.setImgUrl(jsonObjData.getString("pic_bottom"));
                    adInfo.setPackageName(jsonObjData.getString("packagename"));
                    adInfo.setUrl(jsonObjData.getString("link"));
                    String sdcardRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
                    adInfo.setDownLoadPath(sdcardRootDir);
                    adInfos.add(adInfo);
                }
                return adInfos;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Map<String, String>[] requestParams() {
        Map<String, String> urlMap = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        urlMap.put("url", "https://ads.example/sdk/index/randomad/");
        params.put("appkey", AdUtils.getPackgetName(getContext()));
        params.put("type", "bottom");
        Map<String, String> maps[] = new Map[2];
        maps[0] = urlMap;
        maps[1] = params;
        return maps;
    }
}
