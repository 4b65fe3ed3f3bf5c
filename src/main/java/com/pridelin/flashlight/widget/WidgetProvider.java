/*
 * Renders a home-screen widget with one clickable view, ll_all, in either a lit or an unlit style,
 * and pushes it to the widget host. When lit, tapping it sends an "action_led_off" broadcast that
 * onReceive handles; when unlit, tapping it opens LightActivity2V21. refreshWidget derives the
 * style from the static running flags of LightActivity and LightActivity2, while updateLedWidget
 * and resetWidget are told which style to show.
 */
package com.pridelin.flashlight.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pridelin.flashlight.LightActivity;
import com.pridelin.flashlight.LightActivity2;
import com.pridelin.flashlight.LightActivity2V21;
import com.pridelin.flashlight.R;
import com.pridelin.flashlight.ctrl.AppUtils;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * ledState must be non-null. Any value other than the two action strings still pushes a fresh
     * layout with no image, background or click handler set.
     */
    public static void updateLedWidget( Context context,String ledState) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main_flashlight);
        if (ledState.equals("action_led_on")) {
            remoteViews.setImageViewResource(R.id.ll_all, R.drawable.flashlight_on_icon);
            remoteViews.setInt(R.id.ll_all, "setBackgroundResource", R.drawable.shape_widget_on_bg);
            // The broadcast Intent names an action but no component, and request code 0 is shared
            // with the activity PendingIntents below.
            remoteViews.setOnClickPendingIntent(R.id.ll_all, PendingIntent.getBroadcast(context, 0, new Intent("action_led_off"), PendingIntent.FLAG_IMMUTABLE));
        } else if (ledState.equals("action_led_off")) {
            remoteViews.setImageViewResource(R.id.ll_all, R.drawable.flashlight_off_icon);
            remoteViews.setInt(R.id.ll_all, "setBackgroundResource", R.drawable.shape_widget_off_bg);

            Intent intent = new Intent(context, LightActivity2V21.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.ll_all, pendingIntent);
        }
        // Applies the same views to every instance of this provider, unlike refreshWidget, which
        // updates one id.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), remoteViews);
    }

    /**
     * Always shows the unlit style and the launch-activity click, whatever the running flags say.
     */
    public static void resetWidget(Context context){
        RemoteViews remoteViews =  new RemoteViews("com.pridelin.flashlight", R.layout.widget_main_flashlight);
        remoteViews.setImageViewResource(R.id.ll_all, R.drawable.flashlight_off_icon);
        remoteViews.setInt(R.id.ll_all, "setBackgroundResource", R.drawable.shape_widget_off_bg);

        remoteViews.setOnClickPendingIntent(R.id.ll_all, PendingIntent.getActivity(context, 0, new Intent(context, LightActivity2V21.class), PendingIntent.FLAG_IMMUTABLE));

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), remoteViews);
    }

    /**
     * Called once per id by onUpdate and onEnabled, so each instance is rebuilt from the current
     * flags.
     */
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main_flashlight);
        // Either activity running counts as lit. Only when both flags are false does the widget
        // fall back to the unlit style.
        if (LightActivity.running || LightActivity2.running) {
            remoteViews.setImageViewResource(R.id.ll_all, R.drawable.flashlight_on_icon);
            remoteViews.setInt(R.id.ll_all, "setBackgroundResource", R.drawable.shape_widget_on_bg);
            remoteViews.setOnClickPendingIntent(R.id.ll_all, PendingIntent.getBroadcast(context, 0, new Intent("action_led_off"), PendingIntent.FLAG_IMMUTABLE));
        } else {
            remoteViews.setImageViewResource(R.id.ll_all, R.drawable.flashlight_off_icon);
            remoteViews.setInt(R.id.ll_all, "setBackgroundResource", R.drawable.shape_widget_off_bg);

            remoteViews.setOnClickPendingIntent(R.id.ll_all, PendingIntent.getActivity(context, 0, new Intent(context, LightActivity2V21.class), PendingIntent.FLAG_IMMUTABLE));

        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Brings instances that already exist into line with the current running flags when the first
     * one is added.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int appWidgetId : manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class))) {
            refreshWidget(context, manager, appWidgetId);
        }
    }

    /**
     * super.onReceive runs first so the framework can still route its own widget broadcasts to
     * onUpdate, onEnabled and the other callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null) {
            String action = intent.getAction();
            // isEmpty rules out a null action before equals is called on it.
            if (!TextUtils.isEmpty(action) && action.equals("action_led_off")) {
                LightActivity.showNotification(context, false);
                // The notification is updated for every "action_led_off" broadcast. The widget
                // switches to unlit, and the pref is cleared, only when the pref says the light is
                // open and neither activity is running.
                if (AppUtils.getBooleanPref(context, "SHARE_ISLIGHTOPEN", false) && !LightActivity2.running && !LightActivity.running) {
                    updateLedWidget(context, "action_led_off");
                    AppUtils.putBooleanPref(context, "SHARE_ISLIGHTOPEN", false);
                }
            }
        }
    }

    /**
     * Rebuilds only the ids the host passed in.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            refreshWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
