/*
 * Holds a recorded Picture with the bounds it was created with and an optional limits rectangle;
 * limits stays null unless package code calls setLimits, so getLimits may return null.
 */
package com.brilazo.ad.svg;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

public class SVG {
    private RectF bounds;
    private RectF  limits = null;
    private Picture picture;

    SVG(Picture picture, RectF bounds)
    {
        this.picture = picture;
        this.bounds = bounds;
    }

    public PictureDrawable createPictureDrawable()
    {
        // Each call wraps the same Picture in a new drawable.
        return new PictureDrawable(picture);
    }

    public RectF getBounds()
    {
        return bounds;
    }

    public RectF getLimits()
    {
        return limits;
    }

    public Picture getPicture()
    {
        return picture;
    }

    void setLimits(RectF limits)
    {
        this.limits = limits;
    }

}
