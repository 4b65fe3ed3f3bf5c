/*
 * Loads an image URL into an ImageView through Glide, showing defaultRes while loading and again
 * if the load fails.
 */
package com.brilazo.ad.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class PicassoProxy {
    public static void loadImage(Context context, String url, int defaultRes, ImageView imageView){
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(imageView);
    }
}
