package com.caldalin.webtrekksdk;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f010180;
        public static final int circleCrop = 0x7f010121;
        public static final int colorScheme = 0x7f010181;
        public static final int imageAspectRatio = 0x7f010120;
        public static final int imageAspectRatioAdjust = 0x7f01011f;
        public static final int scopeUris = 0x7f010182;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0f00bf;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0f0036;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0f0037;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0f0038;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0f0039;
        public static final int common_google_signin_btn_text_light = 0x7f0f00c0;
        public static final int common_google_signin_btn_text_light_default = 0x7f0f003a;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0f003b;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0f003c;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0f003d;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020082;
        public static final int common_google_signin_btn_icon_dark = 0x7f020083;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020084;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020085;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020086;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020087;
        public static final int common_google_signin_btn_icon_light = 0x7f020088;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020089;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02008a;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02008b;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02008c;
        public static final int common_google_signin_btn_text_dark = 0x7f02008d;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02008e;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02008f;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020090;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020091;
        public static final int common_google_signin_btn_text_light = 0x7f020092;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020093;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020094;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020095;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020096;
    }

    public static final class id {
        public static final int adjust_height = 0x7f10003f;
        public static final int adjust_width = 0x7f100040;
        public static final int auto = 0x7f100025;
        public static final int custom_notification = 0x7f100191;
        public static final int dark = 0x7f100050;
        public static final int icon_only = 0x7f10004d;
        public static final int light = 0x7f100051;
        public static final int none = 0x7f100014;
        public static final int notification_text = 0x7f100194;
        public static final int notification_title = 0x7f100193;
        public static final int notifiation_image = 0x7f100192;
        public static final int standard = 0x7f10004e;
        public static final int wide = 0x7f10004f;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0e000b;
    }

    public static final class layout {
        public static final int custom_notification = 0x7f040040;
    }

    public static final class raw {
        public static final int caldalin_config = 0x7f080001;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f090013;
        public static final int common_google_play_services_enable_text = 0x7f090014;
        public static final int common_google_play_services_enable_title = 0x7f090015;
        public static final int common_google_play_services_install_button = 0x7f090016;
        public static final int common_google_play_services_install_title = 0x7f090019;
        public static final int common_google_play_services_notification_ticker = 0x7f09001a;
        public static final int common_google_play_services_unknown_issue = 0x7f09001b;
        public static final int common_google_play_services_unsupported_text = 0x7f09001c;
        public static final int common_google_play_services_update_button = 0x7f09001e;
        public static final int common_google_play_services_update_text = 0x7f09001f;
        public static final int common_google_play_services_update_title = 0x7f090020;
        public static final int common_google_play_services_updating_text = 0x7f090021;
        public static final int common_google_play_services_wear_update_text = 0x7f090023;
        public static final int common_open_on_phone = 0x7f090024;
        public static final int common_signin_button_text = 0x7f090025;
        public static final int common_signin_button_text_long = 0x7f090026;
        public static final int version_name = 0x7f0901a3;
    }

    public static final class style {
        public static final int NotificationText = 0x7f0c00eb;
        public static final int NotificationTitle = 0x7f0c00ec;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {0x7f01011f, 0x7f010120, 0x7f010121};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {0x7f010180, 0x7f010181, 0x7f010182};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
