/*
 * Holds the IDs of styles and themes, the values taken by setTheme, dialog constructors and style
 * attributes.
 */
package com.pridelin.flashlight;

public final class R$style {
  public static final int Holo_SeekBar = 2131624101;
  public static final int MyAlertDialog = 2131624102;
  public static final int MyDialog = 2131624103;
  /**
   * Theme_IOSched_NoTitleBar (2131624211) is declared before Theme_IOSched_NoTitle_fullscrren
   * (2131624210) although its value is higher, so source order here says nothing about value
   * order.
   */
  public static final int Theme_IOSched_NoTitleBar = 2131624211;
  public static final int Theme_IOSched_NoTitle_fullscrren = 2131624210;
  public static final int Theme_IOSched_translucent = 2131624212;
  public static final int Theme_IOSched_translucent_fullscrren = 2131624213;
  public static final int myDialogTheme = 2131624300;
  public static final int myTheme = 2131624301;
}
