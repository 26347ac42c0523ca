package com.tapsdk.bootstrap;

public final class R {

    private R() {
        //no instance
    }

    public static final class id {

        public static final int taptap_sdk_container = 2131230950;
        public static final int preLoadingLinearLayout = 2131230891;
        public static final int refreshAreaLinearLayout = 2131230897;
        public static final int refreshMessageTextView = 2131230898;
        public static final int v_divider = 2131231016;
        public static final int progress = 2131230893;
        public static final int container = 2131230801;
        public static final int sdk_fg_container = 2131230911;
        public static final int webview = 2131231028;
        public static final int web_container = 2131231025;
        public static final int tds_common_tag_unhandled_key_event_manager = 2131230951;
        public static final int tds_common_tag_unhandled_key_listeners = 2131230952;
        public static final int trickView = 2131230965;
        public static final int close = 2131230797;
        public static final int fl_toast_loading = 2131230832;
        public static final int iv_permission_close = 2131230854;
        public static final int iv_toast_loading = 2131230858;
        public static final int rl_permission_top = 2131230905;
        public static final int tv_alert_button_container = 2131230971;
        public static final int tv_alert_negative = 2131230976;
        public static final int tv_alert_positive = 2131230977;
        public static final int tv_permission_content = 2131230993;
        public static final int tv_permission_setting = 2131230994;
        public static final int tv_permission_title = 2131230995;
        public static final int tv_toast_message = 2131231006;
        private id() {
            //no instance
        }
    }

    public static final class anim {

        public static final int tds_common_anim_loading = 2130771998;
        public static final int tds_common_slide_sheet_port_slide_in= 2130772001;
        public static final int tds_common_slide_sheet_land_slide_out = 2130772000;
        public static final int tds_common_slide_sheet_port_slide_out = 2130772002;
        public static final int tds_common_slide_sheet_land_slide_in = 2130771999;
        private anim() {
            //no instance
        }
    }

    public static final class drawable {
        public static final int tds_common_loading_toast = 2131165369;
        public static final int tds_common_btn_close = 2131165365;
        public static final int tds_common_ic_refresh = 2131165368;
        public static final int cancel = 2131165285;
        public static final int tds_common_alert_negative_gray_bg = 2131165360;
        public static final int tds_common_alert_positive_bg = 2131165361;
        public static final int tds_common_bg_gray_radius_8dp = 2131165362;
        public static final int tds_common_bg_toast = 2131165363;
        public static final int tds_common_bg_white_radius_8dp = 2131165364;
        public static final int tds_common_ic_avatar_default = 2131165366;
        public static final int tds_common_ic_preloading_avatar = 2131165367;
        public static final int tds_common_permission_alert_bg = 2131165370;
        public static final int tds_common_permission_close = 2131165371;
        public static final int tds_common_permission_positive_bg = 2131165372;
        public static final int tds_common_permission_top = 2131165373;
        private drawable() {
            //no instance
        }
    }

    public static final class layout {
        public static final int tds_common_view_alert = 2131427393;
        public static final int tds_common_view_preloading = 2131427394;
        public static final int tds_common_view_refresh_area = 2131427395;
        public static final int tds_common_view_toast = 2131427396;
        public static final int tds_common_view_toast_message = 2131427397;
        public static final int fragment_login = 2131427372;
        public static final int fragment_webview_login = 2131427373;
        public static final int sdk_activity_container = 2131427382;
        public static final int tds_common_permission_forward_setting = 2131427392;
        private layout() {
            //no instance
        }
    }

    public static final class style {
        public static final int tds_common_DialogTheme = 2131624294;
        public static final int tds_common_animation_slideSheetDialog_portrait = 2131624296;
        public static final int tds_common_animation_slideSheetDialog_landscape = 2131624295;
        public static final int tds_common_permission_dialog = 2131624297;
        private style() {
            //no instance
        }
    }

}
