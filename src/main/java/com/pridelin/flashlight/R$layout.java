/*
 * Holds the IDs of layout resources, which setContentView and LayoutInflater.inflate take to build
 * a view hierarchy. A layout ID only tells the inflater which file to read. The R$id constants are
 * then looked up inside the views it creates.
 */
package com.pridelin.flashlight;

public final class R$layout {
  public static final int aboutus = 2131361820;
  public static final int activity_splash = 2131361823;
  public static final int activity_web_view = 2131361824;
  public static final int addetailactivity = 2131361825;
  public static final int colorselect_item = 2131361827;
  public static final int colorselectdialog = 2131361828;
  public static final int commentdialog = 2131361829;
  public static final int languagesetting = 2131361834;
  /**
   * lightactivity (2131361835) and lightactivity2 (2131361836) are two separate layouts, and which
   * one a screen shows depends only on the constant passed.
   */
  public static final int lightactivity = 2131361835;
  public static final int lightactivity2 = 2131361836;
  public static final int main = 2131361837;
  public static final int notify_compelte = 2131361844;
  public static final int notify_content = 2131361845;
  public static final int privacy_policy_layout = 2131361848;
  public static final int progress_dialog_fragment = 2131361849;
  public static final int scrrenlight = 2131361850;
  public static final int scrrenwidgt = 2131361851;
  public static final int settingactivity = 2131361855;
  public static final int suggest_item = 2131361857;
  public static final int suggestactivity = 2131361858;
  public static final int suggestfragment = 2131361859;
  public static final int widget = 2131361861;
  public static final int xlistview_footer = 2131361862;
  public static final int xlistview_header = 2131361863;
}
