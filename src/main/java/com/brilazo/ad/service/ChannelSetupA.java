/*
 * Holds an empty static hook that initChannel calls first.
 */
package com.brilazo.ad.service;

public abstract class ChannelSetupA {
    public static void prepare() {
    }

}
