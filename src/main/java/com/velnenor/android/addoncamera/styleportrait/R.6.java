package com.velnenor.android.addoncamera.styleportrait;

public final class R {
    public static final class dimen {
        //Voice Guide
        public static final int voice_guide_instruction_dialog_width = 0x7f0b0166;
        public static final int voice_guide_mode_image_margin_left = 0x7f0b0167;
        public static final int voice_guide_mode_radio_margin_right = 0x7f0b0168;
        public static final int voice_guide_mode_select_dialog_title_height = 0x7f0b0169;
        public static final int voice_guide_mode_select_dialog_width = 0x7f0b016a;
        public static final int voice_guide_mode_text_margin_left = 0x7f0b016b;
        public static final int voice_guide_view_rect_closepair = 0x7f0b016c;
        public static final int voice_guide_view_rect_height = 0x7f0b016d;
        public static final int voice_guide_view_rect_pair = 0x7f0b016e;
        public static final int voice_guide_view_rect_width = 0x7f0b016f;

        public static final int wave_form_height = 0x7f0b0170;

        //Zoom
        public static final int zoom_help_padding_top = 0x7f0b0171;
        public static final int zoom_icon_height = 0x7f0b0172;
        public static final int zoom_icon_width = 0x7f0b0173;
        public static final int zoom_margin_left = 0x7f0b0174;
        public static final int zoom_margin_top = 0x7f0b0175;
        public static final int zoom_padding_left = 0x7f0b0176;
        public static final int zoom_padding_top = 0x7f0b0177;
        public static final int zoom_slider_height = 0x7f0b0178;
        public static final int zoom_slider_width = 0x7f0b0179;
        public static final int zoom_thumb_width = 0x7f0b017a;

    }
    public static final class color {
        public static final int background_main_toolbar = 0x7f0a0000;
        public static final int background_screen = 0x7f0a0001;
        public static final int background_second_toolbar = 0x7f0a0002;
        public static final int background_transparent = 0x7f0a0003;
        public static final int blue = 0x7f0a0004;
        public static final int blue_light = 0x7f0a0005;
        public static final int collapsed_item_text_color = 0x7f0a0006;

        //Color Picker
        public static final int color_picker_preset_color1 = 0x7f0a0007;
        public static final int color_picker_preset_color10 = 0x7f0a0008;
        public static final int color_picker_preset_color11 = 0x7f0a0009;
        public static final int color_picker_preset_color12 = 0x7f0a000a;
        public static final int color_picker_preset_color13 = 0x7f0a000b;
        public static final int color_picker_preset_color14 = 0x7f0a000c;
        public static final int color_picker_preset_color15 = 0x7f0a000d;
        public static final int color_picker_preset_color16 = 0x7f0a000e;
        public static final int color_picker_preset_color17 = 0x7f0a000f;
        public static final int color_picker_preset_color18 = 0x7f0a0010;
        public static final int color_picker_preset_color19 = 0x7f0a0011;
        public static final int color_picker_preset_color2 = 0x7f0a0012;
        public static final int color_picker_preset_color20 = 0x7f0a0013;
        public static final int color_picker_preset_color21 = 0x7f0a0014;
        public static final int color_picker_preset_color22 = 0x7f0a0015;
        public static final int color_picker_preset_color23 = 0x7f0a0016;
        public static final int color_picker_preset_color24 = 0x7f0a0017;
        public static final int color_picker_preset_color3 = 0x7f0a0018;
        public static final int color_picker_preset_color4 = 0x7f0a0019;
        public static final int color_picker_preset_color5 = 0x7f0a001a;
        public static final int color_picker_preset_color6 = 0x7f0a001b;
        public static final int color_picker_preset_color7 = 0x7f0a001c;
        public static final int color_picker_preset_color8 = 0x7f0a001d;
        public static final int color_picker_preset_color9 = 0x7f0a001e;

        public static final int common_action_bar_splitter = 0x7f0a001f;
        public static final int common_signin_btn_dark_text_default = 0x7f0a0020;
        public static final int common_signin_btn_dark_text_disabled = 0x7f0a0021;
        public static final int common_signin_btn_dark_text_focused = 0x7f0a0022;
        public static final int common_signin_btn_dark_text_pressed = 0x7f0a0023;
        public static final int common_signin_btn_default_background = 0x7f0a0024;
        public static final int common_signin_btn_light_text_default = 0x7f0a0025;
        public static final int common_signin_btn_light_text_disabled = 0x7f0a0026;
        public static final int common_signin_btn_light_text_focused = 0x7f0a0027;
        public static final int common_signin_btn_light_text_pressed = 0x7f0a0028;
        public static final int common_signin_btn_text_dark = 0x7f0a0049;
        public static final int common_signin_btn_text_light = 0x7f0a004a;
        public static final int default_text_col = 0x7f0a0029;
        public static final int dialog_finder_cover_col = 0x7f0a002a;
        public static final int divider_color = 0x7f0a002b;
        public static final int eye_makeup_disable_color = 0x7f0a002c;
        public static final int filtershow_button_pressed = 0x7f0a002d;
        public static final int font_white = 0x7f0a002e;
        public static final int font_white_disable = 0x7f0a002f;
        public static final int grayout_text_col = 0x7f0a0030;
        public static final int grey = 0x7f0a0031;
        public static final int guide_text_color = 0x7f0a0032;
        public static final int guide_text_shadow_color = 0x7f0a0033;
        public static final int landscape_all_styles_bg = 0x7f0a0034;
        public static final int opaque_cyan = 0x7f0a0035;
        public static final int preview_item_bg = 0x7f0a0036;
        public static final int seekbar_color_background = 0x7f0a0037;
        public static final int seekbar_color_progress = 0x7f0a0038;
        public static final int select_item_highlight_color = 0x7f0a0039;
        public static final int text_color_picker_preset_color1 = 0x7f0a003a;
        public static final int text_color_picker_preset_color2 = 0x7f0a003b;
        public static final int text_color_picker_preset_color3 = 0x7f0a003c;
        public static final int text_color_picker_preset_color4 = 0x7f0a003d;
        public static final int text_color_picker_preset_color5 = 0x7f0a003e;
        public static final int text_color_picker_preset_color6 = 0x7f0a003f;
        public static final int text_color_picker_preset_color7 = 0x7f0a0040;
        public static final int text_color_picker_preset_color8 = 0x7f0a0041;
        public static final int text_color_picker_preset_color9 = 0x7f0a0042;
        public static final int toolbar_separation_line = 0x7f0a0043;
        public static final int translucent_black = 0x7f0a0044;
        public static final int translucent_cyan = 0x7f0a0045;
        public static final int translucent_white = 0x7f0a0046;
        public static final int viewfinder_countdown_circle_color = 0x7f0a0047;
        public static final int white = 0x7f0a0048;
    }
    public static final class bool {
        public static final int disable_mms = 0x7f090000;
        public static final int ga_anonymizeIp = 0x7f090001;
        public static final int ga_autoActivityTracking = 0x7f090002;
        public static final int ga_debug = 0x7f090003;
        public static final int ga_reportUncaughtExceptions = 0x7f090004;
        public static final int is_tablet = 0x7f090005;
    }
    public static final class attr {
        public static final int max_width = 0x7f010007;
        public static final int imageAspectRatioAdjust = 0x7f010008;
        public static final int imageAspectRatio = 0x7f010009;
        public static final int circleCrop = 0x7f01000a;

        public static final int forLandscape = 0x7f01000b;
        public static final int listPreferredItemHeightSmall = 0x7f01000c;
        public static final int switchStyle = 0x7f01000d;

        public static final int focus_indicator_animation_mag_object = 0x7f010000;
        public static final int focus_indicator_animation_mag_single = 0x7f010001;
        public static final int scene_fade_out_delay = 0x7f010002;
        public static final int scene_fade_out_duration = 0x7f010003;
        public static final int two_axis_color_picker_radius_rate = 0x7f010004;
        public static final int x = 0x7f010005;
        public static final int y = 0x7f010006;
    }
    public static final class array {
        //Recommended Resolution
        public static final int ux_recommended_resolution_array_front_1m = 0x7f080000;
        public static final int ux_recommended_resolution_array_front_2m_main_20m = 0x7f080001;
        public static final int ux_recommended_resolution_array_front_2m_main_20m_hdr3 = 0x7f080002;
        public static final int ux_recommended_resolution_array_front_vga = 0x7f080003;
        public static final int ux_recommended_resolution_array_main_12m = 0x7f080004;
        public static final int ux_recommended_resolution_array_main_13m = 0x7f080005;
        public static final int ux_recommended_resolution_array_main_13m_cosmos = 0x7f080006;
        public static final int ux_recommended_resolution_array_main_13m_cosmos_front = 0x7f080007;
        public static final int ux_recommended_resolution_array_main_20m = 0x7f080008;
        public static final int ux_recommended_resolution_array_main_5m = 0x7f080009;
        public static final int ux_recommended_resolution_array_main_5m_cosmos = 0x7f08000a;
        public static final int ux_recommended_resolution_array_main_8m = 0x7f08000b;
    }
    public static final class animator {
        //Dialogs
        public static final int somc_dialog_popup_enter = 0x7f050000;
        public static final int somc_dialog_popup_exit_landscape = 0x7f050001;
        public static final int somc_dialog_popup_exit_portrait = 0x7f050002;
    }
    public static final class anim {
        public static final int beautyface_expended_item_selected = 0x7f040000;
        public static final int beautyface_expended_item_unselected = 0x7f040001;
        public static final int early_thumbnail_insert = 0x7f040002;
        public static final int early_thumbnail_insert_scale_overshoot_interpolator = 0x7f040003;

        public static final int edit_activity_fade_in = 0x7f040004;
        public static final int edit_activity_fade_out = 0x7f040005;

        public static final int focus_indicator_fade_out = 0x7f040006;

        public static final int focus_touch_down = 0x7f040007;
        public static final int focus_touch_up = 0x7f040008;

        public static final int miniature_gesturefeedback_fade_in = 0x7f040009;
        public static final int miniature_gesturefeedback_fade_out = 0x7f04000a;

        public static final int notification_fade_out = 0x7f04000b;
        public static final int rotatable_toast_anime = 0x7f04000c;

        //Scene
        public static final int scene_notification_animation = 0x7f04000d;

        //Settings
        public static final int setting_dialog_fade_in = 0x7f04000e;
        public static final int setting_dialog_fade_out = 0x7f04000f;

        //Tagged
        public static final int tagged_nametag_show = 0x7f040010;
        public static final int tagged_rectangle_press = 0x7f040011;
        public static final int tagged_rectangle_show = 0x7f040012;

        public static final int thumbnail_fade_out = 0x7f040013;
    }
}
