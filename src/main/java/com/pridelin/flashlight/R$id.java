/*
 * Assigns integer IDs to named view elements for calls such as findViewById. An ID only finds a
 * view inside a hierarchy that contains an element with that ID, so a lookup in the wrong inflated
 * layout gives null rather than an error. Many names share a screen prefix such as about_, lang_,
 * setting_ or scrren_. That prefix groups them here but does not tie them to one layout at the
 * Java level.
 */
package com.pridelin.flashlight;

public final class R$id {
  /**
   * The about_ IDs run in a row from 2131165190 to 2131165198. about_back and setting_back are
   * separate values, so a click handler that switches on getId() needs a case for each.
   */
  public static final int about_back = 2131165190;
  public static final int about_moreproduct = 2131165191;
  public static final int about_name = 2131165192;
  public static final int about_suggest_compass = 2131165193;
  public static final int about_suggest_ipchaxun = 2131165194;
  public static final int about_suggest_nxb = 2131165195;
  public static final int about_suggest_xbq = 2131165196;
  public static final int about_upgrade = 2131165197;
  public static final int about_version = 2131165198;
  public static final int addetail_cancel = 2131165253;
  public static final int addetail_confirm = 2131165254;
  public static final int addetail_desc = 2131165255;
  public static final int addetail_thumb = 2131165256;
  public static final int addetail_title = 2131165257;
  public static final int aditem = 2131165258;
  public static final int aditem_thumb = 2131165259;
  public static final int aditem_title = 2131165260;
  public static final int adlist = 2131165261;
  public static final int app_contan_lin = 2131165267;
  public static final int app_down_percent = 2131165268;
  public static final int app_lin_item = 2131165269;
  public static final int banner = 2131165271;
  public static final int bottomUp = 2131165275;
  public static final int color_cancel = 2131165288;
  public static final int color_listview = 2131165289;
  /**
   * coloritem0 to coloritem6 are seven consecutive IDs, 2131165290 to 2131165296, followed by
   * coloritem_check at 2131165297. The run is consecutive in this listing, but coloritem0 plus an
   * index is no stable way to reach an item, so each constant is best named directly.
   */
  public static final int coloritem0 = 2131165290;
  public static final int coloritem1 = 2131165291;
  public static final int coloritem2 = 2131165292;
  public static final int coloritem3 = 2131165293;
  public static final int coloritem4 = 2131165294;
  public static final int coloritem5 = 2131165295;
  public static final int coloritem6 = 2131165296;
  public static final int coloritem_check = 2131165297;
  public static final int comment_go = 2131165298;
  public static final int comment_look = 2131165299;
  public static final int comment_nomore = 2131165300;
  /**
   * content (2131165301) and handle (2131165333) share their names with R$attr.content and
   * R$attr.handle, whose values 2130837594 and 2130837653 differ. View IDs and attribute IDs
   * cannot stand in for one another.
   */
  public static final int content = 2131165301;
  public static final int down_progress = 2131165313;
  public static final int drawe_img = 2131165314;
  public static final int drawer_bottom_up = 2131165315;
  public static final int drawer_nowebconain = 2131165316;
  public static final int drawer_retry = 2131165317;
  public static final int drawerloading = 2131165318;
  public static final int fl_video = 2131165327;
  public static final int frame_about_banner_ad = 2131165330;
  public static final int handle = 2131165333;
  public static final int hot_list = 2131165336;
  public static final int image_btn_cancel = 2131165342;
  /**
   * lang_back and the six other lang_ IDs are all distinct, so a choice made from the clicked view
   * has to be compared against each one.
   */
  public static final int lang_back = 2131165349;
  public static final int lang_ch = 2131165350;
  public static final int lang_en = 2131165351;
  public static final int lang_fch = 2131165352;
  public static final int lang_rid = 2131165353;
  public static final int lang_russian = 2131165354;
  public static final int lang_yuenan = 2131165355;
  /**
   * leftToRight, rightToLeft, topDown and bottomUp lie far apart in value (2131165358, 2131165403,
   * 2131165499, 2131165275) because the IDs follow name order, not meaning.
   */
  public static final int leftToRight = 2131165358;
  public static final int light_container = 2131165359;
  public static final int light_flick = 2131165360;
  public static final int light_rightclose = 2131165361;
  public static final int light_rightseekbar = 2131165362;
  public static final int light_sos = 2131165363;
  public static final int light_tel = 2131165364;
  public static final int light_tel_tips = 2131165365;
  public static final int light_topcontain = 2131165366;
  public static final int main_about = 2131165373;
  public static final int main_container = 2131165374;
  public static final int main_mask = 2131165375;
  public static final int notify_des = 2131165385;
  public static final int notify_img = 2131165386;
  public static final int notify_progress = 2131165387;
  public static final int notify_title = 2131165388;
  public static final int pagertab_pager = 2131165392;
  public static final int pagertab_tabs = 2131165393;
  public static final int preview_view = 2131165395;
  public static final int progress_txt = 2131165398;
  public static final int relay_layout = 2131165401;
  public static final int rightToLeft = 2131165403;
  public static final int scrren_bk = 2131165410;
  public static final int scrren_close = 2131165411;
  public static final int scrren_flash_container = 2131165412;
  public static final int scrren_flick = 2131165413;
  public static final int scrren_lightseekbar = 2131165414;
  public static final int scrren_tel = 2131165415;
  public static final int scrren_tel_container = 2131165416;
  public static final int scrren_tel_tips = 2131165417;
  public static final int scrren_timesseekbar = 2131165418;
  public static final int scrren_warn = 2131165419;
  public static final int scrren_warn_container = 2131165420;
  public static final int setting_about = 2131165432;
  public static final int setting_back = 2131165433;
  public static final int setting_bug = 2131165434;
  public static final int setting_lauwage = 2131165435;
  public static final int setting_light = 2131165436;
  public static final int setting_openlightContainer = 2131165437;
  public static final int setting_rate = 2131165438;
  public static final int setting_share = 2131165439;
  public static final int setting_sound = 2131165440;
  public static final int setting_soundContainer = 2131165441;
  public static final int sg_down = 2131165442;
  public static final int sg_size = 2131165443;
  public static final int sg_thumb = 2131165444;
  public static final int sg_title = 2131165445;
  public static final int sg_version = 2131165446;
  public static final int suggest_back = 2131165459;
  public static final int suggest_contain = 2131165460;
  public static final int suggest_input = 2131165461;
  public static final int suggest_send = 2131165462;
  /**
   * te_imgRight (2131165478) sorts ahead of te_imgbottom (2131165479) because capital letters sort
   * before lowercase ones. The field has to be written with the capital R.
   */
  public static final int te_colorselect = 2131165477;
  public static final int te_imgRight = 2131165478;
  public static final int te_imgbottom = 2131165479;
  public static final int te_imgleft = 2131165480;
  public static final int te_imgleftbottom = 2131165481;
  public static final int te_imglefttop = 2131165482;
  public static final int te_imgrightbottom = 2131165483;
  public static final int te_imgrighttop = 2131165484;
  public static final int te_imgtop = 2131165485;
  public static final int te_interfacelayout = 2131165486;
  public static final int te_screencenter = 2131165487;
  public static final int te_setting = 2131165488;
  public static final int te_tagcenter = 2131165489;
  public static final int topDown = 2131165499;
  /**
   * tv_privacy_policy and tv_user_agreement are view IDs. The privacy_policy and user_agreement
   * strings in R$string have other values: setText takes the string IDs, and findViewById takes
   * these.
   */
  public static final int tv_hint = 2131165508;
  public static final int tv_privacy_policy = 2131165511;
  public static final int tv_user_agreement = 2131165516;
  public static final int webview = 2131165526;
  public static final int widget_led = 2131165527;
  public static final int widget_scrren = 2131165528;
  /**
   * The xlistview_ view IDs number nine in all, three for the footer and six for the header, and
   * no other element shares any of them.
   */
  public static final int xlistview_footer_content = 2131165531;
  public static final int xlistview_footer_hint_textview = 2131165532;
  public static final int xlistview_footer_progressbar = 2131165533;
  public static final int xlistview_header_arrow = 2131165534;
  public static final int xlistview_header_content = 2131165535;
  public static final int xlistview_header_hint_textview = 2131165536;
  public static final int xlistview_header_progressbar = 2131165537;
  public static final int xlistview_header_text = 2131165538;
  public static final int xlistview_header_time = 2131165539;
}
