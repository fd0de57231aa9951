package com.facebook.ads;

public final class R {
    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] AdsAttrs = {
                2130772045, 2130772046, 2130772047
        };
        public static final int[] FontFamily = {
                2130772184, 2130772185, 2130772186, 2130772187,
                2130772188, 2130772189
        };
        public static final int[] FontFamilyFont = {
                2130772190, 2130772191, 2130772192
        };
        public static final int[] RecyclerView = {
                16842948, 16842993, 2130772206, 2130772207,
                2130772208, 2130772209, 2130772210, 2130772211,
                2130772212, 2130772213, 2130772214
        };
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131230864;
        public static final int TextAppearance_Compat_Notification_Info = 2131230865;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131230866;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131230985;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131230986;
        public static final int TextAppearance_Compat_Notification_Media = 2131230867;
        public static final int TextAppearance_Compat_Notification_Time = 2131230868;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131230869;
        public static final int TextAppearance_Compat_Notification_Title = 2131230870;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131230871;
        public static final int Theme_IAPTheme = 2131231004;
        public static final int Widget_Compat_NotificationActionContainer = 2131230874;
        public static final int Widget_Compat_NotificationActionText = 2131230875;
    }
    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131099667;
        public static final int status_bar_notification_info_overflow = 2131099676;
    }
    public static final class raw {
    }
    public static final class layout {
        public static final int notification_action = 2130968617;
        public static final int notification_action_tombstone = 2130968618;
        public static final int notification_media_action = 2130968619;
        public static final int notification_media_cancel_action = 2130968620;
        public static final int notification_template_big_media = 2130968621;
        public static final int notification_template_big_media_custom = 2130968622;
        public static final int notification_template_big_media_narrow = 2130968623;
        public static final int notification_template_big_media_narrow_custom = 2130968624;
        public static final int notification_template_custom_big = 2130968625;
        public static final int notification_template_icon_group = 2130968626;
        public static final int notification_template_lines_media = 2130968627;
        public static final int notification_template_media = 2130968628;
        public static final int notification_template_media_custom = 2130968629;
        public static final int notification_template_part_chronometer = 2130968630;
        public static final int notification_template_part_time = 2130968631;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131492866;
        public static final int google_play_services_version = 2131492867;
        public static final int status_bar_notification_info_maxnum = 2131492868;
    }
    public static final class id {
        public static final int action0 = 2131427490;
        public static final int action_container = 2131427487;
        public static final int action_divider = 2131427494;
        public static final int action_image = 2131427488;
        public static final int action_text = 2131427489;
        public static final int actions = 2131427503;
        public static final int async = 2131427370;
        public static final int blocking = 2131427371;
        public static final int cancel_action = 2131427491;
        public static final int chronometer = 2131427499;
        public static final int end_padder = 2131427505;
        public static final int forever = 2131427372;
        public static final int icon = 2131427392;
        public static final int icon_group = 2131427504;
        public static final int info = 2131427500;
        public static final int italic = 2131427373;
        public static final int item_touch_helper_previous_elevation = 2131427334;
        public static final int line1 = 2131427335;
        public static final int line3 = 2131427336;
        public static final int media_actions = 2131427493;
        public static final int none = 2131427353;
        public static final int normal = 2131427355;
        public static final int notification_background = 2131427501;
        public static final int notification_main_column = 2131427496;
        public static final int notification_main_column_container = 2131427495;
        public static final int progressBar = 2131427451;
        public static final int radio = 2131427411;
        public static final int right_icon = 2131427502;
        public static final int right_side = 2131427497;
        public static final int status_bar_latest_event_content = 2131427492;
        public static final int text = 2131427340;
        public static final int text2 = 2131427341;
        public static final int time = 2131427498;
        public static final int title = 2131427342;
        public static final int wrap_content = 2131427369;
    }
    public static final class drawable {
        public static final int notification_action_background = 2130837615;
        public static final int notification_bg = 2130837616;
        public static final int notification_bg_low = 2130837617;
        public static final int notification_bg_low_normal = 2130837618;
        public static final int notification_bg_low_pressed = 2130837619;
        public static final int notification_bg_normal = 2130837620;
        public static final int notification_bg_normal_pressed = 2130837621;
        public static final int notification_icon_background = 2130837622;
        public static final int notification_template_icon_bg = 2130837626;
        public static final int notification_template_icon_low_bg = 2130837627;
        public static final int notification_tile_bg = 2130837623;
        public static final int notify_panel_notification_icon_bg = 2130837624;
    }
    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131165262;
        public static final int compat_button_inset_vertical_material = 2131165263;
        public static final int compat_button_padding_horizontal_material = 2131165264;
        public static final int compat_button_padding_vertical_material = 2131165265;
        public static final int compat_control_corner_material = 2131165266;
        public static final int fastscroll_default_thickness = 2131165269;
        public static final int fastscroll_margin = 2131165270;
        public static final int fastscroll_minimum_range = 2131165271;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165279;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165280;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165281;
        public static final int notification_action_icon_size = 2131165282;
        public static final int notification_action_text_size = 2131165283;
        public static final int notification_big_circle_margin = 2131165284;
        public static final int notification_content_margin_start = 2131165202;
        public static final int notification_large_icon_height = 2131165285;
        public static final int notification_large_icon_width = 2131165286;
        public static final int notification_main_column_padding_top = 2131165203;
        public static final int notification_media_narrow_margin = 2131165204;
        public static final int notification_right_icon_size = 2131165287;
        public static final int notification_right_side_padding_top = 2131165200;
        public static final int notification_small_icon_background_padding = 2131165288;
        public static final int notification_small_icon_size_as_large = 2131165289;
        public static final int notification_subtext_size = 2131165290;
        public static final int notification_top_pad = 2131165291;
        public static final int notification_top_pad_large_text = 2131165292;
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131361792;
        public static final int notification_icon_bg_color = 2131361844;
        public static final int notification_material_background_media_default_color = 2131361845;
        public static final int primary_text_default_material_dark = 2131361850;
        public static final int ripple_material_light = 2131361855;
        public static final int secondary_text_default_material_dark = 2131361856;
        public static final int secondary_text_default_material_light = 2131361857;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131296256;
    }
    public static final class attr {
        public static final int adSize = 2130772045;
        public static final int adSizes = 2130772046;
        public static final int adUnitId = 2130772047;
        public static final int fastScrollEnabled = 2130772210;
        public static final int fastScrollHorizontalThumbDrawable = 2130772213;
        public static final int fastScrollHorizontalTrackDrawable = 2130772214;
        public static final int fastScrollVerticalThumbDrawable = 2130772211;
        public static final int fastScrollVerticalTrackDrawable = 2130772212;
        public static final int font = 2130772191;
        public static final int fontProviderAuthority = 2130772184;
        public static final int fontProviderCerts = 2130772187;
        public static final int fontProviderFetchStrategy = 2130772188;
        public static final int fontProviderFetchTimeout = 2130772189;
        public static final int fontProviderPackage = 2130772185;
        public static final int fontProviderQuery = 2130772186;
        public static final int fontStyle = 2130772190;
        public static final int fontWeight = 2130772192;
        public static final int layoutManager = 2130772206;
        public static final int reverseLayout = 2130772208;
        public static final int spanCount = 2130772207;
        public static final int stackFromEnd = 2130772209;
    }

    public static final class array{


    }
}
