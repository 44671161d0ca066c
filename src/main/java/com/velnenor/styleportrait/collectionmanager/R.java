package com.velnenor.styleportrait.collectionmanager;

public final class R {
    public static final class attr {
        public static final int circleCrop=0x7f01000a;
        public static final int imageAspectRatio=0x7f010009;
        public static final int imageAspectRatioAdjust=0x7f010008;
    }
    public static final class color {
        public static final int background_screen=0x7f0a0001;
        public static final int background_transparent=0x7f0a0003;
        public static final int blue=0x7f0a0004;
        public static final int blue_light=0x7f0a0005;
        public static final int common_signin_btn_default_background=0x7f0a0024;
        public static final int common_signin_btn_dark_text_default=0x7f0a0020;
        public static final int common_signin_btn_light_text_default=0x7f0a0025;
        public static final int common_signin_btn_dark_text_pressed=0x7f0a0023;
        public static final int common_signin_btn_light_text_pressed=0x7f0a0028;
        public static final int common_signin_btn_dark_text_focused=0x7f0a0022;
        public static final int common_signin_btn_light_text_focused=0x7f0a0027;
        public static final int common_signin_btn_dark_text_disabled=0x7f0a0021;
        public static final int common_signin_btn_light_text_disabled=0x7f0a0026;
        public static final int common_action_bar_splitter=0x7f0a001f;
        public static final int common_signin_btn_text_dark=0x7f0a0049;
        public static final int common_signin_btn_text_light=0x7f0a004a;
        public static final int white=0x7f0a0048;
        public static final int grey=0x7f0a0031;
        public static final int landscape_all_styles_bg=0x7f0a0034;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0002;
        public static final int activity_vertical_margin=0x7f0b0003;
        public static final int footer_item_height=0x7f0b0075;
        public static final int last_item_height=0x7f0b007c;
        public static final int store_list_item_downloadable_margin=0x7f0b00f7;
        public static final int store_list_item_downloadable_padding=0x7f0b00f8;
        public static final int fav_list_padding_lr=0x7f0b0066;
        public static final int fav_list_item_padding_btween=0x7f0b0065;
        public static final int fav_list_height=0x7f0b0061;
        public static final int fav_list_container_padding_bottom=0x7f0b0060;
        public static final int fav_list_container_height=0x7f0b005f;
        public static final int fav_list_width=0x7f0b006c;
        public static final int fav_list_unique_item_width=0x7f0b006b;
        public static final int fav_list_title_margin_bottom=0x7f0b0067;
        public static final int fav_list_title_margin_l=0x7f0b0068;
        public static final int fav_list_title_margin_top=0x7f0b0069;
        public static final int fav_list_title_text_size=0x7f0b006a;
        public static final int fav_list_item_name_text_margin_bottom=0x7f0b0062;
        public static final int fav_list_item_name_text_size=0x7f0b0064;
        public static final int fav_list_item_name_text_margin_start=0x7f0b0063;
        public static final int all_list_last_item_gradient_margin_bottom=0x7f0b000b;
        public static final int all_list_last_item_name_text_margin_bottom=0x7f0b000c;
        public static final int all_list_item_delete_icon_size=0x7f0b0004;
        public static final int all_list_item_margin=0x7f0b0006;
        public static final int all_list_item_image_size=0x7f0b0005;
        public static final int all_list_item_name_text_margin_start=0x7f0b0008;
        public static final int all_list_item_name_text_size=0x7f0b0009;
        public static final int all_list_item_name_text_margin_bottom=0x7f0b0007;
        public static final int all_list_item_size=0x7f0b000a;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0c0007;
        public static final int current_layout=0x7f0c0003;
    }
    public static final class string {
        public static final int common_google_play_services_install_button=0x7f0d0215;
        public static final int common_google_play_services_sign_in_failed_text=0x7f0d0220;
        public static final int common_google_play_services_sign_in_failed_title=0x7f0d0221;
        public static final int common_signin_button_text=0x7f0d022b;
        public static final int common_google_play_services_updating_text=0x7f0d0228;
        public static final int common_google_play_services_updating_title=0x7f0d0229;
        public static final int common_signin_button_text_long=0x7f0d022c;
        public static final int common_open_on_phone=0x7f0d022a;
        public static final int auth_google_play_services_client_facebook_display_name=0x7f0d0017;
        public static final int common_android_wear_update_text=0x7f0d020e;
        public static final int common_google_play_services_enable_button=0x7f0d0211;
        public static final int common_google_play_services_enable_text=0x7f0d0212;
        public static final int common_google_play_services_enable_title=0x7f0d0213;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f0d0214;
        public static final int common_google_play_services_invalid_account_text=0x7f0d0219;
        public static final int common_google_play_services_needs_enabling_title=0x7f0d021b;
        public static final int common_google_play_services_notification_ticker=0x7f0d021f;
        public static final int common_google_play_services_update_button=0x7f0d0225;
        public static final int common_google_play_services_update_text=0x7f0d0226;
        public static final int common_google_play_services_update_title=0x7f0d0227;
        public static final int common_google_play_services_install_text_phone=0x7f0d0216;
        public static final int common_google_play_services_install_text_tablet=0x7f0d0217;
        public static final int common_google_play_services_install_title=0x7f0d0218;
        public static final int common_google_play_services_notification_needs_update_title=0x7f0d021e;
        public static final int auth_google_play_services_client_google_display_name=0x7f0d0018;
        public static final int common_android_wear_notification_needs_update_text=0x7f0d020d;
        public static final int common_google_play_services_network_error_text=0x7f0d021c;
        public static final int common_google_play_services_network_error_title=0x7f0d021d;
        public static final int common_google_play_services_api_unavailable_text=0x7f0d0210;
        public static final int common_google_play_services_invalid_account_title=0x7f0d021a;
        public static final int common_google_play_services_unknown_issue=0x7f0d0222;
        public static final int common_google_play_services_unsupported_text=0x7f0d0223;
        public static final int common_google_play_services_unsupported_title=0x7f0d0224;
        public static final int common_android_wear_update_title=0x7f0d020f;

        public static final int cam_strings_style_portrait_txt=0x7f0d01b4;

        public static final int style_collection_toast_style_name_txt=0x7f0d02b7;
        public static final int style_collection_preview_button_next_txt=0x7f0d02ab;
        public static final int style_collection_download_styles_txt=0x7f0d02a2;
        public static final int style_collection_server_error_txt=0x7f0d02ad;
        public static final int style_collection_new_confirm_dialog_btn_ok_txt=0x7f0d02a8;
        public static final int style_collection_name_txt=0x7f0d02a7;
        public static final int style_collection_input_style_name_txt=0x7f0d02a6;
        public static final int style_collection_all_styles_txt=0x7f0d029b;
        public static final int style_collection_toast_add_to_viewfinder_txt=0x7f0d02af;
        public static final int style_collection_toast_cannot_remove_txt=0x7f0d02b0;
        public static final int style_collection_toast_remove_from_viewfinder_txt=0x7f0d02b6;
        public static final int style_collection_toast_open_image_fail_txt=0x7f0d02b5;
        public static final int style_collection_edit_style_txt=0x7f0d02a4;
        public static final int style_collection_no_style_available_txt=0x7f0d02aa;
        public static final int style_collection_delete_confirm_dialog_btn_cancel_txt=0x7f0d029d;
        public static final int style_collection_remove_from_viewfinder_txt=0x7f0d02ac;
        public static final int style_collection_toast_invalid_style_verion_txt=0x7f0d02b3;
        public static final int style_collection_delete_styles_dialog_txt=0x7f0d02a0;
        public static final int style_collection_no_face_detect_txt=0x7f0d02a9;
        public static final int style_collection_downloadable_styles_txt=0x7f0d02a3;
        public static final int style_collection_in_viewfinder_txt=0x7f0d02a5;
        public static final int style_collection_add_to_viewfinder_txt=0x7f0d029a;
        public static final int style_collection_toast_list_is_full_txt=0x7f0d02b4;
        public static final int style_collection_toast_delete_styles_txt=0x7f0d02b2;
        public static final int style_collection_delete_style_dialog_txt=0x7f0d029f;
        public static final int style_collection_delete_confirm_dialog_btn_delete_txt=0x7f0d029e;
        public static final int style_collection_create_style_txt=0x7f0d029c;
        public static final int style_collection_style_name_txt=0x7f0d02ae;
        public static final int style_collection_delete_txt=0x7f0d02a1;
        public static final int style_collection_add_new_style_txt=0x7f0d0299;
        public static final int style_collection_toast_delete_style_txt=0x7f0d02b1;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f0201a4;
        public static final int common_ic_googleplayservices=0x7f0201a5;
        public static final int common_signin_btn_icon_dark=0x7f0201a6;
        public static final int common_signin_btn_icon_disabled_dark=0x7f0201a7;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f0201a8;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f0201a9;
        public static final int common_signin_btn_icon_disabled_light=0x7f0201aa;
        public static final int common_signin_btn_icon_focus_dark=0x7f0201ab;
        public static final int common_signin_btn_icon_focus_light=0x7f0201ac;
        public static final int common_signin_btn_icon_light=0x7f0201ad;
        public static final int common_signin_btn_icon_normal_dark=0x7f0201ae;
        public static final int common_signin_btn_icon_normal_light=0x7f0201af;
        public static final int common_signin_btn_icon_pressed_dark=0x7f0201b0;
        public static final int common_signin_btn_icon_pressed_light=0x7f0201b1;
        public static final int common_signin_btn_text_dark=0x7f0201b2;
        public static final int common_signin_btn_text_disabled_dark=0x7f0201b3;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f0201b4;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f0201b5;
        public static final int common_signin_btn_text_disabled_light=0x7f0201b6;
        public static final int common_signin_btn_text_focus_dark=0x7f0201b7;
        public static final int common_signin_btn_text_focus_light=0x7f0201b8;
        public static final int common_signin_btn_text_light=0x7f0201b9;
        public static final int common_signin_btn_text_normal_dark=0x7f0201ba;
        public static final int common_signin_btn_text_normal_light=0x7f0201bb;
        public static final int common_signin_btn_text_pressed_dark=0x7f0201bc;
        public static final int common_signin_btn_text_pressed_light=0x7f0201bd;

        public static final int editor_collection_bottom_bar=0x7f0201c6;
        public static final int editor_collection_selected=0x7f0201cb;
        public static final int editor_collection_gradient=0x7f0201c9;
        public static final int editor_collection_delete=0x7f0201c8;
        public static final int ic_plusone_tall_off_client=0x7f02021e;
        public static final int ic_plusone_medium_off_client=0x7f02021b;
        public static final int ic_plusone_standard_off_client=0x7f02021d;
        public static final int ic_plusone_small_off_client=0x7f02021c;
        public static final int insert_image_button=0x7f020284;
        public static final int downloadable=0x7f0201c4;
        public static final int take_photo_button=0x7f0202b8;
        public static final int ic_styleeditor_stylecollection_actionbar_download=0x7f020256;
        public static final int ic_styleeditor_stylecollection_lock=0x7f020258;
        public static final int ic_styleeditor_stylecollection_actionbar_logo=0x7f020257;
        public static final int actionbar_translucent=0x7f020000;
        public static final int editor_collection_remove=0x7f0201ca;
        public static final int face_selected=0x7f0201ce;
        public static final int download_style_placeholder=0x7f0201c3;
        public static final int camera=0x7f020169;
        public static final int ic_styleeditor_stylecollection_star_enable=0x7f02025a;
        public static final int ic_styleeditor_stylecollection_star_disable=0x7f020259;
        public static final int ic_launcher=0x7f020206;
        public static final int ic_styleeditor_stylecollection_actionbar_createnew=0x7f020255;
        public static final int album=0x7f020001;
        public static final int editor_collection_bottom_bar_landscape=0x7f0201c7;
        public static final int editor_collection_bg=0x7f0201c5;
    }
    public static final class layout {

        public static final int actionbar_button=0x7f030000;

        public static final int add_new_style_choose=0x7f030005;
        public static final int footer_view=0x7f03002b;
        public static final int activity_main=0x7f030004;
        public static final int fav_style_list=0x7f030026;
        public static final int style_item_store=0x7f03005b;
        public static final int activity_download=0x7f030003;
        public static final int style_item_all=0x7f030058;
        public static final int fragment_download_styles=0x7f03002e;
        public static final int style_item_all_last_item=0x7f030059;
        public static final int fragment_style_list=0x7f03002f;
        public static final int style_item_fav=0x7f03005a;
    }
    public static final class style {
        public static final int ActionbarDefault=0x7f0e0002;
        public static final int AppBaseTheme=0x7f0e0003;
        public static final int AppTheme=0x7f0e0004;
        public static final int Holo_ActionBar=0x7f0e0010;
        public static final int Theme_CollectionManager=0x7f0e0022;
        public static final int Theme_FilterShow=0x7f0e0023;
        public static final int Theme_Gallery=0x7f0e0025;
        public static final int Theme_GalleryBase=0x7f0e0027;
    }
    public static final class id {
        public static final int actionbar_next=0x7f100004;

        public static final int lock=0x7f100128;
        public static final int delete=0x7f100129;
        public static final int style_in_viewfinder=0x7f1000c7;
        public static final int star_fav=0x7f100127;
        public static final int downloadable=0x7f10012a;
        public static final int progress_bar=0x7f1000c4;
        public static final int adjust_width=0x7f100001;
        public static final int adjust_height=0x7f100000;
        public static final int camera=0x7f10000b;
        public static final int camera_icon=0x7f10000c;
        public static final int style_list_online=0x7f1000c2;
        public static final int album=0x7f10000e;
        public static final int album_icon=0x7f10000f;
        public static final int mitem_cancel=0x7f1001aa;
        public static final int mitem_next=0x7f1001ab;
        public static final int mitem_edit_style=0x7f1001b0;
        public static final int mitem_add_star=0x7f1001b1;
        public static final int mitem_delete_style=0x7f1001b2;
        public static final int gridview=0x7f10008e;
        public static final int style_list_all=0x7f1000c6;
        public static final int none=0x7f100002;
        public static final int gradient=0x7f100126;
        public static final int actionbar_cancel=0x7f100003;
        public static final int style_list_fav=0x7f1000c8;
        public static final int mitem_create_style=0x7f1001c6;
        public static final int preview=0x7f100125;
        public static final int mitem_download_style=0x7f1001c7;
        public static final int fav_panel_title_counter=0x7f1000c9;
        public static final int txt_no_styles_prompt=0x7f1000c3;
        public static final int all_style=0x7f1000c5;
        public static final int fav_list_cover=0x7f1000ca;
        public static final int fragmentAllStyles=0x7f10000a;
        public static final int title=0x7f1000dd;
        public static final int tv_album=0x7f100010;
        public static final int tv_camera=0x7f10000d;

    }
    public static final class menu {
        public static final int action_button_item=0x7f0f0000;
        public static final int edit_style_item=0x7f0f0003;
        public static final int style_activity=0x7f0f0009;
    }
    public static final class raw {
        public static final int blank=0x7f070000;
        public static final int catchlight_0=0x7f070001;
        public static final int catchlight_1=0x7f070002;
        public static final int catchlight_2=0x7f070003;
        public static final int catchlight_3=0x7f070004;
        public static final int default_gtm_container=0x7f070019;
        public static final int gtm_analytics=0x7f07003a;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = {
            0x7f010008, 0x7f010009, 0x7f01000a
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
