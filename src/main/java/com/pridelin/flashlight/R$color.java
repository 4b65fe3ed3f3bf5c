/*
 * Holds the integer IDs of five color resources for Android resource lookups.
 */
package com.pridelin.flashlight;

public final class R$color {
  public static final int activity_bg = 2130968603;
  public static final int back_selector = 2130968606;
  public static final int background_tab_pressed = 2130968611;
  public static final int item_selector = 2130968636;
  public static final int text_selector = 2130968671;
}
