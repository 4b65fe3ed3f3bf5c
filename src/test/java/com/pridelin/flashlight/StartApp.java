/*
 * Starts the app's launcher activity the way a home screen would, then prints every visible text
 * and saves a picture of the screen and any windows over it. The launcher activity is found by
 * asking the package manager for MAIN/LAUNCHER in this package, built with Robolectric, and the
 * looper is run so posted work and dialogs appear. Every window registered with
 * WindowManagerGlobal is drawn onto one bitmap, the activity's own window first and each other
 * window centred over it, and the result is written as a PNG.
 */
package com.pridelin.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way the launcher does: the manifest's MAIN/LAUNCHER activity, with the
 * application class, then prints the text on screen and saves the windows to target/start.png.
 * An example to run by hand (README), kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws IndexOutOfBoundsException if the manifest
        // declares no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The implicit intent is made explicit with the resolved class, so the activity sees the
        // same intent a launcher would send.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // asSubclass fails with ClassCastException if the resolved name is not an Activity, before
        // any build is attempted.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        // The main looper is run so that dialogs shown from posted work are attached before the
        // windows are collected.
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + activity.getClass().getSimpleName()
                + " in " + RuntimeEnvironment.getApplication().getClass().getSimpleName());

        // The reflected list is copied, so the reordering below does not touch
        // WindowManagerGlobal's own list.
        List<View> windows = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        View screen = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from throwing on a zero width or height if the decor
        // view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        // The activity's window first, then the windows over it (dialogs), centred as Android
        // places a dialog.
        windows.remove(screen);
        windows.add(0, screen);
        for (View window : windows) {
            // Windows with no width have not been laid out, so they are skipped for both the
            // printed text and the drawing.
            if (window.getWidth() == 0) {
                continue;
            }
            printText(window);
            canvas.save();
            // The centring offset is half the size difference: a 400-wide dialog on a 480-wide
            // screen is moved right by 40.
            if (window != screen) {
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f,
                        (screen.getHeight() - window.getHeight()) / 2f);
            }
            window.draw(canvas);
            // restore undoes the translate, so each window starts from the canvas origin.
            canvas.restore();
        }
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out.getAbsolutePath());
    }

    private static void printText(View view) {
        // A view that is not VISIBLE is skipped with all its children, so hidden text is not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, which keeps blank labels out of the listing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The walk is depth-first, so text is printed in the order the children appear in the
        // tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
