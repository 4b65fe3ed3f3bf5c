/*
 * Holds the IDs of text resources, which Context.getString and Resources.getText turn into text
 * for the device's current locale. An ID that isn't in the packaged string table makes Resources
 * throw Resources.NotFoundException rather than return null. A mistake such as passing an ID from
 * another R class therefore shows up only at run time.
 */
package com.pridelin.flashlight;

public final class R$string {
  /**
   * The about_ strings form one unbroken run, 2131558427 to 2131558434, in the order of their
   * names.
   */
  public static final int about_checkversion = 2131558427;
  public static final int about_company = 2131558428;
  public static final int about_mailbug = 2131558429;
  public static final int about_maincontent = 2131558430;
  public static final int about_other = 2131558431;
  public static final int about_setting = 2131558432;
  public static final int about_suggest = 2131558433;
  public static final int about_version_latest = 2131558434;
  /**
   * allow (2131558435) and notallow (2131558488) are unrelated IDs that lie far apart because IDs
   * follow name order.
   */
  public static final int allow = 2131558435;
  public static final int app_name = 2131558436;
  public static final int colormode = 2131558447;
  public static final int comment_desc = 2131558448;
  public static final int comment_later = 2131558449;
  public static final int comment_nomore = 2131558450;
  public static final int comment_rate = 2131558451;
  public static final int dlg_choose = 2131558455;
  /**
   * download_failed and download_failed1 are distinct entries, and so are qr_version_updating and
   * qr_version_updating1. The trailing 1 names a different string, not a variant that Android
   * picks on its own.
   */
  public static final int download_failed = 2131558458;
  public static final int download_failed1 = 2131558459;
  public static final int downloaded_and_install = 2131558460;
  public static final int emptyinput = 2131558461;
  public static final int failed_connect_led = 2131558462;
  public static final int failed_install = 2131558463;
  public static final int file_download_complete = 2131558464;
  public static final int getversionfailed = 2131558465;
  public static final int hint_input = 2131558466;
  public static final int loading = 2131558470;
  public static final int lost_apk = 2131558471;
  public static final int main_app_update = 2131558472;
  public static final int main_back = 2131558473;
  public static final int main_cancel = 2131558474;
  /**
   * main_forceupdate_tag and main_update_tag are two separate strings, and only the constant the
   * caller passes decides between the forced wording and the normal one.
   */
  public static final int main_forceupdate_tag = 2131558475;
  public static final int main_led = 2131558476;
  public static final int main_no_led = 2131558477;
  public static final int main_scrren = 2131558478;
  public static final int main_share = 2131558479;
  public static final int main_update_now = 2131558480;
  public static final int main_update_tag = 2131558481;
  public static final int more_product = 2131558482;
  public static final int more_share = 2131558483;
  public static final int more_share_soft = 2131558484;
  public static final int msg_remove_ad = 2131558485;
  public static final int not_found_app = 2131558486;
  public static final int not_net_connect = 2131558487;
  public static final int notallow = 2131558488;
  public static final int notification_desc = 2131558489;
  public static final int notwork = 2131558490;
  public static final int privacy_policy = 2131558492;
  public static final int privacy_policy_hint = 2131558493;
  public static final int qr_toast_vition_updating = 2131558495;
  public static final int qr_version_updating = 2131558496;
  public static final int qr_version_updating1 = 2131558497;
  public static final int qs_led_title = 2131558498;
  public static final int qs_screen_title = 2131558499;
  public static final int sdcard_need = 2131558501;
  public static final int sending = 2131558504;
  public static final int setting_about = 2131558505;
  public static final int setting_language = 2131558506;
  public static final int setting_look_ad = 2131558507;
  public static final int setting_mail = 2131558508;
  public static final int setting_openlight = 2131558509;
  public static final int setting_opensound = 2131558510;
  public static final int setting_rate = 2131558511;
  public static final int setting_share = 2131558512;
  public static final int setting_title = 2131558513;
  public static final int suggest_fail = 2131558542;
  public static final int suggest_success = 2131558543;
  public static final int user_agreement = 2131558546;
  public static final int warm_prompt = 2131558547;
  public static final int widget_led_title = 2131558548;
  public static final int widget_note = 2131558549;
  public static final int widget_scrren_title = 2131558550;
  /**
   * The xlistview_ strings hold two footer hints, three header hints and
   * xlistview_header_last_time. The normal and ready hints exist for both footer and header, while
   * loading exists only for the header.
   */
  public static final int xlistview_footer_hint_normal = 2131558551;
  public static final int xlistview_footer_hint_ready = 2131558552;
  public static final int xlistview_header_hint_loading = 2131558553;
  public static final int xlistview_header_hint_normal = 2131558554;
  public static final int xlistview_header_hint_ready = 2131558555;
  public static final int xlistview_header_last_time = 2131558556;
}
