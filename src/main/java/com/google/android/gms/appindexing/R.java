package com.google.android.gms.appindexing;

public final class R {

    public final static class attr {
        public static final int ambientEnabled = 2130772037;
        public static final int buttonSize = 2130772058;
        public static final int cameraBearing = 2130772022;
        public static final int cameraTargetLat = 2130772023;
        public static final int cameraTargetLng = 2130772024;
        public static final int cameraTilt = 2130772025;
        public static final int cameraZoom = 2130772026;
        public static final int circleCrop = 2130772020;
        public static final int colorScheme = 2130772059;
        public static final int imageAspectRatio = 2130772019;
        public static final int imageAspectRatioAdjust = 2130772018;
        public static final int liteMode = 2130772027;
        public static final int mapType = 2130772021;
        public static final int scopeUris = 2130772060;
        public static final int uiCompass = 2130772028;
        public static final int uiMapToolbar = 2130772036;
        public static final int uiRotateGestures = 2130772029;
        public static final int uiScrollGestures = 2130772030;
        public static final int uiTiltGestures = 2130772031;
        public static final int uiZoomControls = 2130772032;
        public static final int uiZoomGestures = 2130772033;
        public static final int useViewLifecycle = 2130772034;
        public static final int zOrderOnTop = 2130772035;
    }

    public final static class color {
        public static final int common_action_bar_splitter = 2131558456;
        public static final int common_google_signin_btn_text_dark = 2131558563;
        public static final int common_google_signin_btn_text_dark_default = 2131558457;
        public static final int common_google_signin_btn_text_dark_disabled = 2131558458;
        public static final int common_google_signin_btn_text_dark_focused = 2131558459;
        public static final int common_google_signin_btn_text_dark_pressed = 2131558460;
        public static final int common_google_signin_btn_text_light = 2131558564;
        public static final int common_google_signin_btn_text_light_default = 2131558461;
        public static final int common_google_signin_btn_text_light_disabled = 2131558462;
        public static final int common_google_signin_btn_text_light_focused = 2131558463;
        public static final int common_google_signin_btn_text_light_pressed = 2131558464;
        public static final int common_plus_signin_btn_text_dark = 2131558565;
        public static final int common_plus_signin_btn_text_dark_default = 2131558465;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131558466;
        public static final int common_plus_signin_btn_text_dark_focused = 2131558467;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131558468;
        public static final int common_plus_signin_btn_text_light = 2131558566;
        public static final int common_plus_signin_btn_text_light_default = 2131558469;
        public static final int common_plus_signin_btn_text_light_disabled = 2131558470;
        public static final int common_plus_signin_btn_text_light_focused = 2131558471;
        public static final int common_plus_signin_btn_text_light_pressed = 2131558472;
    }

    public final static class dimen {
    }

    public final static class drawable {
        public static final int common_full_open_on_phone = 2130837589;
        public static final int common_google_signin_btn_icon_dark = 2130837590;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837591;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837592;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837593;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837594;
        public static final int common_google_signin_btn_icon_light = 2130837595;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837596;
        public static final int common_google_signin_btn_icon_light_focused = 2130837597;
        public static final int common_google_signin_btn_icon_light_normal = 2130837598;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837599;
        public static final int common_google_signin_btn_text_dark = 2130837600;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837601;
        public static final int common_google_signin_btn_text_dark_focused = 2130837602;
        public static final int common_google_signin_btn_text_dark_normal = 2130837603;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837604;
        public static final int common_google_signin_btn_text_light = 2130837605;
        public static final int common_google_signin_btn_text_light_disabled = 2130837606;
        public static final int common_google_signin_btn_text_light_focused = 2130837607;
        public static final int common_google_signin_btn_text_light_normal = 2130837608;
        public static final int common_google_signin_btn_text_light_pressed = 2130837609;
        public static final int common_ic_googleplayservices = 2130837610;
        public static final int common_plus_signin_btn_icon_dark = 2130837611;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837612;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837613;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837614;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837615;
        public static final int common_plus_signin_btn_icon_light = 2130837616;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837617;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837618;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837619;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837620;
        public static final int common_plus_signin_btn_text_dark = 2130837621;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837622;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837623;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837624;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837625;
        public static final int common_plus_signin_btn_text_light = 2130837626;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837627;
        public static final int common_plus_signin_btn_text_light_focused = 2130837628;
        public static final int common_plus_signin_btn_text_light_normal = 2130837629;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837630;
    }

    public final static class id {
        public static final int adjust_height = 2131689538;
        public static final int adjust_width = 2131689539;
        public static final int auto = 2131689551;
        public static final int dark = 2131689552;
        public static final int hybrid = 2131689540;
        public static final int icon_only = 2131689548;
        public static final int light = 2131689553;
        public static final int none = 2131689525;
        public static final int normal = 2131689521;
        public static final int satellite = 2131689541;
        public static final int standard = 2131689549;
        public static final int terrain = 2131689542;
        public static final int wide = 2131689550;
        public static final int wrap_content = 2131689554;
    }

    public final static class integer {
        public static final int google_play_services_version = 2131230744;
    }

    public final static class layout {
    }

    public final static class raw {
    }

    public final static class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131296929;
        public static final int auth_google_play_services_client_google_display_name = 2131296930;
        public static final int common_google_play_services_api_unavailable_text = 2131296273;
        public static final int common_google_play_services_enable_button = 2131296274;
        public static final int common_google_play_services_enable_text = 2131296275;
        public static final int common_google_play_services_enable_title = 2131296276;
        public static final int common_google_play_services_install_button = 2131296277;
        public static final int common_google_play_services_install_text_phone = 2131296278;
        public static final int common_google_play_services_install_text_tablet = 2131296279;
        public static final int common_google_play_services_install_title = 2131296280;
        public static final int common_google_play_services_invalid_account_text = 2131296281;
        public static final int common_google_play_services_invalid_account_title = 2131296282;
        public static final int common_google_play_services_network_error_text = 2131296283;
        public static final int common_google_play_services_network_error_title = 2131296284;
        public static final int common_google_play_services_notification_ticker = 2131296285;
        public static final int common_google_play_services_restricted_profile_text = 2131296286;
        public static final int common_google_play_services_restricted_profile_title = 2131296287;
        public static final int common_google_play_services_sign_in_failed_text = 2131296288;
        public static final int common_google_play_services_sign_in_failed_title = 2131296289;
        public static final int common_google_play_services_unknown_issue = 2131296290;
        public static final int common_google_play_services_unsupported_text = 2131296291;
        public static final int common_google_play_services_unsupported_title = 2131296292;
        public static final int common_google_play_services_update_button = 2131296293;
        public static final int common_google_play_services_update_text = 2131296294;
        public static final int common_google_play_services_update_title = 2131296295;
        public static final int common_google_play_services_updating_text = 2131296296;
        public static final int common_google_play_services_updating_title = 2131296297;
        public static final int common_google_play_services_wear_update_text = 2131296298;
        public static final int common_open_on_phone = 2131296299;
        public static final int common_signin_button_text = 2131296300;
        public static final int common_signin_button_text_long = 2131296301;
    }

    public final static class style {
    }

    public final static class styleable {
        public static final int[] LoadingImageView = {2130772018, 2130772019, 2130772020};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = {2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037};
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] SignInButton = {2130772058, 2130772059, 2130772060};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
