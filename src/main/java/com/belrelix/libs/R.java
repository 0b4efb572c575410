package com.belrelix.libs;

public final class R {
    public static final class attr {
        public static final int bcgColor = 0x7f010025;
        public static final int borderColor = 0x7f010024;
        public static final int borderWidth = 0x7f010023;
        public static final int gridDepth = 0x7f010026;
        public static final int shadowColor = 0x7f010022;
        public static final int shadowRadius = 0x7f010021;
        public static final int shadowWidth = 0x7f010020;
    }
    public static final class color {
        public static final int DarkShadow = 0x7f060018;
        public static final int Shadow = 0x7f060017;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090000;
        public static final int activity_vertical_margin = 0x7f090001;
        public static final int add_mob_600 = 0x7f090002;
        public static final int add_mob_h = 0x7f090003;
        public static final int add_mob_w = 0x7f090004;
    }
    public static final class drawable {
        public static final int bnr_animals = 0x7f020014;
        public static final int bnr_kidcubes = 0x7f020015;
        public static final int bnr_mom = 0x7f020016;
        public static final int logo_games = 0x7f020072;
        public static final int logo_rate = 0x7f020073;
    }
    public static final class id {
        public static final int rate_us_dlg_header = 0x7f0a0028;
        public static final int rate_us_more_app = 0x7f0a002a;
        public static final int rate_us_rate_lnk = 0x7f0a0029;
        public static final int rate_us_share = 0x7f0a002b;
    }
    public static final class layout {
        public static final int rate_us_dialog = 0x7f030009;
    }
    public static final class raw {
        public static final int click_snd = 0x7f04000d;
    }
    public static final class string {
        public static final int admob_publisher_id = 0x7f07001b;
        public static final int app_name = 0x7f07001a;
        public static final int hint_add = 0x7f07001c;
    }
    public static final class styleable {
        public static final int[] GameLib = { 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026 };
        public static final int GameLib_bcgColor = 5;
        public static final int GameLib_borderColor = 4;
        public static final int GameLib_borderWidth = 3;
        public static final int GameLib_gridDepth = 6;
        public static final int GameLib_shadowColor = 2;
        public static final int GameLib_shadowRadius = 1;
        public static final int GameLib_shadowWidth = 0;
    }
}
