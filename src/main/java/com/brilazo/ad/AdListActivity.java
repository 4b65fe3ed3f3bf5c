package com.brilazo.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.brilazo.ad.adlist.AdListViewGroup;

public class AdListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.skip_test);
        AdListViewGroup viewGroup = (AdListViewGroup) this.findViewById(R.id.adlist);
        viewGroup.setTitle("推荐应用");
        // The close button just finishes this activity.
        viewGroup.setOnCloseClick(v -> finish());
    }
}
