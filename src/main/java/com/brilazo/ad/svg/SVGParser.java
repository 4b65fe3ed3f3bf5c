/*
 * Turns an SVG resource into a Picture by streaming its XML through a pull parser and drawing each
 * recognised shape onto the recording canvas as it arrives. A stack of style maps mirrors the
 * element nesting: each start tag copies its parent's fill, stroke and stroke-width and overrides
 * them from its attributes and style attribute, and its end tag pops the entry. The svg element
 * sets the canvas scale from its viewBox, so it must come before the shapes it sizes. Colours
 * equal to the search colour are swapped for the replace colour, and parse failures surface as
 * SVGParseException.
 */
package com.brilazo.ad.svg;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a plain SVG (rect, circle, ellipse, line, polyline, polygon and path with M, L, H, V, C,
 * Q and Z; fill, stroke and stroke-width as attributes or style, inherited through groups) into
 * a Picture of the asked size, drawing every fill or stroke of the search colour in the replace
 * colour.
 */
public class SVGParser {
    /**
     * A path-data token is a single command letter or a number with an optional sign, fraction and
     * exponent; e.g. "M10-5.5.5" yields M, 10, -5.5 and .5, so numbers need no separator.
     */
    private static final Pattern PATH_TOKEN = Pattern.compile("[MmLlHhVvCcQqZz]|[-+]?(?:\\d*\\.\\d+|\\d+\\.?)(?:[eE][-+]?\\d+)?");

    public static SVG getSVGFromResource(Resources resources, int resId, int searchColor, int replaceColor,
                                         int targetWidth, int targetHeight) {
        // The picture records at the target size, so the returned bounds match it.
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(targetWidth, targetHeight);
        try (InputStream in = resources.openRawResource(resId)) {
            draw(in, canvas, searchColor, replaceColor, targetWidth, targetHeight);
        } catch (IOException e) {
            // Catches IOExceptions thrown while closing the resource, since draw handles those
            // from reading.
            throw new SVGParseException(e);
        }
        picture.endRecording();
        return new SVG(picture, new RectF(0, 0, targetWidth, targetHeight));
    }

    /**
     * Draws the SVG onto canvas, its viewBox (or width and height) scaled to width x height.
     */
    static void draw(InputStream in, Canvas canvas, int searchColor, int replaceColor, int width, int height) {
        // Style stack; the empty root entry means the outermost element inherits nothing.
        Deque<Map<String, String>> inherited = new ArrayDeque<>();
        inherited.push(new HashMap<>());
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Each end tag pops the entry that its start tag pushed.
                if (event == XmlPullParser.END_TAG) {
                    inherited.pop();
                    continue;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Copies the parent's style, so changes made here don't leak into siblings.
                Map<String, String> style = new HashMap<>(inherited.peek());
                for (String key : new String[]{"fill", "stroke", "stroke-width"}) {
                    if (parser.getAttributeValue(null, key) != null) {
                        style.put(key, parser.getAttributeValue(null, key));
                    }
                }
                // Style rules go in after the attributes, so style="fill:red" beats fill="blue";
                // rules with no colon or an empty name are skipped.
                String inline = parser.getAttributeValue(null, "style");
                if (inline != null) {
                    for (String rule : inline.split(";")) {
                        int colon = rule.indexOf(':');
                        if (colon > 0) {
                            style.put(rule.substring(0, colon).trim(), rule.substring(colon + 1).trim());
                        }
                    }
                }
                // Pushed before the svg and non-shape continues below, so the pop on their end tag
                // stays balanced.
                inherited.push(style);
                // The transform set here stays on the canvas for the rest of the document.
                if ("svg".equals(parser.getName())) {
                    scale(parser, canvas, width, height);
                    continue;
                }
                Path path = shape(parser);
                if (path == null) {
                    continue;
                }
                // Lines and polylines get no default fill; other shapes fill black when no fill is
                // given.
                boolean line = "line".equals(parser.getName()) || "polyline".equals(parser.getName());
                // E.g. with a black search colour, a rect with no fill draws in the replace
                // colour.
                Integer fill = color(style.get("fill"), line ? null : Color.BLACK, searchColor, replaceColor);
                Integer stroke = color(style.get("stroke"), null, searchColor, replaceColor);
                if (fill != null) {
                    canvas.drawPath(path, paint(Paint.Style.FILL, fill, 0));
                }
                if (stroke != null) {
                    String strokeWidth = style.get("stroke-width");
                    // The stroke width defaults to 1 user unit; number strips units such as "px".
                    canvas.drawPath(path, paint(Paint.Style.STROKE, stroke, strokeWidth == null ? 1 : number(strokeWidth)));
                }
            }
        } catch (XmlPullParserException | IOException | IllegalArgumentException e) {
            // Bad numbers raise NumberFormatException, an IllegalArgumentException, so they land
            // here too.
            throw new SVGParseException(e);
        }
    }

    private static void scale(XmlPullParser parser, Canvas canvas, int width, int height) {
        String viewBox = parser.getAttributeValue(null, "viewBox");
        float[] box;
        if (viewBox != null) {
            box = numbers(viewBox);
        } else {
            // Without a viewBox, width and height stand in with origin 0,0; a missing one reads as
            // 0 and leaves the canvas unscaled.
            box = new float[]{0, 0, attr(parser, "width"), attr(parser, "height")};
        }
        // Only a four-number box with positive width and height scales. E.g. viewBox "0 0 24 24"
        // into 48x48 scales by 2, and a box origin of (4,4) shifts the drawing back by 4 units.
        if (box.length == 4 && box[2] > 0 && box[3] > 0) {
            canvas.scale(width / box[2], height / box[3]);
            canvas.translate(-box[0], -box[1]);
        }
    }

    /**
     * Builds the element's outline in SVG user units; other elements give null and draw nothing.
     */
    private static Path shape(XmlPullParser parser) {
        Path path = new Path();
        switch (parser.getName()) {
            case "rect":
                // Missing attributes count as 0, so a rect with no width has zero width; rx and ry
                // are not read.
                path.addRect(attr(parser, "x"), attr(parser, "y"), attr(parser, "x") + attr(parser, "width"),
                        attr(parser, "y") + attr(parser, "height"), Path.Direction.CW);
                return path;
            case "circle":
                path.addCircle(attr(parser, "cx"), attr(parser, "cy"), attr(parser, "r"), Path.Direction.CW);
                return path;
            case "ellipse":
                // The oval inscribed in the box cx±rx, cy±ry.
                path.addOval(new RectF(attr(parser, "cx") - attr(parser, "rx"), attr(parser, "cy") - attr(parser, "ry"),
                        attr(parser, "cx") + attr(parser, "rx"), attr(parser, "cy") + attr(parser, "ry")), Path.Direction.CW);
                return path;
            case "line":
                path.moveTo(attr(parser, "x1"), attr(parser, "y1"));
                path.lineTo(attr(parser, "x2"), attr(parser, "y2"));
                return path;
            case "polyline":
            case "polygon":
                // Read as x,y pairs; an odd trailing number is ignored.
                float[] points = numbers(parser.getAttributeValue(null, "points"));
                for (int i = 0; i + 1 < points.length; i += 2) {
                    if (i == 0) {
                        path.moveTo(points[0], points[1]);
                    } else {
                        path.lineTo(points[i], points[i + 1]);
                    }
                }
                if ("polygon".equals(parser.getName())) {
                    path.close();
                }
                return path;
            case "path":
                return pathData(parser.getAttributeValue(null, "d"));
            default:
                return null;
        }
    }

    /**
     * Path data with absolute and relative M, L, H, V, C, Q and Z; a command's numbers may repeat
     * it (after M they are lines).
     */
    private static Path pathData(String d) {
        Path path = new Path();
        Matcher m = PATH_TOKEN.matcher(d == null ? "" : d);
        List<String> tokens = new ArrayList<>();
        while (m.find()) {
            tokens.add(m.group());
        }
        // Current point, plus the start of the subpath that Z returns to; relative commands add
        // the current point.
        float x = 0, y = 0, startX = 0, startY = 0;
        char command = 0;
        int i = 0;
        while (i < tokens.size()) {
            String token = tokens.get(i);
            // A letter sets the command; a number with no letter before it repeats the previous
            // command.
            if (Character.isLetter(token.charAt(0))) {
                command = token.charAt(0);
                i++;
                if (command == 'Z' || command == 'z') {
                    path.close();
                    // After Z the current point is back at the subpath start, so a following
                    // relative command measures from there.
                    x = startX;
                    y = startY;
                    continue;
                }
            } else if (command == 0) {
                throw new SVGParseException("path data starts without a command: " + d);
            }
            boolean relative = Character.isLowerCase(command);
            // Relative commands add the current point as it was before the command; e.g. at
            // (10,10), "l 5 0" lands at (15,10).
            float dx = relative ? x : 0, dy = relative ? y : 0;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    x = Float.parseFloat(tokens.get(i)) + dx;
                    y = Float.parseFloat(tokens.get(i + 1)) + dy;
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    i += 2;
                    // Pairs after a moveto are line segments, so "M0 0 10 0" draws a line to
                    // (10,0).
                    command = relative ? 'l' : 'L';
                    break;
                case 'L':
                    x = Float.parseFloat(tokens.get(i)) + dx;
                    y = Float.parseFloat(tokens.get(i + 1)) + dy;
                    path.lineTo(x, y);
                    i += 2;
                    break;
                case 'H':
                    x = Float.parseFloat(tokens.get(i++)) + dx;
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = Float.parseFloat(tokens.get(i++)) + dy;
                    path.lineTo(x, y);
                    break;
                case 'C':
                    // The control points and the end point share one offset, the point before the
                    // curve; the end point becomes the new current point.
                    path.cubicTo(Float.parseFloat(tokens.get(i)) + dx, Float.parseFloat(tokens.get(i + 1)) + dy,
                            Float.parseFloat(tokens.get(i + 2)) + dx, Float.parseFloat(tokens.get(i + 3)) + dy,
                            x = Float.parseFloat(tokens.get(i + 4)) + dx, y = Float.parseFloat(tokens.get(i + 5)) + dy);
                    i += 6;
                    break;
                case 'Q':
                    path.quadTo(Float.parseFloat(tokens.get(i)) + dx, Float.parseFloat(tokens.get(i + 1)) + dy,
                            x = Float.parseFloat(tokens.get(i + 2)) + dx, y = Float.parseFloat(tokens.get(i + 3)) + dy);
                    i += 4;
                    break;
                default:
                    throw new SVGParseException("path command not read: " + command);
            }
        }
        return path;
    }

    /**
     * "none" gives null (nothing drawn), no value the given default; the search colour becomes
     * the replace colour.
     */
    private static Integer color(String value, Integer byDefault, int searchColor, int replaceColor) {
        if (value == null) {
            // The default colour also goes through the swap, so a default black can be recoloured.
            return byDefault == null ? null : (byDefault == searchColor ? replaceColor : byDefault);
        }
        if ("none".equals(value)) {
            return null;
        }
        // Short hex doubles each digit, so "#f0a" becomes "#ff00aa", the six-digit form that
        // parseColor reads.
        if (value.matches("#[0-9a-fA-F]{3}")) {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
        }
        // parseColor throws IllegalArgumentException for values it can't read, such as rgb(),
        // which ends the whole parse.
        int color = Color.parseColor(value);
        // Exact ARGB match, alpha included.
        return color == searchColor ? replaceColor : color;
    }

    private static Paint paint(Paint.Style style, int color, float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    private static float attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : number(value);
    }

    private static float number(String value) {
        // Trailing lowercase units or % are dropped, so "2px" reads as 2 and "50%" as 50.
        return Float.parseFloat(value.replaceAll("[a-z%]+$", ""));
    }

    private static float[] numbers(String value) {
        // Splits on whitespace and commas, so "0,0 24 24" and "0 0,24,24" both give four numbers.
        String[] parts = value.trim().split("[\\s,]+");
        float[] out = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = Float.parseFloat(parts[i]);
        }
        return out;
    }
}
