/*
 * Looks up the app's channel and version name and passes them, with the ad container view, to
 * AdSwitch.checkIfShow.
 */
package com.pridelin.flashlight.ctrl;

import android.content.Context;
import android.view.View;

import com.azhon.appupdate.utils.ApkUtil;
import com.brilazo.ad.util.AdSwitch;

import permission.AppInfo;

public abstract class AdHelper {


    public static void showAd(Context context, View adlayout) {
        try {
            String channelId = AppInfo.getChannel(context);
            String appVn = ApkUtil.getVersionName(context);
            AdSwitch.checkIfShow(context, appVn,channelId,adlayout);
        } catch (Exception e) {
            // Any failure is printed and swallowed, so it never reaches the caller.
            e.printStackTrace();
        }
    }
}
