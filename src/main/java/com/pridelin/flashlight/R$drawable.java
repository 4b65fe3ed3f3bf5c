/*
 * Maps drawable resource names to the integer IDs that image calls such as setImageResource,
 * setBackgroundResource and Resources.getDrawable accept. The fields are compile-time constants,
 * so javac copies each value into every class that reads it, and a changed value reaches those
 * callers only after they are recompiled. All values are plain int, so passing one where a string
 * or layout ID is wanted compiles without error and shows up only at run time. In this listing the
 * IDs ascend in the alphabetical order of the names, with gaps.
 */
package com.pridelin.flashlight;

public final class R$drawable {
  /**
   * Nothing in the value marks a selector: back_btn_selector gets the lowest ID, 2131099735, only
   * because its name sorts first.
   */
  public static final int back_btn_selector = 2131099735;
  public static final int background_tab = 2131099736;
  public static final int bg1_pressed = 2131099737;
  public static final int bg2_pressed = 2131099738;
  public static final int bg_actionbar = 2131099739;
  /**
   * The bg_led_off_widget and bg_led_on_widget IDs are separate, so showing an on or off state
   * means passing one constant or the other. The jump from bg_actionbar (2131099739) to
   * bg_led_off_widget (2131099743) shows that no drawable ID can be derived from another by adding
   * an offset.
   */
  public static final int bg_led_off_widget = 2131099743;
  public static final int bg_led_on_widget = 2131099744;
  public static final int bg_pressed = 2131099746;
  public static final int bg_pressed_widget = 2131099747;
  public static final int bg_screen_widget = 2131099748;
  public static final int bg_statusbar = 2131099749;
  /**
   * Each button image has its plain form and its _pressed form under its own ID. btn_check_off is
   * 2131099752 and btn_check_off_pressed is 2131099753, adjacent here because no other name sorts
   * between them.
   */
  public static final int btn_check_off = 2131099752;
  public static final int btn_check_off_pressed = 2131099753;
  public static final int btn_check_on = 2131099754;
  public static final int btn_check_on_pressed = 2131099755;
  public static final int btn_close_screenlight = 2131099760;
  public static final int btn_close_screenlight_pressed = 2131099761;
  public static final int btn_default_disable = 2131099762;
  public static final int btn_default_normal = 2131099763;
  public static final int btn_default_pressed = 2131099764;
  public static final int btn_flash_normal = 2131099765;
  public static final int btn_flash_on = 2131099766;
  public static final int btn_flash_on_pressed = 2131099767;
  public static final int btn_flash_pressed = 2131099768;
  /**
   * btn_radio_off (2131099769) and btn_radio_off_pressed (2131099771) lie two apart, not one, so
   * even paired variants cannot be reached by adding 1.
   */
  public static final int btn_radio_off = 2131099769;
  public static final int btn_radio_off_pressed = 2131099771;
  public static final int btn_radio_on = 2131099773;
  public static final int btn_radio_on_pressed = 2131099775;
  public static final int btn_screen_normal = 2131099777;
  public static final int btn_screen_pressed = 2131099778;
  public static final int btn_start_default_normal = 2131099779;
  public static final int btn_start_default_pressed = 2131099780;
  public static final int button_btn_selector = 2131099781;
  public static final int circle_progress = 2131099782;
  public static final int close_btn_selector = 2131099783;
  public static final int color_press = 2131099784;
  public static final int colorselectbg = 2131099785;
  public static final int customprogress = 2131099786;
  public static final int dfdfdfd = 2131099787;
  public static final int dialog_full_holo_light = 2131099788;
  public static final int download_btn_selector = 2131099789;
  public static final int edit_bk = 2131099791;
  public static final int huilv = 2131099792;
  public static final int ic_aboutus = 2131099793;
  public static final int ic_bq = 2131099794;
  public static final int ic_cancel = 2131099801;
  public static final int ic_color_selected = 2131099802;
  public static final int ic_colorset = 2131099803;
  public static final int ic_cp = 2131099805;
  /**
   * The ic_flash group holds the plain and _widget forms of the on and off images as five distinct
   * IDs. The only thing that picks the widget form or the plain form is which constant gets
   * passed.
   */
  public static final int ic_flash = 2131099808;
  public static final int ic_flash_off_widget = 2131099809;
  public static final int ic_flash_on = 2131099810;
  public static final int ic_flash_on_widget = 2131099811;
  /**
   * The ic_flashing_, ic_sosflash_, ic_touchflash_ and ic_warninglight_ images each come as a
   * turnoff and turnon pair. In every pair here turnoff is one below turnon, for example
   * 2131099812 and 2131099813.
   */
  public static final int ic_flashing_turnoff = 2131099812;
  public static final int ic_flashing_turnon = 2131099813;
  public static final int ic_forward_actionbar = 2131099814;
  public static final int ic_logo = 2131099816;
  public static final int ic_notification = 2131099817;
  public static final int ic_notify_download = 2131099818;
  public static final int ic_notify_finish = 2131099819;
  public static final int ic_nx = 2131099820;
  public static final int ic_qr = 2131099821;
  public static final int ic_screen = 2131099822;
  public static final int ic_screen_widget = 2131099823;
  public static final int ic_send_feedback = 2131099824;
  public static final int ic_settings = 2131099825;
  public static final int ic_sosflash_turnoff = 2131099826;
  public static final int ic_sosflash_turnon = 2131099827;
  public static final int ic_tag_normal = 2131099829;
  public static final int ic_touchflash_turnoff = 2131099830;
  public static final int ic_touchflash_turnon = 2131099831;
  public static final int ic_warninglight_turnoff = 2131099832;
  public static final int ic_warninglight_turnon = 2131099833;
  public static final int img_btn_bg = 2131099834;
  public static final int ipchaxun = 2131099835;
  public static final int line_about = 2131099836;
  public static final int list_divider = 2131099837;
  public static final int listitem_btn_selector = 2131099838;
  /**
   * logo, logo_aboutus and ic_logo are three different IDs (2131099839, 2131099840 and
   * 2131099816).
   */
  public static final int logo = 2131099839;
  public static final int logo_aboutus = 2131099840;
  public static final int menu_dropdown_panel = 2131099841;
  public static final int openapp_btn_selector = 2131099854;
  public static final int progress_bg_holo_light = 2131099856;
  public static final int progress_primary_holo_light = 2131099857;
  public static final int progress_style = 2131099858;
  public static final int radio_select_selector = 2131099859;
  public static final int radio_unselect_selector = 2131099860;
  public static final int repeat = 2131099861;
  public static final int scrollbar_handle = 2131099862;
  public static final int scrren_flick_btn_selector = 2131099863;
  public static final int scrren_sos_btn_selector = 2131099864;
  public static final int scrren_touch_btn_selector = 2131099865;
  /**
   * The scrubber_ block runs without gaps from 2131099866 to 2131099882, seventeen IDs in all. Its
   * names must be used exactly as they stand, for example scrubber_primary_sreen.
   */
  public static final int scrubber_control_disabled_holo = 2131099866;
  public static final int scrubber_control_focused_holo = 2131099867;
  public static final int scrubber_control_normal_flasha = 2131099868;
  public static final int scrubber_control_normal_holo = 2131099869;
  public static final int scrubber_control_normal_screen = 2131099870;
  public static final int scrubber_control_pressed_holo = 2131099871;
  public static final int scrubber_control_pressed_screen = 2131099872;
  public static final int scrubber_control_selector_holo = 2131099873;
  public static final int scrubber_control_selector_holo_gray = 2131099874;
  public static final int scrubber_primary_holo = 2131099875;
  public static final int scrubber_primary_sreen = 2131099876;
  public static final int scrubber_progress_horizontal_holo_dark = 2131099877;
  public static final int scrubber_progress_horizontal_holo_gray = 2131099878;
  public static final int scrubber_secondary_holo = 2131099879;
  public static final int scrubber_track_flasha = 2131099880;
  public static final int scrubber_track_holo_dark = 2131099881;
  public static final int scrubber_track_holo_flash = 2131099882;
  public static final int setting_checkbox_selector = 2131099883;
  public static final int setting_item_bottom_selector = 2131099884;
  public static final int setting_item_selector = 2131099885;
  public static final int setting_item_top_selector = 2131099886;
  public static final int shadow_actionbar = 2131099887;
  public static final int shadow_foot = 2131099888;
  public static final int spinner_76_inner = 2131099889;
  public static final int ssdk_logo = 2131099890;
  public static final int te_flashbtn_selector = 2131099891;
  public static final int te_flashbtnon_selector = 2131099892;
  public static final int te_scrrenbtn_selector = 2131099893;
  public static final int textfield_activated_holo_dark = 2131099894;
  public static final int textfield_default_holo_dark = 2131099895;
  public static final int tips = 2131099896;
  public static final int toast_frame = 2131099897;
  public static final int translate = 2131099900;
  public static final int video = 2131099901;
  public static final int widget_led_selector = 2131099902;
  public static final int widget_scrren_selector = 2131099903;
  public static final int widgetview_flashlight = 2131099904;
  public static final int widgetview_screen = 2131099905;
  /**
   * xlistview_arrow has the highest drawable ID, 2131099906, and is the last entry.
   */
  public static final int xlistview_arrow = 2131099906;
}
