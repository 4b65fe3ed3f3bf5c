package com.brilazo.ad.service;

import android.app.NotificationChannelGroup;

public abstract class NotificationChannelGroupFactory  {
    public static NotificationChannelGroup createChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }

}
