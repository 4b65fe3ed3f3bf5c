package com.brilazo.ad;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 0x7f04002e;
        public static final int colorPrimary = 0x7f04002f;
        public static final int colorPrimaryDark = 0x7f040030;
        public static final int divider_color = 0x7f040035;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f05004e;
        public static final int activity_vertical_margin = 0x7f05004f;
        public static final int ad_dialog_min_width_major = 0x7f050050;
        public static final int ad_dialog_min_width_minor = 0x7f050051;
        public static final int adview_dialog_size = 0x7f050052;
        public static final int apk_icon_size = 0x7f050053;
        public static final int divider_height = 0x7f05005e;
        public static final int install_btn_height = 0x7f05006c;
        public static final int install_btn_width = 0x7f05006d;
        public static final int item_padding = 0x7f05006e;
        public static final int skip_title_size = 0x7f050083;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ad_placeholder = 0x7f060056;
        public static final int customprogress = 0x7f06008a;
        public static final int download_progress_horizontal = 0x7f06008e;
        public static final int press_color = 0x7f0600cf;

        private drawable() {
        }
    }

    public static final class id {
        public static final int activity_main = 0x7f070043;
        public static final int adlist = 0x7f07004d;
        public static final int adlist_head_id = 0x7f07004e;
        public static final int adview = 0x7f07004f;
        public static final int btn_install = 0x7f07005c;
        public static final int content_view = 0x7f070077;
        public static final int custom_progress_icon = 0x7f07007a;
        public static final int custom_progressbar = 0x7f07007b;
        public static final int divider = 0x7f070080;
        public static final int footer_progressbar = 0x7f070090;
        public static final int iv_icon = 0x7f0700a4;
        public static final int launch_adview = 0x7f0700ac;
        public static final int lin_custom_progress_icon = 0x7f0700b7;
        public static final int progressbar = 0x7f0700d7;
        public static final int text = 0x7f070132;
        public static final int tv_custom_progress_status = 0x7f07013e;
        public static final int tv_custom_progress_title = 0x7f07013f;
        public static final int tv_custom_status = 0x7f070140;
        public static final int tv_custom_title = 0x7f070141;
        public static final int tv_description = 0x7f070143;
        public static final int tv_name = 0x7f070145;
        public static final int tv_progress = 0x7f070148;
        public static final int tv_subtitle = 0x7f07014a;
        public static final int view_body = 0x7f070151;
        public static final int view_btn = 0x7f070152;
        public static final int view_progress = 0x7f070154;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 0x7f0a001e;
        public static final int apk_item_viewholder = 0x7f0a0022;
        public static final int notify_finish = 0x7f0a0036;
        public static final int notify_layout = 0x7f0a0037;
        public static final int skip_test = 0x7f0a0040;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0b0000;
        public static final int progress_bg_holo_dark = 0x7f0b0001;
        public static final int progress_primary_holo_dark = 0x7f0b0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int ic_cancel_24px = 0x7f0c0000;

        private raw() {
        }
    }

    public static final class string {
        public static final int cancel_down = 0x7f0d002d;
        public static final int install = 0x7f0d0043;
        public static final int launcher = 0x7f0d0045;
        public static final int sdk_name = 0x7f0d0066;
        public static final int upgrade = 0x7f0d0091;

        private string() {
        }
    }

    public static final class style {
        public static final int AdDialogStyle = 0x7f0e0000;
        public static final int AppTheme = 0x7f0e0007;

        private style() {
        }
    }
}
