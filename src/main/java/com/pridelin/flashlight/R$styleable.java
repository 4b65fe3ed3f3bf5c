/*
 * Provides two arrays of attribute IDs and the index of each attribute within them; a TypedArray
 * obtained with one of these arrays is read at these indexes.
 */
package com.pridelin.flashlight;

public final class R$styleable {
  /**
   * Each index equals the position of the matching R$attr ID in pagerSlidingTabStripAttrs. Index 0
   * holds 2130837611 (R$attr.dividerColor), and index 10 holds 2130837815
   * (R$attr.underlineHeight).
   */
  public static final int PagerSlidingTabStrip_dividerColor = 0;
  public static final int PagerSlidingTabStrip_indicatorColor = 1;
  public static final int PagerSlidingTabStrip_indicatorHeight = 2;
  public static final int PagerSlidingTabStrip_scrollOffset = 3;
  public static final int PagerSlidingTabStrip_shouldExpand = 4;
  public static final int PagerSlidingTabStrip_tabBackground = 5;
  public static final int PagerSlidingTabStrip_tabPaddingLeftRight = 6;
  public static final int PagerSlidingTabStrip_tabdividerPadding = 7;
  public static final int PagerSlidingTabStrip_tabtextAllCaps = 8;
  public static final int PagerSlidingTabStrip_underlineColor = 9;
  public static final int PagerSlidingTabStrip_underlineHeight = 10;
  /**
   * The same holds for slidingDrawerAttrs: index 3 holds 2130837594 (R$attr.content), and index 7
   * holds 2130837708 (R$attr.orientation).
   */
  public static final int SlidingDrawer_allowSingleTap = 0;
  public static final int SlidingDrawer_animateOnClick = 1;
  public static final int SlidingDrawer_collapsedOffset = 2;
  public static final int SlidingDrawer_content = 3;
  public static final int SlidingDrawer_expandedOffset = 4;
  public static final int SlidingDrawer_handle = 5;
  public static final int SlidingDrawer_marginRight = 6;
  public static final int SlidingDrawer_orientation = 7;

  /**
   * The entries ascend in value. Inserting an attribute shifts every later position, so the index
   * constants above must be renumbered along with it.
   */
  public static final int[] pagerSlidingTabStripAttrs = new int[] {
    2130837611, 2130837664, 2130837665, 2130837735, 
    2130837743, 2130837769, 2130837770, 2130837771, 
    2130837772, 2130837814, 2130837815
  };
  public static final int[] slidingDrawerAttrs = new int[] {
    2130837542, 2130837546, 2130837581, 2130837594, 
    2130837632, 2130837653, 2130837698, 2130837708
  };
}
