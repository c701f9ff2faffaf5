package qualelor;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f01024c;
        public static final int circleCrop = 0x7f0101ce;
        public static final int colorScheme = 0x7f01024d;
        public static final int imageAspectRatio = 0x7f0101cd;
        public static final int imageAspectRatioAdjust = 0x7f0101cc;
        public static final int scopeUris = 0x7f01024e;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f110249;
        public static final int common_google_signin_btn_text_dark_default = 0x7f11003b;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f11003c;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f11003d;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f11003e;
        public static final int common_google_signin_btn_text_light = 0x7f11024a;
        public static final int common_google_signin_btn_text_light_default = 0x7f11003f;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f110040;
        public static final int common_google_signin_btn_text_light_focused = 0x7f110041;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f110042;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f02010b;
        public static final int common_google_signin_btn_icon_dark = 0x7f02010c;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f02010d;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02010e;
        public static final int common_google_signin_btn_icon_light = 0x7f020111;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020112;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020113;
        public static final int common_google_signin_btn_text_dark = 0x7f020115;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020116;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020117;
        public static final int common_google_signin_btn_text_light = 0x7f02011a;
        public static final int common_google_signin_btn_text_light_focused = 0x7f02011b;
        public static final int common_google_signin_btn_text_light_normal = 0x7f02011c;
    }
    public static final class id {
        public static final int adjust_height = 0x7f120058;
        public static final int adjust_width = 0x7f120059;
        public static final int auto = 0x7f12006f;
        public static final int dark = 0x7f120070;
        public static final int icon_only = 0x7f12006c;
        public static final int light = 0x7f120071;
        public static final int none = 0x7f120028;
        public static final int standard = 0x7f12006d;
        public static final int wide = 0x7f12006e;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0e000a;
    }
    public static final class string {
        public static final int PACKAGE = 0x7f0a0077;
        public static final int common_google_play_services_enable_button = 0x7f0a0024;
        public static final int common_google_play_services_enable_text = 0x7f0a0025;
        public static final int common_google_play_services_enable_title = 0x7f0a0026;
        public static final int common_google_play_services_install_button = 0x7f0a0027;
        public static final int common_google_play_services_install_title = 0x7f0a0029;
        public static final int common_google_play_services_notification_ticker = 0x7f0a002a;
        public static final int common_google_play_services_unknown_issue = 0x7f0a002b;
        public static final int common_google_play_services_unsupported_text = 0x7f0a002c;
        public static final int common_google_play_services_update_button = 0x7f0a002d;
        public static final int common_google_play_services_update_text = 0x7f0a002e;
        public static final int common_google_play_services_update_title = 0x7f0a002f;
        public static final int common_google_play_services_updating_text = 0x7f0a0030;
        public static final int common_open_on_phone = 0x7f0a0032;
        public static final int common_signin_button_text = 0x7f0a0033;
        public static final int common_signin_button_text_long = 0x7f0a0034;
        public static final int qualelor_sender_id = 0x7f0a00b8;
        public static final int gcm_defaultSenderId = 0x7f0a00f5;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 0x7f0101cc, 0x7f0101cd, 0x7f0101ce };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 0x7f01024c, 0x7f01024d, 0x7f01024e };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
