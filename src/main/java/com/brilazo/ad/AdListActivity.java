/*
 * Hosts an AdListViewGroup titled as a recommended-apps list, closes when its close control is
 * tapped, and passes the result of the storage read permission request back to that same view.
 */
package com.brilazo.ad;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import com.brilazo.ad.adlist.AdListViewGroup;
import com.brilazo.ad.util.RequestCode;

public class AdListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.skip_test);
        AdListViewGroup viewGroup = (AdListViewGroup) this.findViewById(R.id.adlist);
        viewGroup.setTitle("推荐应用");
        viewGroup.setOnCloseClick(v -> finish());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.REQUEST_CODE_ASK_PERMISSIONS_READ_EXTERNAL_STORAGE) {
            AdListViewGroup viewGroup = (AdListViewGroup) this.findViewById(R.id.adlist);
            // An empty grantResults array, as when the request is cancelled, counts as denied.
            viewGroup.onReadExternalStoragePermissionResult(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
