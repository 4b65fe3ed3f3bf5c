/*
 * Holds the integer IDs of dimension resources. Each ID is a key, not a size;
 * Resources.getDimensionPixelSize turns it into pixels for the screen's density.
 */
package com.pridelin.flashlight;

public final class R$dimen {
  public static final int activity_horizontal_margin = 2131034190;
  public static final int activity_vertical_margin = 2131034191;
  /**
   * collapsed_offset and expanded_offset share wording with the collapsedOffset and expandedOffset
   * attributes in R$attr, but they are separate IDs of another resource type.
   */
  public static final int collapsed_offset = 2131034196;
  public static final int expanded_offset = 2131034207;
  public static final int horizontal_handle_height = 2131034218;
  public static final int horizontal_handle_width = 2131034219;
  public static final int shape_corner_radius = 2131034241;
  public static final int shape_stroke_width = 2131034242;
  public static final int sliding_drawer_outter_height = 2131034244;
  public static final int sliding_drawer_outter_width = 2131034245;
  public static final int vertical_handle_height = 2131034254;
  public static final int vertical_handle_width = 2131034255;
  public static final int view_margin = 2131034256;
}
