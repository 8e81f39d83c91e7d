package com.ixnetia.initmanager;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int action0 = 2131165186;
        public static final int action_container = 2131165187;
        public static final int action_divider = 2131165188;
        public static final int action_image = 2131165189;
        public static final int action_text = 2131165190;
        public static final int actions = 2131165191;
        public static final int agentweb_webview_id = 2131165192;
        public static final int async = 2131165194;
        public static final int blocking = 2131165197;
        public static final int cancel_action = 2131165212;
        public static final int chronometer = 2131165213;
        public static final int container = 2131165215;
        public static final int draweeView = 2131165218;
        public static final int end_padder = 2131165226;
        public static final int ex_header = 2131165229;
        public static final int forever = 2131165231;
        public static final int icon = 2131165244;
        public static final int icon_group = 2131165245;
        public static final int info = 2131165248;
        public static final int italic = 2131165249;
        public static final int item_touch_helper_previous_elevation = 2131165250;
        public static final int iv_arrow = 2131165252;
        public static final int iv_loading = 2131165255;
        public static final int line1 = 2131165257;
        public static final int line3 = 2131165258;
        public static final int mainframe_error_container_id = 2131165272;
        public static final int mainframe_error_viewsub_id = 2131165273;
        public static final int media_actions = 2131165274;
        public static final int normal = 2131165275;
        public static final int notification_background = 2131165277;
        public static final int notification_main_column = 2131165278;
        public static final int notification_main_column_container = 2131165279;
        public static final int refreshLayout = 2131165286;
        public static final int right_icon = 2131165287;
        public static final int right_side = 2131165288;
        public static final int ripple = 2131165289;
        public static final int round1 = 2131165290;
        public static final int round2 = 2131165291;
        public static final int status_bar_latest_event_content = 2131165292;
        public static final int text = 2131165387;
        public static final int text2 = 2131165388;
        public static final int time = 2131165389;
        public static final int title = 2131165393;
        @SuppressWarnings("WeakerAccess")
        public static final int ac_splash = 2131165185;
        public static final int tv = 2131165394;
        public static final int webView = 2131165427;
        public static final int web_parent_layout_id = 2131165428;
        @SuppressWarnings("WeakerAccess")
        public static final int image_splash = 2131165246;

        private id() {
        }

    }

    public static final class color {
        public static final int Blue = 2130968576;
        public static final int Green = 2130968577;
        public static final int Orange = 2130968578;
        public static final int Yellow = 2130968579;
        public static final int black = 2130968580;
        public static final int notification_action_color_filter = 2130968584;
        public static final int notification_icon_bg_color = 2130968585;
        public static final int notification_material_background_media_default_color = 2130968586;
        public static final int primary_text_default_material_dark = 2130968587;
        public static final int ripple_material_light = 2130968588;
        public static final int secondary_text_default_material_dark = 2130968589;
        public static final int secondary_text_default_material_light = 2130968590;
        public static final int select_color = 2130968591;
        public static final int white = 2130968616;

        private color() {
        }

    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230720;
        public static final int status_bar_notification_info_maxnum = 2131230721;

        private integer() {
        }

    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034112;
        public static final int compat_button_inset_vertical_material = 2131034113;
        public static final int compat_button_padding_horizontal_material = 2131034114;
        public static final int compat_button_padding_vertical_material = 2131034115;
        public static final int compat_control_corner_material = 2131034116;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131034117;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131034118;
        public static final int item_touch_helper_swipe_escape_velocity = 2131034119;
        public static final int notification_action_icon_size = 2131034120;
        public static final int notification_action_text_size = 2131034121;
        public static final int notification_big_circle_margin = 2131034122;
        public static final int notification_content_margin_start = 2131034123;
        public static final int notification_large_icon_height = 2131034124;
        public static final int notification_large_icon_width = 2131034125;
        public static final int notification_main_column_padding_top = 2131034126;
        public static final int notification_media_narrow_margin = 2131034127;
        public static final int notification_right_icon_size = 2131034128;
        public static final int notification_right_side_padding_top = 2131034129;
        public static final int notification_small_icon_background_padding = 2131034130;
        public static final int notification_small_icon_size_as_large = 2131034131;
        public static final int notification_subtext_size = 2131034132;
        public static final int notification_top_pad = 2131034133;
        public static final int notification_top_pad_large_text = 2131034134;

        private dimen() {
        }

    }

    public static final class drawable {
        public static final int anim_loading_view = 2131099649;
        public static final int ic_arrow = 2131099652;
        public static final int notification_action_background = 2131099655;
        public static final int notification_bg = 2131099656;
        public static final int notification_bg_low = 2131099657;
        public static final int notification_bg_low_normal = 2131099658;
        public static final int notification_bg_low_pressed = 2131099659;
        public static final int notification_bg_normal = 2131099660;
        public static final int notification_bg_normal_pressed = 2131099661;
        public static final int notification_icon_background = 2131099662;
        public static final int notification_template_icon_bg = 2131099663;
        public static final int notification_template_icon_low_bg = 2131099664;
        public static final int notification_tile_bg = 2131099665;
        public static final int notify_panel_notification_icon_bg = 2131099666;
        public static final int x7_splash_h = 2131099724;

        private drawable() {
        }

    }

    public static final class layout {
        @SuppressWarnings("WeakerAccess")
        public static final int activity_splash = 2131296257;
        public static final int activity_web = 2131296258;
        public static final int agentweb_error_page = 2131296259;
        public static final int fragment_twk_web = 2131296260;
        public static final int notification_action = 2131296261;
        public static final int notification_action_tombstone = 2131296262;
        public static final int notification_media_action = 2131296263;
        public static final int notification_media_cancel_action = 2131296264;
        public static final int notification_template_big_media = 2131296265;
        public static final int notification_template_big_media_custom = 2131296266;
        public static final int notification_template_big_media_narrow = 2131296267;
        public static final int notification_template_big_media_narrow_custom = 2131296268;
        public static final int notification_template_custom_big = 2131296269;
        public static final int notification_template_icon_group = 2131296270;
        public static final int notification_template_lines_media = 2131296271;
        public static final int notification_template_media = 2131296272;
        public static final int notification_template_media_custom = 2131296273;
        public static final int notification_template_part_chronometer = 2131296274;
        public static final int notification_template_part_time = 2131296275;
        public static final int view_bezier = 2131296321;
        public static final int view_sinaheader = 2131296322;

        private layout() {
        }

    }

    public static final class mipmap {
        public static final int refresh_head_arrow = 2131361795;
        public static final int refresh_loading01 = 2131361796;
        public static final int refresh_loading02 = 2131361797;
        public static final int refresh_loading03 = 2131361798;
        public static final int refresh_loading04 = 2131361799;
        public static final int refresh_loading05 = 2131361800;
        public static final int refresh_loading06 = 2131361801;
        public static final int refresh_loading07 = 2131361802;
        public static final int refresh_loading08 = 2131361803;
        public static final int refresh_loading09 = 2131361804;
        public static final int refresh_loading10 = 2131361805;
        public static final int refresh_loading11 = 2131361806;
        public static final int refresh_loading12 = 2131361807;

        private mipmap() {
        }

    }

    public static final class string {
        public static final int agentweb_camera = 2131427328;
        public static final int agentweb_cancel = 2131427329;
        public static final int agentweb_click_open = 2131427330;
        public static final int agentweb_coming_soon_download = 2131427331;
        public static final int agentweb_current_downloading_progress = 2131427332;
        public static final int agentweb_download = 2131427333;
        public static final int agentweb_download_fail = 2131427334;
        public static final int agentweb_download_task_has_been_exist = 2131427335;
        public static final int agentweb_file_chooser = 2131427336;
        public static final int agentweb_file_download = 2131427337;
        public static final int agentweb_honeycomblow = 2131427338;
        public static final int agentweb_leave = 2131427339;
        public static final int agentweb_leave_app_and_go_other_page = 2131427340;
        public static final int agentweb_loading = 2131427341;
        public static final int agentweb_max_file_length_limit = 2131427342;
        public static final int agentweb_tips = 2131427343;
        public static final int agentweb_trickter = 2131427344;
        public static final int app_name = 2131427345;
        public static final int status_bar_notification_info_overflow = 2131427346;

        private string() {
        }

    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131492868;
        public static final int TextAppearance_Compat_Notification_Info = 2131492869;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131492870;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131492871;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131492872;
        public static final int TextAppearance_Compat_Notification_Media = 2131492873;
        public static final int TextAppearance_Compat_Notification_Time = 2131492874;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131492875;
        public static final int TextAppearance_Compat_Notification_Title = 2131492876;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131492877;
        public static final int Widget_Compat_NotificationActionContainer = 2131492878;
        public static final int Widget_Compat_NotificationActionText = 2131492879;
        public static final int actionActivity = 2131492880;

        private style() {
        }

    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }

    }

    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        //FontFamilyFont{font, fontStyle, fontWeight}
        public static final int[] FontFamilyFont = {
                2130837504, 2130837511, 2130837512
        };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int TwinklingRefreshLayout_tr_autoLoadMore = 0;
        public static final int TwinklingRefreshLayout_tr_bottomView = 1;
        public static final int TwinklingRefreshLayout_tr_bottom_height = 2;
        public static final int TwinklingRefreshLayout_tr_enable_keepIView = 3;
        public static final int TwinklingRefreshLayout_tr_enable_loadmore = 4;
        public static final int TwinklingRefreshLayout_tr_enable_overscroll = 5;
        public static final int TwinklingRefreshLayout_tr_enable_refresh = 6;
        public static final int TwinklingRefreshLayout_tr_floatRefresh = 7;
        public static final int TwinklingRefreshLayout_tr_head_height = 8;
        public static final int TwinklingRefreshLayout_tr_headerView = 9;
        public static final int TwinklingRefreshLayout_tr_max_bottom_height = 10;
        public static final int TwinklingRefreshLayout_tr_max_head_height = 11;
        public static final int TwinklingRefreshLayout_tr_overscroll_bottom_show = 12;
        public static final int TwinklingRefreshLayout_tr_overscroll_height = 13;
        public static final int TwinklingRefreshLayout_tr_overscroll_top_show = 14;
        public static final int TwinklingRefreshLayout_tr_pureScrollMode_on = 15;
        public static final int TwinklingRefreshLayout_tr_showLoadingWhenOverScroll = 16;
        public static final int TwinklingRefreshLayout_tr_showRefreshingWhenOverScroll = 17;
        //FontFamily{fontProviderAuthority, fontProviderCerts, fontProviderFetchStrategy, fontProviderFetchTimeout, fontProviderPackage, fontProviderQuery}
        public static final int[] FontFamily = {
                2130837505, 2130837506, 2130837507, 2130837508, 2130837509, 2130837510
        };
        // RecyclerView{android:orientation, android:descendantFocusability, layoutManager, reverseLayout,
                // spanCount, stackFromEnd}
        public static final int[] RecyclerView = {
                16842948, 16842993, 2130837513, 2130837525, 2130837526, 2130837527
        };
        // TwinklingRefreshLayout{tr_autoLoadMore, tr_bottomView, tr_bottom_height, tr_enable_keepIView,
                // tr_enable_loadmore, tr_enable_overscroll, tr_enable_refresh, tr_floatRefresh, tr_head_height,
                // tr_headerView, tr_max_bottom_height, tr_max_head_height, tr_overscroll_bottom_show,
                // tr_overscroll_height, tr_overscroll_top_show, tr_pureScrollMode_on, tr_showLoadingWhenOverScroll,
                // tr_showRefreshingWhenOverScroll}
        public static final int[] TwinklingRefreshLayout = {
                2130837528, 2130837529, 2130837530, 2130837531, 2130837532,
                2130837533, 2130837534, 2130837535, 2130837536, 2130837537, 2130837538, 2130837539, 2130837540,
                2130837541, 2130837542, 2130837543, 2130837544, 2130837545
        };

        private styleable() {
        }
    }

    public static final class xml {
        public static final int web_files_paths = 2131623936;

        private xml() {
        }

    }
}
