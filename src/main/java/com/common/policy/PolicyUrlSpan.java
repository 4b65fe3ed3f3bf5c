/*
 * A clickable text span that opens its stored URL in whatever activity handles a view intent,
 * drawn in a fixed link colour; it is parcelable and is rebuilt from a Parcel through CREATOR.
 */
package com.common.policy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

public class PolicyUrlSpan extends ClickableSpan implements Parcelable {
    public static final Creator<PolicyUrlSpan> CREATOR = new Creator<PolicyUrlSpan>() {
        @Override
        public PolicyUrlSpan createFromParcel(Parcel in) {
            return new PolicyUrlSpan(in);
        }

        @Override
        public PolicyUrlSpan[] newArray(int size) {
            return new PolicyUrlSpan[size];
        }
    };

    private final String url;

    private String title;

    protected PolicyUrlSpan(Parcel in) {
        // Fields are read in the order writeToParcel writes them, url then title; changing one
        // order without the other swaps the values.
        url = in.readString();
        title = in.readString();
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        Intent intent = new Intent();
        Uri uri = Uri.parse(this.url);
        intent.setData(uri);
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the view's context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // When no app can open the URL, the click logs a warning instead of crashing.
            Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // super applies the default link styling first, and the colour is then overridden.
        super.updateDrawState(textPaint);
        textPaint.setColor(Color.parseColor("#1a0dab"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.title);
    }
}
