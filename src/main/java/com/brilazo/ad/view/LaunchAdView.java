/*
 * Full-screen launch advertisement that shows an ad cached by an earlier run rather than the one
 * it fetches. init reads the JSON cached under "launch" and picks an entry before the request
 * starts; the fresh response from the initpage endpoint only replaces that cache for next time. On
 * attach it loads the cached ad's image or, with none, reports noAd to the AdBehavior callback. A
 * SkipView sits at the top right, and an optional placeholder can be slotted in at child index 1,
 * shown only when nothing is cached.
 */
package com.brilazo.ad.view;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilazo.ad.AdManager;
import com.brilazo.ad.mode.AdInfo;
import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.util.AdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchAdView extends AdView{

    /**
     * Placeholder supplied through addNoAdView; kept at child index 1 while present.
     */
    private View noAdView;
    /**
     * Raw JSON cached under "launch" when this view was built; empty means there is nothing to
     * show.
     */
    private String oldApkJson;
    /**
     * Entry picked from that cache; null makes onAttachedToWindow report noAd.
     */
    private ApkAdInfo oldApk;
    private SkipView skipView;

    public LaunchAdView(Context context) {
        super(context);
    }

    public LaunchAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LaunchAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected AdBehavior onAdBehavior;

    /**
     * Callbacks for the host: onAdClick after a click with the current adInfo, and noAd on each
     * attach when no cached ad exists.
     */
    public interface AdBehavior{
        void onAdClick(AdInfo adInfo);
        void noAd();
    }

    /**
     * After init, child index 1 holds the SkipView, so a placeholder inserted there pushes the
     * SkipView to index 2. Null removes the current placeholder, and passing the same view again
     * does nothing. The placeholder is visible only when no cached JSON exists.
     */
    public void addNoAdView(View view){
        if(view == null){
            if(getChildAt(1).equals(noAdView))
                removeViewAt(1);
            noAdView = null;
        }else {
            if (view.equals(noAdView))
                return;
            if (getChildAt(1).equals(noAdView))
                removeViewAt(1);
            noAdView = view;
            ViewGroup.LayoutParams lpNoAd = noAdView.getLayoutParams();
            // Without its own layout params the placeholder fills the whole view.
            if (lpNoAd == null)
                lpNoAd = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(noAdView, 1, lpNoAd);
            if (TextUtils.isEmpty(oldApkJson))
                noAdView.setVisibility(VISIBLE);
            else
                noAdView.setVisibility(GONE);
        }
    }

    public void setOnAdClickListener(AdBehavior onAdBehavior) {
        this.onAdBehavior = onAdBehavior;
    }

    public SkipView getSkipView() {
        return skipView;
    }

    @Override
    protected void init() {
        // Read before super.init starts the request; onLoadAd only stores the fresh response, so
        // this view works from the previous cache, never the new response.
        oldApkJson = AdManager.getCacheAdJson(getContext(),"launch");
        super.init();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivAd = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ivAd.setScaleType(ImageView.ScaleType.CENTER_CROP);

        skipView = new SkipView(getContext());
        int svgSize = AdUtils.getDimensFromDip(getContext(), 48);
        LayoutParams rlParams = new LayoutParams(svgSize, svgSize);
        rlParams.addRule(ALIGN_PARENT_RIGHT);
        int dp24 = AdUtils.getDimensFromDip(getContext(), 24);
        // 48 dp square, placed 24 dp below the top and 24 dp in from the right edge.
        rlParams.setMargins(0, dp24, dp24, 0);

        // Explicit indexes: the image at 0 sits behind the SkipView at 1.
        addView(ivAd, 0, params);
        addView(skipView, 1, rlParams);

        // Parsing and the pick happen here, before attach, so onAttachedToWindow can choose
        // between the image and noAd.
        if(!TextUtils.isEmpty(oldApkJson)){
            List<ApkAdInfo> adInfos = parseJson(oldApkJson);
            oldApk = AdManager.randomApk(getContext(), adInfos, false);
            adInfo = oldApk;
        }
    }

    /**
     * Does not call the base click, so the view stays visible. The countdown stops first; downApk
     * may then ask for permission and returns early when adInfo is null, and the callback receives
     * adInfo as it is.
     */
    @Override
    protected void onAdClick() {
        skipView.cancelCountdown();
        downApk();
        if(onAdBehavior != null)
            onAdBehavior.onAdClick(adInfo);
    }

    @Override
    protected void onAttachedToWindow() {
        // The base registers the permission receiver; this override then decides what to show from
        // the cached pick.
        super.onAttachedToWindow();
        if(oldApk == null){
            if(onAdBehavior != null)
                onAdBehavior.noAd();
        }else
            loadAdImage();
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
                AdManager.cacheAdJson(getContext(),"launch",result);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as the other ad views, with the image read from "pic".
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
                    adInfo.setImgUrl(jsonObjData.getString("pic"));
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
        urlMap.put("url", "https://ads.example/sdk/index/initpage/");
        params.put("appkey", AdUtils.getPackgetName(getContext()));
        Map<String, String> maps[] = new Map[2];
        maps[0] = urlMap;
        maps[1] = params;
        return maps;
    }
}
