/*
 * Shows a web page whose address comes from the "url" intent extra, such as the policy links that
 * SplashActivity opens. The back button only finishes the screen.
 */
package com.pridelin.flashlight;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

public class WebViewActivity extends FragmentActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        //获取传进来的网页链接
        String url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.webView);
        // The page starts loading here in onCreate, before onPostCreate calls initWebSettings.
        webView.loadUrl(url);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initWebSettings();
    }

    void initWebSettings() {
    }
}
