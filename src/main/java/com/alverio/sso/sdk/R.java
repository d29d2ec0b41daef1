package com.alverio.sso.sdk;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int umcsdk_anim_loading = 0x7f01003d;
        public static final int unicom_anim_loading = 0x7f01003e;
    }

    public static final class dimen {
        private dimen() {}

        public static final int umcsdk_btn_height = 0x7f060132;
        public static final int umcsdk_capaids_margin = 0x7f060133;
        public static final int umcsdk_dimen_eight = 0x7f060134;
        public static final int umcsdk_dimen_fifteen = 0x7f060135;
        public static final int umcsdk_dimen_ten = 0x7f060136;
        public static final int umcsdk_dimen_twenty = 0x7f060137;
        public static final int umcsdk_font_eighteen = 0x7f060138;
        public static final int umcsdk_font_eleven = 0x7f060139;
        public static final int umcsdk_font_fourteen = 0x7f06013a;
        public static final int umcsdk_font_seventeen = 0x7f06013b;
        public static final int umcsdk_font_sixteen = 0x7f06013c;
        public static final int umcsdk_font_ten = 0x7f06013d;
        public static final int umcsdk_font_thirteen = 0x7f06013e;
        public static final int umcsdk_font_twenteen = 0x7f06013f;
        public static final int umcsdk_loginbtn_left = 0x7f060140;
        public static final int umcsdk_loginbtn_margin = 0x7f060141;
        public static final int umcsdk_min_width = 0x7f060142;
        public static final int umcsdk_mobilelogo_margin = 0x7f060143;
        public static final int umcsdk_padding_account = 0x7f060144;
        public static final int umcsdk_padding_container = 0x7f060145;
        public static final int umcsdk_server_checkbox_size = 0x7f060146;
        public static final int umcsdk_server_clause_margin = 0x7f060147;
        public static final int umcsdk_smscode_login_margin = 0x7f060148;
        public static final int umcsdk_smscode_margin = 0x7f060149;
        public static final int umcsdk_title_height = 0x7f06014a;
        public static final int umcsdk_version_margin = 0x7f06014b;
    }

    public static final class drawable {
        private drawable() {}

        public static final int dialog_loading = 0x7f0700ea;
        public static final int loading = 0x7f070247;
        public static final int umcsdk_check_image = 0x7f0704b7;
        public static final int umcsdk_exception_bg = 0x7f0704b8;
        public static final int umcsdk_exception_icon = 0x7f0704b9;
        public static final int umcsdk_get_smscode_btn_bg = 0x7f0704ba;
        public static final int umcsdk_load_complete_w = 0x7f0704bb;
        public static final int umcsdk_load_dot_white = 0x7f0704bc;
        public static final int umcsdk_login_btn_bg = 0x7f0704bd;
        public static final int umcsdk_login_btn_normal = 0x7f0704be;
        public static final int umcsdk_login_btn_press = 0x7f0704bf;
        public static final int umcsdk_login_btn_unable = 0x7f0704c0;
        public static final int umcsdk_mobile_logo = 0x7f0704c1;
        public static final int umcsdk_return_bg = 0x7f0704c2;
        public static final int umcsdk_shape_input = 0x7f0704c3;
        public static final int umcsdk_sms_normal = 0x7f0704c4;
        public static final int umcsdk_sms_press = 0x7f0704c5;
        public static final int umcsdk_sms_unable = 0x7f0704c6;
        public static final int umcsdk_toast_bg = 0x7f0704c7;
        public static final int umcsdk_uncheck_image = 0x7f0704c8;
        public static final int unicom_load_dot_white = 0x7f0704c9;
        public static final int unicom_one_login_bg = 0x7f0704ca;
        public static final int unicom_one_login_btn_normal = 0x7f0704cb;
        public static final int unicom_one_login_checked = 0x7f0704cc;
        public static final int unicom_one_login_dialog_bg = 0x7f0704cd;
        public static final int unicom_one_login_ic_chevron_left_black = 0x7f0704ce;
        public static final int unicom_one_login_logo = 0x7f0704cf;
        public static final int unicom_one_login_unchecked = 0x7f0704d0;
    }

    public static final class id {
        private id() {}

        public static final int unicom_one_login_bg_layout = 0x7f08092b;
        public static final int unicom_one_login_check = 0x7f08092c;
        public static final int unicom_one_login_login_tv = 0x7f08092d;
        public static final int unicom_one_login_logo = 0x7f08092e;
        public static final int unicom_one_login_main_layout = 0x7f08092f;
        public static final int unicom_one_login_nav_iv = 0x7f080930;
        public static final int unicom_one_login_nav_layout = 0x7f080931;
        public static final int unicom_one_login_nav_title = 0x7f080932;
        public static final int unicom_one_login_number_tv = 0x7f080933;
        public static final int unicom_one_login_param_tv = 0x7f080934;
        public static final int unicom_one_login_privacy_ll = 0x7f080935;
        public static final int unicom_one_login_submit_iv = 0x7f080936;
        public static final int unicom_one_login_submit_layout = 0x7f080937;
        public static final int unicom_one_login_submit_tv = 0x7f080938;
        public static final int unicom_one_login_switch_tv = 0x7f080939;
        public static final int unicom_one_login_web = 0x7f08093a;
        public static final int unicom_one_login_web_bg_layout = 0x7f08093b;
    }

    public static final class layout {
        private layout() {}

        public static final int unicom_activity_one_login = 0x7f0b02dd;
        public static final int unicom_activity_one_login_web = 0x7f0b02de;
        public static final int unicom_one_login_nav = 0x7f0b02df;
    }

    public static final class string {
        private string() {}

        public static final int umcsdk_account_login = 0x7f1005af;
        public static final int umcsdk_account_name = 0x7f1005b0;
        public static final int umcsdk_auto_login = 0x7f1005b1;
        public static final int umcsdk_auto_login_ing = 0x7f1005b2;
        public static final int umcsdk_capability = 0x7f1005b3;
        public static final int umcsdk_capaids_text = 0x7f1005b4;
        public static final int umcsdk_cmcc_wap = 0x7f1005b6;
        public static final int umcsdk_cmcc_wifi = 0x7f1005b7;
        public static final int umcsdk_get = 0x7f1005b8;
        public static final int umcsdk_get_sms_code = 0x7f1005b9;
        public static final int umcsdk_getphonenumber_timeout = 0x7f1005ba;
        public static final int umcsdk_getsmscode_failure = 0x7f1005bb;
        public static final int umcsdk_hint_passwd = 0x7f1005bc;
        public static final int umcsdk_hint_username = 0x7f1005bd;
        public static final int umcsdk_local_mobile = 0x7f1005be;
        public static final int umcsdk_login = 0x7f1005bf;
        public static final int umcsdk_login_account_info_expire = 0x7f1005c0;
        public static final int umcsdk_login_failure = 0x7f1005c1;
        public static final int umcsdk_login_ing = 0x7f1005c2;
        public static final int umcsdk_login_limit = 0x7f1005c3;
        public static final int umcsdk_login_other_number = 0x7f1005c4;
        public static final int umcsdk_login_owner_number = 0x7f1005c5;
        public static final int umcsdk_login_success = 0x7f1005c6;
        public static final int umcsdk_network_error = 0x7f1005c7;
        public static final int umcsdk_oauth_version_name = 0x7f1005c8;
        public static final int umcsdk_openapi_error = 0x7f1005c9;
        public static final int umcsdk_other_wap = 0x7f1005ca;
        public static final int umcsdk_other_wifi = 0x7f1005cb;
        public static final int umcsdk_permission = 0x7f1005cc;
        public static final int umcsdk_permission_no = 0x7f1005cd;
        public static final int umcsdk_permission_ok = 0x7f1005ce;
        public static final int umcsdk_permission_tips = 0x7f1005cf;
        public static final int umcsdk_phonenumber_failure = 0x7f1005d0;
        public static final int umcsdk_pref_about = 0x7f1005d1;
        public static final int umcsdk_pref_item1 = 0x7f1005d2;
        public static final int umcsdk_pref_item2 = 0x7f1005d3;
        public static final int umcsdk_pref_value1 = 0x7f1005d4;
        public static final int umcsdk_pref_value2 = 0x7f1005d5;
        public static final int umcsdk_sms_login = 0x7f1005d6;
        public static final int umcsdk_smscode_error = 0x7f1005d7;
        public static final int umcsdk_smscode_wait_time = 0x7f1005d8;
        public static final int umcsdk_smslogin_failure = 0x7f1005d9;
        public static final int umcsdk_sure = 0x7f1005da;
        public static final int umcsdk_switch_account = 0x7f1005db;
        public static final int umcsdk_verify_identity = 0x7f1005dc;
        public static final int umcsdk_version_name = 0x7f1005dd;
        public static final int unicom_one_login_description_number = 0x7f1005e0;
        public static final int unicom_one_login_switch_tv = 0x7f1005e1;
    }
}
