/*
 * Decides at launch whether to ask for consent to the privacy policy and user agreement, or go
 * straight to the main flashlight screen. onCreate reads a boolean flag from the "flash_light"
 * preferences. If the flag is set, it starts analytics, opens YFlashLightActivity and finishes.
 * Otherwise it shows a dialog whose message text holds two tappable titles, each opening
 * WebViewActivity with a URL. Agreeing stores the flag and then follows the same path as the
 * already-accepted case; declining only closes the screen.
 */
package com.pridelin.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import config.ServerUrls;

/**
 * 闪屏界面 检测用户是否同意隐私协议
 * 若同意、开机进入主界面， 若不同意，进入隐私协议弹窗
 *
 */
public class SplashActivity extends Activity {

    /**
     * A missing key reads as false, so a first install always shows the consent dialog.
     */
    private boolean isPrivacyPolicyAccepted() {
        SharedPreferences sp = getSharedPreferences("flash_light", Context.MODE_PRIVATE);
        return sp.getBoolean("privacy_policy", false);
    }

    /**
     * 启动主界面
     */
    private void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, YFlashLightActivity.class);
        startActivity(intent);
        // Passing 0 for both animations turns off the transition from splash to main screen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        // Overriding finish applies the no-animation transition to every exit, including the
        // decline path.
        overridePendingTransition(0, 0);
        super.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (this.isPrivacyPolicyAccepted()) {
            // Analytics is started only after consent is known; on the dialog path the same call
            // waits for onPrivacyAgreed.
            MyApplication.getInstance().initAnalytics();
            openMainActivity();
            // Finishing removes the splash from the back stack, so Back from the main screen does
            // not return here.
            this.finish();
            return;
        } else {
            //展示隐私弹窗
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dlg_title_new_version_detected));
        View view = getLayoutInflater().inflate(R.layout.dialog_privacy_message, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        String messageString = getString(R.string.open_app_agreement);
        SpannableString spannableString = new SpannableString(messageString);
        int color = Color.parseColor("#1ce9b7");
        // The span runs from the opening marker to the end of the closing marker, and the +3
        // covers the three characters of "政策》". For example, if "《隐私" sits at index 10 and "政策》"
        // at 14, the span is [10, 17). The string resource must contain both markers in every
        // language.
        spannableString.setSpan(new ForegroundColorSpan(color), messageString.indexOf("《隐私"), messageString.indexOf("政策》") + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), messageString.indexOf("《用户"), messageString.indexOf("协议》") + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Not calling super in updateDrawState keeps ClickableSpan's default link color off, so
        // the ForegroundColorSpan color set above still shows, without an underline.
        ClickableSpan protocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                intent.putExtra("url", ServerUrls.PRIVACY_POLICY_URL);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                intent.putExtra("url", ServerUrls.USER_AGREEMENT_URL);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The clickable ranges match the colored ranges exactly, so only the highlighted titles
        // respond to taps.
        spannableString.setSpan(protocolSpan, messageString.indexOf("《隐私"), messageString.indexOf("政策》") + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(agreementSpan, messageString.indexOf("《用户"), messageString.indexOf("协议》") + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpans.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setText(spannableString);
        builder.setView(view);
        // A dialog that cannot be cancelled cannot be closed by Back or an outside touch, so the
        // user must pick a button.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.btn_ok),
                (dialog, which) -> onPrivacyAgreed(dialog, which));
        builder.setNegativeButton(getString(R.string.btn_cancel),
                (dialog, which) -> onPrivacyDeclined(dialog, which));
        builder.show();

    }

    private void onPrivacyAgreed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // commit writes the flag at once, before analytics starts and the screen closes, so the
        // next launch skips the dialog.
        getSharedPreferences("flash_light", MODE_PRIVATE).edit().putBoolean("privacy_policy", true).commit();
        MyApplication.getInstance().initAnalytics();
        openMainActivity();
        finish();

    }

    private void onPrivacyDeclined(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The flag stays false, so the dialog appears again on the next launch.
        finish();

    }
}
