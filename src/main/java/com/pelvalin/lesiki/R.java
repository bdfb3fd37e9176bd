package com.pelvalin.lesiki;

public final class R {
    public static final class attr {
    }

    public static final class color {
        public static final int black_overlay = 0x7f060000;
        public static final int white = 0x7f060001;
    }

    public static final class dimen {
        public static final int button_margin = 0x7f070000;
    }

    public static final class drawable {
        public static final int arrow_left = 0x7f020000;
        public static final int arrow_right = 0x7f020001;
        public static final int background1 = 0x7f020002;
        public static final int background2 = 0x7f020003;
        public static final int chest_closed = 0x7f020004;
        public static final int chest_opened = 0x7f020005;
        public static final int credits = 0x7f020006;
        public static final int facebook = 0x7f020007;
        public static final int home = 0x7f020008;
        public static final int home_image = 0x7f020009;
        public static final int home_pressed = 0x7f02000a;
        public static final int ic_launcher = 0x7f02000b;
        public static final int info = 0x7f02000c;
        public static final int language = 0x7f02000d;
        public static final int left = 0x7f02000e;
        public static final int left_pressed = 0x7f02000f;
        public static final int mail = 0x7f020010;
        public static final int restore_purchases = 0x7f020011;
        public static final int right = 0x7f020012;
        public static final int right_pressed = 0x7f020013;
        public static final int share = 0x7f020014;
        public static final int sound = 0x7f020015;
        public static final int sound_off = 0x7f020016;
        public static final int sound_off_pressed = 0x7f020017;
        public static final int sound_on = 0x7f020018;
        public static final int sound_on_pressed = 0x7f020019;
        public static final int splash = 0x7f02001a;
        public static final int twitter = 0x7f02001b;
        public static final int vk = 0x7f02001c;
    }

    public static final class id {
        public static final int back = 0x7f080007;
        public static final int buttons_container = 0x7f080001;
        public static final int home = 0x7f080004;
        public static final int info = 0x7f08000a;
        public static final int info_privacy_policy = 0x7f080008;
        public static final int language = 0x7f08000b;
        public static final int left = 0x7f080002;
        public static final int mail = 0x7f08000d;
        public static final int page = 0x7f080006;
        public static final int pages = 0x7f080000;
        public static final int restore_purchases = 0x7f08000e;
        public static final int right = 0x7f080003;
        public static final int share = 0x7f08000c;
        public static final int sound = 0x7f080005;
        public static final int titles = 0x7f080009;
    }

    public static final class layout {
        public static final int book = 0x7f030000;
        public static final int book_page = 0x7f030001;
        public static final int info = 0x7f030002;
        public static final int main = 0x7f030003;
        public static final int titles_page = 0x7f030004;
    }

    public static final class style {
        public static final int AppTheme = 0x7f050000;
    }

    public static final class string {
        public static final int app_name = 0x7f040000;
        public static final int book_downloading = 0x7f040001;
        public static final int book_downloading_failed = 0x7f040002;
        public static final int book_play_failed = 0x7f040003;
        public static final int cancel = 0x7f040004;
        public static final int com_crashlytics_android_build_id = 0x7f040011;
        public static final int crash_dialog_message = 0x7f040005;
        public static final int iab_key=0x7f040012;
        public static final int no_email_clients=0x7f040006;
        public static final int privacy_policy=0x7f040007;
        public static final int privacy_policy_url=0x7f040008;
        public static final int purchase_error=0x7f040009;
        public static final int restore_purchases_failed=0x7f04000a;
        public static final int restore_purchases_success=0x7f04000b;
        public static final int restoring_purchases=0x7f04000c;
        public static final int send_email=0x7f04000d;
        public static final int share=0x7f04000e;
        public static final int share_message=0x7f04000f;
        public static final int share_url=0x7f040013;
        public static final int titles_update_failed = 0x7f040010;
    }
}
