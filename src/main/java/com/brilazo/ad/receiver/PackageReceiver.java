/*
 * Relays system package install and removal broadcasts as app broadcasts that carry the package
 * name.
 */
package com.brilazo.ad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String data = intent.getDataString();
        if(data!=null) {
            // Expects a value such as package:com.example.app, where the part after the colon is
            // the name.
            String packageName = data.split(":")[1];
            if(packageName!=null){
                Intent i = new Intent();
                i.putExtra("packageName", packageName);
                // Any action other than ACTION_PACKAGE_ADDED is relayed as a removal.
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    i.setAction("com.brilazo.ad.apk.package.add");
                } else {
                    i.setAction("com.brilazo.ad.apk.package.remove");
                }
                context.sendBroadcast(i);
            }
        }
    }

}
