/*
 * Holds the integer IDs of four animation resources, as taken by AnimationUtils.loadAnimation.
 */
package com.pridelin.flashlight;

public final class R$anim {
  public static final int appear = 2130771980;
  public static final int disappear = 2130771993;
  public static final int layoutappear = 2130771994;
  public static final int nomal = 2130771995;
}
