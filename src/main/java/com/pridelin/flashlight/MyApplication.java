/*
 * Application subclass that installs MultiDex when the base context is attached, keeps a static
 * reference to itself for getInstance, and pre-initializes analytics in onCreate; full analytics
 * and service setup happens only when initAnalytics is called.
 */
package com.pridelin.flashlight;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.umeng.commonsdk.UMConfigure;

import permission.AppInfo;
import sdk.ServiceInitializer;

public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    public void initAnalytics() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_APPKEY");

        ServiceInitializer.init(this, "YOUR_APP_ID", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.instance = this;
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", AppInfo.getChannel(this));
    }
}
