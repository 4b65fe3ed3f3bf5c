/*
 * Holds the IDs of two raw resources, opened as byte streams through Resources.openRawResource.
 */
package com.pridelin.flashlight;

public final class R$raw {
  public static final int key = 2131492865;
  public static final int morse = 2131492866;
}
