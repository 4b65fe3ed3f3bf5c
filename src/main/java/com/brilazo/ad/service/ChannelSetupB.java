/*
 * Holds an empty static hook that initChannel calls before creating its channel.
 */
package com.brilazo.ad.service;

public abstract class ChannelSetupB {
    public static void prepareNotifications() {
    }

}
