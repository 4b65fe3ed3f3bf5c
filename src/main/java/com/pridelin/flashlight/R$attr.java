/*
 * Lists the integer IDs of custom XML attributes. Every one of them reappears in one of the two ID
 * arrays of R$styleable: eight in slidingDrawerAttrs and eleven in pagerSlidingTabStripAttrs.
 */
package com.pridelin.flashlight;

public final class R$attr {
  /**
   * These values must stay equal to the entries of those arrays, because a TypedArray built from
   * such an array is read by position, not by these names; allowSingleTap, for example, is
   * 2130837542 here and also sits at index 0 of slidingDrawerAttrs.
   */
  public static final int allowSingleTap = 2130837542;
  public static final int animateOnClick = 2130837546;
  public static final int collapsedOffset = 2130837581;
  public static final int content = 2130837594;
  public static final int dividerColor = 2130837611;
  public static final int expandedOffset = 2130837632;
  public static final int handle = 2130837653;
  public static final int indicatorColor = 2130837664;
  public static final int indicatorHeight = 2130837665;
  public static final int marginRight = 2130837698;
  public static final int orientation = 2130837708;
  public static final int scrollOffset = 2130837735;
  public static final int shouldExpand = 2130837743;
  public static final int tabBackground = 2130837769;
  public static final int tabPaddingLeftRight = 2130837770;
  public static final int tabdividerPadding = 2130837771;
  public static final int tabtextAllCaps = 2130837772;
  public static final int underlineColor = 2130837814;
  public static final int underlineHeight = 2130837815;
}
