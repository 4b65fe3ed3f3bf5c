/*
 * Checks SvgUtils and SVGParser. An icon resource becomes a PictureDrawable of the size asked for,
 * and resource id 0 clears the view. Colour replacement swaps only paints equal to the search
 * colour, and path data that starts without a command raises SVGParseException.
 */
package com.brilazo.ad.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import com.brilazo.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** SVG icons drawn with their colour replaced. */
@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {

    @Test
    public void theCancelIconBecomesADrawableOfTheAskedSize() {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        // Black is the colour searched for and gray its replacement; 48 is the width and 36 the
        // height the drawable reports.
        SvgUtils.setImageSvgDrawable(context, view, R.raw.ic_cancel_24px, Color.BLACK, Color.GRAY, 48, 36);
        PictureDrawable drawable = (PictureDrawable) view.getDrawable();
        assertEquals(48, drawable.getIntrinsicWidth());
        assertEquals(36, drawable.getIntrinsicHeight());
    }

    @Test
    public void resourceZeroLeavesTheViewEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        SvgUtils.setImageSvgDrawable(context, view, R.raw.ic_cancel_24px, 48, 48);
        // Each overload is checked after a drawable was set, so the zero id must clear it, not
        // just leave an empty view empty.
        SvgUtils.setImageSvgDrawable(context, view, 0, 48, 48);
        assertNull(view.getDrawable());
        SvgUtils.setImageSvgDrawable(context, view, R.raw.ic_cancel_24px, 48, 48);
        SvgUtils.setImageSvgDrawable(context, view, 0, Color.BLACK, Color.GRAY, 48, 48);
        assertNull(view.getDrawable());
    }

    @Test
    public void fillsAndStrokesOfTheSearchColourAreReplaced() {
        String svg = "<svg viewBox=\"0 0 24 24\">"
                + "<rect x=\"1\" y=\"1\" width=\"4\" height=\"4\"/>"
                + "<g fill=\"#00f\"><circle cx=\"12\" cy=\"12\" r=\"3\"/></g>"
                + "<path d=\"M2 2 L10 10 h4 v4 z\" style=\"fill:none;stroke:#000000;stroke-width:2\"/>"
                + "<polygon points=\"1,1 5,1 3,4\" fill=\"#ff0000\"/>"
                + "</svg>";
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        SVGParser.draw(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), canvas, Color.BLACK, Color.GREEN, 48, 48);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        // Four shapes give four drawPath calls: the path has fill none, so it is drawn once, by
        // its stroke.
        assertEquals(4, shadow.getPathPaintHistoryCount());
        // The rect has no fill, so it is painted the default black, and that black is replaced by
        // green.
        assertEquals(Color.GREEN, shadow.getDrawnPathPaint(0).getColor());
        // The circle takes blue from its group, and blue is not the search colour, so it stays.
        assertEquals(Color.BLUE, shadow.getDrawnPathPaint(1).getColor());
        Paint stroke = shadow.getDrawnPathPaint(2);
        // #000000 in the style's stroke matches black too, so the stroke turns green and keeps its
        // width of 2.
        assertEquals(Color.GREEN, stroke.getColor());
        assertEquals(Paint.Style.STROKE, stroke.getStyle());
        assertEquals(2f, stroke.getStrokeWidth(), 0);
        assertEquals(Color.RED, shadow.getDrawnPathPaint(3).getColor());
    }

    @Test
    public void brokenPathDataIsAParseError() {
        // The d data begins with a number before any command letter.
        String svg = "<svg width=\"24\" height=\"24\"><path d=\"2 2 L4 4\"/></svg>";
        try {
            SVGParser.draw(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), new Canvas(), Color.BLACK, Color.GREEN, 24, 24);
        } catch (SVGParseException expected) {
            assertTrue(expected.getMessage().contains("without a command"));
            return;
        }
        throw new AssertionError("no parse error");
    }
}
