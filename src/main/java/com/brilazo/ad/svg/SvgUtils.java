/*
 * Builds recolored PictureDrawables from SVG resources and puts them to use as state lists,
 * bitmaps or ImageView content. getSvgDrawable is the shared step: it hands the resource, an
 * original color, a replacement color and a target size to SVGParser. getStateListDrawable and
 * both setImageSvgDrawable overloads call it. pictureDrawable2Bitmap works on any PictureDrawable
 * on its own.
 */
package com.brilazo.ad.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * svg相关
 */
public class SvgUtils {

    /**
     * 获取svg格式带有状态的图标
     * @param activity 上下文环境
     * @param vectorId svg id
     * @param selectState 选中状态
     * @param resColor 原生svg中的颜色
     * @param normalColor 默认颜色
     * @param selectColor 选中颜色
     * @param vectorSize 尺寸
     */
    public static StateListDrawable getStateListDrawable(Context activity, int vectorId, int selectState , int resColor, int normalColor, int selectColor, int vectorSize) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The same resource is parsed twice at a square vectorSize, once per color, so each state
        // gets its own Picture.
        PictureDrawable normalPictureDrawable = getSvgDrawable(activity, vectorId, resColor, normalColor, vectorSize, vectorSize);
        PictureDrawable selectPictureDrawable = getSvgDrawable(activity, vectorId, resColor, selectColor, vectorSize, vectorSize);
        // In StateListDrawable a negated attribute means "state absent", so this entry matches
        // when selectState is off; for example, passing android.R.attr.state_selected shows
        // normalColor until the view is selected.
        stateListDrawable.addState(new int[] { -selectState }, normalPictureDrawable);
        stateListDrawable.addState(new int[] { selectState }, selectPictureDrawable);
        return stateListDrawable;
    }

    /**
     * 获取svgDrawable
     * @param resColor 替换的颜色
     * @param backgroundColor 新的颜色
     * @param width 宽度
     * @param height 高度
     */
    public static PictureDrawable getSvgDrawable(Context context, int resId, int resColor, int backgroundColor, int width, int height){
        SVG svg = SVGParser.getSVGFromResource(context.getResources(), resId,  resColor, backgroundColor, width, height);
        // Only the Picture is kept; the bounds from the SVG object are dropped.
        return new PictureDrawable(svg.getPicture());
    }

    /**
     * 将pictureDrable转换为bitmap
     */
    public static Bitmap pictureDrawable2Bitmap(PictureDrawable pictureDrawable) {
        // The bitmap takes the drawable's intrinsic size and the picture is drawn at the origin
        // without scaling; Bitmap.createBitmap throws if either dimension is zero or negative.
        Bitmap bmp = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawPicture(pictureDrawable.getPicture());
        return bmp;
    }

    /**
     * 设置svg图片
     */
    public static void setImageSvgDrawable(Context context, ImageView imageView, int id, int originalColor, int color,int targetWidth, int targetHeight) {
        // A null context or view leaves the ImageView untouched.
        if(context == null || imageView == null){
            return;
        }
        // Resource id 0 clears the image instead of trying to parse a resource.
        if(id == 0){
            imageView.setImageDrawable(null);
            return;
        }
        PictureDrawable drawable = getSvgDrawable(context, id, originalColor, color, targetWidth, targetHeight);
        // A software layer makes the view render the Picture on the software canvas rather than
        // through hardware-accelerated drawing.
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageView.setImageDrawable(drawable);
    }

    /**
     * 设置svg图片
     */
    public static void setImageSvgDrawable(Context context, ImageView imageView, int id, int targetWidth, int targetHeight) {
        if(context == null || imageView == null){
            return;
        }
        if(id == 0){
            imageView.setImageDrawable(null);
            return;
        }
        // This overload replaces black in the SVG with a mostly opaque white.
        PictureDrawable drawable = getSvgDrawable(context, id, Color.BLACK, Color.parseColor("#E6ffffff"), targetWidth, targetHeight);
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageView.setImageDrawable(drawable);
    }


}
