package com.dm.xunlei.udisk.ImageReader;

public final class R {

    public static final class color {
        public static final int dm_lib_Translucent = 2131165357;
        public static final int dm_lib_Transparent = 2131165356;
        public static final int dm_lib_aliceblue = 2131165254;
        public static final int dm_lib_antiquewhite = 2131165244;
        public static final int dm_lib_aqua = 2131165340;
        public static final int dm_lib_aquamarine = 2131165309;
        public static final int dm_lib_azure = 2131165252;
        public static final int dm_lib_base_end_color_default = 2131165360;
        public static final int dm_lib_base_end_color_pressed = 2131165362;
        public static final int dm_lib_base_start_color_default = 2131165359;
        public static final int dm_lib_base_start_color_pressed = 2131165361;
        public static final int dm_lib_beige = 2131165249;
        public static final int dm_lib_bisque = 2131165223;
        public static final int dm_lib_black = 2131165355;
        public static final int dm_lib_blanchedalmond = 2131165221;
        public static final int dm_lib_blue = 2131165351;
        public static final int dm_lib_blueviolet = 2131165301;
        public static final int dm_lib_brown = 2131165290;
        public static final int dm_lib_burlywood = 2131165262;
        public static final int dm_lib_cadetblue = 2131165323;
        public static final int dm_lib_chartreuse = 2131165310;
        public static final int dm_lib_chocolate = 2131165273;
        public static final int dm_lib_common_item_bg_pressed = 2131165367;
        public static final int dm_lib_coral = 2131165233;
        public static final int dm_lib_cornflowerblue = 2131165322;
        public static final int dm_lib_cornsilk = 2131165217;
        public static final int dm_lib_crimson = 2131165265;
        public static final int dm_lib_cyan = 2131165341;
        public static final int dm_lib_darkblue = 2131165353;
        public static final int dm_lib_darkcyan = 2131165347;
        public static final int dm_lib_darkgoldenrod = 2131165281;
        public static final int dm_lib_darkgray = 2131165288;
        public static final int dm_lib_darkgreen = 2131165350;
        public static final int dm_lib_darkgrey = 2131165289;
        public static final int dm_lib_darkkhaki = 2131165278;
        public static final int dm_lib_darkmagenta = 2131165299;
        public static final int dm_lib_darkolivegreen = 2131165324;
        public static final int dm_lib_darkorange = 2131165232;
        public static final int dm_lib_darkorchid = 2131165292;
        public static final int dm_lib_darkred = 2131165300;
        public static final int dm_lib_darksalmon = 2131165259;
        public static final int dm_lib_darkseagreen = 2131165297;
        public static final int dm_lib_darkslateblue = 2131165327;
        public static final int dm_lib_darkslategray = 2131165333;
        public static final int dm_lib_darkslategrey = 2131165334;
        public static final int dm_lib_darkturquoise = 2131165345;
        public static final int dm_lib_darkviolet = 2131165294;
        public static final int dm_lib_deeppink = 2131165237;
        public static final int dm_lib_deepskyblue = 2131165346;
        public static final int dm_lib_dimgray = 2131165319;
        public static final int dm_lib_dimgrey = 2131165320;
        public static final int dm_lib_divide = 2131165375;
        public static final int dm_lib_divideline_color = 2131165374;
        public static final int dm_lib_dodgerblue = 2131165338;
        public static final int dm_lib_firebrick = 2131165282;
        public static final int dm_lib_floralwhite = 2131165215;
        public static final int dm_lib_forestgreen = 2131165336;
        public static final int dm_lib_fuchsia = 2131165238;
        public static final int dm_lib_gainsboro = 2131165264;
        public static final int dm_lib_ghostwhite = 2131165246;
        public static final int dm_lib_gold = 2131165227;
        public static final int dm_lib_goldenrod = 2131165267;
        public static final int dm_lib_gray = 2131165304;
        public static final int dm_lib_green = 2131165349;
        public static final int dm_lib_greenyellow = 2131165286;
        public static final int dm_lib_grey = 2131165305;
        public static final int dm_lib_honeydew = 2131165253;
        public static final int dm_lib_hotpink = 2131165234;
        public static final int dm_lib_indianred = 2131165275;
        public static final int dm_lib_indigo = 2131165325;
        public static final int dm_lib_ivory = 2131165211;
        public static final int dm_lib_khaki = 2131165255;
        public static final int dm_lib_lavender = 2131165260;
        public static final int dm_lib_lavenderblush = 2131165219;
        public static final int dm_lib_lawngreen = 2131165311;
        public static final int dm_lib_layout_title_bg = 2131165368;
        public static final int dm_lib_lemonchiffon = 2131165216;
        public static final int dm_lib_lightblue = 2131165287;
        public static final int dm_lib_lightcoral = 2131165256;
        public static final int dm_lib_lightcyan = 2131165261;
        public static final int dm_lib_lightgoldenrodyellow = 2131165242;
        public static final int dm_lib_lightgray = 2131165270;
        public static final int dm_lib_lightgreen = 2131165296;
        public static final int dm_lib_lightgrey = 2131165271;
        public static final int dm_lib_lightpink = 2131165229;
        public static final int dm_lib_lightsalmon = 2131165231;
        public static final int dm_lib_lightseagreen = 2131165337;
        public static final int dm_lib_lightskyblue = 2131165302;
        public static final int dm_lib_lightslategray = 2131165313;
        public static final int dm_lib_lightslategrey = 2131165314;
        public static final int dm_lib_lightsteelblue = 2131165284;
        public static final int dm_lib_lightyellow = 2131165212;
        public static final int dm_lib_lime = 2131165343;
        public static final int dm_lib_limegreen = 2131165332;
        public static final int dm_lib_linen = 2131165243;
        public static final int dm_lib_list_selected_default = 2131165365;
        public static final int dm_lib_list_selected_pressed = 2131165366;
        public static final int dm_lib_listview_head_color = 2131165373;
        public static final int dm_lib_magenta = 2131165239;
        public static final int dm_lib_maroon = 2131165308;
        public static final int dm_lib_mediumaquamarine = 2131165321;
        public static final int dm_lib_mediumblue = 2131165352;
        public static final int dm_lib_mediumorchid = 2131165280;
        public static final int dm_lib_mediumpurple = 2131165295;
        public static final int dm_lib_mediumseagreen = 2131165331;
        public static final int dm_lib_mediumslateblue = 2131165312;
        public static final int dm_lib_mediumspringgreen = 2131165344;
        public static final int dm_lib_mediumturquoise = 2131165326;
        public static final int dm_lib_mediumvioletred = 2131165276;
        public static final int dm_lib_midnightblue = 2131165339;
        public static final int dm_lib_mintcream = 2131165247;
        public static final int dm_lib_mistyrose = 2131165222;
        public static final int dm_lib_moccasin = 2131165224;
        public static final int dm_lib_navajowhite = 2131165225;
        public static final int dm_lib_navy = 2131165354;
        public static final int dm_lib_oldlace = 2131165241;
        public static final int dm_lib_olive = 2131165306;
        public static final int dm_lib_olivedrab = 2131165317;
        public static final int dm_lib_orange = 2131165230;
        public static final int dm_lib_orangered = 2131165236;
        public static final int dm_lib_orchid = 2131165268;
        public static final int dm_lib_palegoldenrod = 2131165257;
        public static final int dm_lib_palegreen = 2131165293;
        public static final int dm_lib_paleturquoise = 2131165285;
        public static final int dm_lib_palevioletred = 2131165266;
        public static final int dm_lib_papayawhip = 2131165220;
        public static final int dm_lib_peachpuff = 2131165226;
        public static final int dm_lib_peru = 2131165274;
        public static final int dm_lib_pink = 2131165228;
        public static final int dm_lib_plum = 2131165263;
        public static final int dm_lib_powderblue = 2131165283;
        public static final int dm_lib_purple = 2131165307;
        public static final int dm_lib_red = 2131165240;
        public static final int dm_lib_rosybrown = 2131165279;
        public static final int dm_lib_rounded_container_border = 2131165358;
        public static final int dm_lib_royalblue = 2131165329;
        public static final int dm_lib_saddlebrown = 2131165298;
        public static final int dm_lib_salmon = 2131165245;
        public static final int dm_lib_sandybrown = 2131165251;
        public static final int dm_lib_seagreen = 2131165335;
        public static final int dm_lib_seashell = 2131165218;
        public static final int dm_lib_setting_bg_color = 2131165369;
        public static final int dm_lib_setting_list_summary_color = 2131165372;
        public static final int dm_lib_setting_textview_color = 2131165370;
        public static final int dm_lib_sienna = 2131165291;
        public static final int dm_lib_silver = 2131165277;
        public static final int dm_lib_skyblue = 2131165303;
        public static final int dm_lib_slateblue = 2131165318;
        public static final int dm_lib_slategray = 2131165315;
        public static final int dm_lib_slategrey = 2131165316;
        public static final int dm_lib_snow = 2131165214;
        public static final int dm_lib_springgreen = 2131165342;
        public static final int dm_lib_steelblue = 2131165328;
        public static final int dm_lib_tan = 2131165272;
        public static final int dm_lib_teal = 2131165348;
        public static final int dm_lib_text_color_default = 2131165363;
        public static final int dm_lib_text_color_pressed = 2131165364;
        public static final int dm_lib_thistle = 2131165269;
        public static final int dm_lib_tomato = 2131165235;
        public static final int dm_lib_turquoise = 2131165330;
        public static final int dm_lib_violet = 2131165258;
        public static final int dm_lib_wheat = 2131165250;
        public static final int dm_lib_white = 2131165210;
        public static final int dm_lib_whitesmoke = 2131165248;
        public static final int dm_lib_yellow = 2131165213;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int dm_lib_image_DialogButtonHeight = 2131099763;
        public static final int dm_lib_image_DialogEditTextViewHeight = 2131099769;
        public static final int dm_lib_image_DialogEditTextViewMarginLeft = 2131099767;
        public static final int dm_lib_image_DialogProgressBarMarginLeft = 2131099768;
        public static final int dm_lib_image_DialogProgressBarViewMarginTop = 2131099766;
        public static final int dm_lib_image_DialogTextTitleTextSize = 2131099756;
        public static final int dm_lib_image_DialogTextViewMarginTop = 2131099765;
        public static final int dm_lib_image_DivideLineHeight = 2131099772;
        public static final int dm_lib_image_EditTextHeight = 2131099762;
        public static final int dm_lib_image_EditTextMarginLeft = 2131099752;
        public static final int dm_lib_image_LargeTextSize = 2131099745;
        public static final int dm_lib_image_LeftIconSettingMarginLeft = 2131099751;
        public static final int dm_lib_image_LeftIconTitleMarginLeft = 2131099749;
        public static final int dm_lib_image_LeftIconTitlePaddingRight = 2131099750;
        public static final int dm_lib_image_ListViewItemMarginLeft = 2131099754;
        public static final int dm_lib_image_ListViewSummaryTextSize = 2131099757;
        public static final int dm_lib_image_LittleTitleMarginLeft = 2131099753;
        public static final int dm_lib_image_ProgressBarHeight = 2131099773;
        public static final int dm_lib_image_RightTextTitleTextSize = 2131099755;
        public static final int dm_lib_image_SearchedWiFIHeight = 2131099748;
        public static final int dm_lib_image_SettingNoteMarginTop = 2131099764;
        public static final int dm_lib_image_SettingNoteTextSize = 2131099758;
        public static final int dm_lib_image_SmallTextSize = 2131099746;
        public static final int dm_lib_image_TitleHeight = 2131099747;
        public static final int dm_lib_image_WifiListBottomTextViewMarginLeft = 2131099770;
        public static final int dm_lib_image_WifiListViewItemHeight = 2131099761;
        public static final int dm_lib_image_WifiListViewItemTextMaxWidth = 2131099771;
        public static final int dm_lib_image_WifiListViewRightPadding = 2131099760;
        public static final int dm_lib_image_WifiListViewTopPadding = 2131099759;
    }

    public static final class drawable {
        public static final int dm_lib_back_title = 2130837642;
        public static final int dm_lib_image_empty = 2130837644;
        public static final int dm_lib_image_error = 2130837645;
        public static final int dm_lib_selector_titlebar_left = 2130837675;
        public static final int ic_launcher = 2130837772;
    }

    public static final class id {
        public static final int action_settings = 2131296638;
        public static final int button1 = 2131296405;
        public static final int image = 2131296299;
        public static final int ivBack = 2131296380;
        public static final int loading = 2131296379;
        public static final int pager = 2131296377;
        public static final int rlImageInfoBar = 2131296378;
        public static final int tvImageCount = 2131296382;
        public static final int tvImageName = 2131296381;
    }

    public static final class layout {
        public static final int activity_main = 2130903065;
        public static final int dm_lib_image_image_pager = 2130903078;
        public static final int dm_lib_image_item_pager_image = 2130903079;
        public static final int dm_lib_image_title = 2130903080;
    }

    public static final class menu {
        public static final int main = 2131492865;
    }

    public static final class string {
        public static final int action_settings = 2131034114;
        public static final int app_name = 2131034113;
        public static final int dm_lib_image_parameter_is_empty = 2131034208;
        public static final int dm_lib_image_udisk_detached = 2131034209;
        public static final int hello_world = 2131034115;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230741;
        public static final int AppTheme = 2131230742;
        public static final int dm_lib_image_Layout_Title = 2131230894;
        public static final int dm_lib_image_LeftIcon_Title = 2131230889;
        public static final int dm_lib_image_RightIcon_Title = 2131230893;
        public static final int dm_lib_image_SettingListTitle = 2131230890;
        public static final int dm_lib_image_SettingRightTitle = 2131230891;
        public static final int dm_lib_image_style_Setting_Button = 2131230892;
    }
}
