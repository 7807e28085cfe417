package com.brivolix.app;

public final class R {
    public static final class anim {
        public static final int app_popup_in=0x7f010000;
        public static final int app_popup_out=0x7f010001;
    }
    public static final class color {
        public static final int account_text_gray1=0x7f020000;
        public static final int app_bg=0x7f020001;
        public static final int app_bg_borrow=0x7f020002;
        public static final int app_bg_white=0x7f020003;
        public static final int app_text_black=0x7f020004;
        public static final int app_text_bule=0x7f020005;
        public static final int app_text_gray=0x7f020006;
        public static final int app_text_gray1=0x7f020007;
        public static final int colorAccent=0x7f020008;
        public static final int colorBlack=0x7f020009;
        public static final int colorPrimary=0x7f02000a;
        public static final int colorPrimaryDark=0x7f02000b;
        public static final int light=0x7f02000c;
        public static final int listview_divide_color=0x7f02000d;
        public static final int white=0x7f02000e;
    }
    public static final class dimen {
        public static final int common_button_height=0x7f030000;
        public static final int common_textsize10=0x7f030001;
        public static final int common_textsize13_5=0x7f030002;
        public static final int common_textsize15=0x7f030003;
        public static final int common_textsize16=0x7f030004;
        public static final int common_textsize18=0x7f030005;
        public static final int common_textsize20=0x7f030006;
        public static final int common_textsize22=0x7f030007;
        public static final int common_textsize25=0x7f030008;
        public static final int common_textsize30=0x7f030009;
        public static final int common_textsize40=0x7f03000a;
    }
    public static final class drawable {
        public static final int app_act_main_load_error=0x7f040000;
        public static final int app_button_shape=0x7f040001;
        public static final int app_common_actionbar_btn_back=0x7f040002;
        public static final int app_common_actionbar_btn_close=0x7f040003;
        public static final int app_dialog_bg=0x7f040004;
        public static final int app_dialog_btn_cancel_bg=0x7f040005;
        public static final int app_dialog_btn_submit_bg=0x7f040006;
        public static final int app_dialog_loading_bar=0x7f040007;
        public static final int app_dialog_progress_bar=0x7f040008;
        public static final int app_logo=0x7f040009;
        public static final int app_welcome_bg=0x7f04000a;
        public static final int app_welcome_top=0x7f04000b;
        public static final int game_logo=0x7f04000c;
        public static final int ic_arrow_left_white=0x7f04000d;
        public static final int ic_scan_album=0x7f04000e;
        public static final int ic_scan_black=0x7f04000f;
        public static final int ic_scan_bottom_left=0x7f040010;
        public static final int ic_scan_bottom_right=0x7f040011;
        public static final int ic_scan_green=0x7f040012;
        public static final int ic_scan_light=0x7f040013;
        public static final int ic_scan_light_off=0x7f040014;
        public static final int ic_scan_line=0x7f040015;
        public static final int ic_scan_top_left=0x7f040016;
        public static final int ic_scan_top_right=0x7f040017;
        public static final int ic_scan_white=0x7f040018;
        public static final int icon_alert=0x7f040019;
        public static final int icon_confirm=0x7f04001a;
        public static final int selector_scan_light=0x7f04001b;
        public static final int shape_circle_black=0x7f04001c;
    }
    public static final class id {
        public static final int actionbar=0x7f050000;
        public static final int actionbar_btn_left=0x7f050001;
        public static final int actionbar_btn_right=0x7f050002;
        public static final int actionbar_name=0x7f050003;
        public static final int capture_container=0x7f050004;
        public static final int capture_crop_view=0x7f050005;
        public static final int capture_preview=0x7f050006;
        public static final int click_remove=0x7f050007;
        public static final int decode=0x7f050008;
        public static final int decode_failed=0x7f050009;
        public static final int decode_succeeded=0x7f05000a;
        public static final int dialog_btn_cancel=0x7f05000b;
        public static final int dialog_btn_ensure=0x7f05000c;
        public static final int dialog_tv_hint=0x7f05000d;
        public static final int dialog_tv_title=0x7f05000e;
        public static final int drag_handle=0x7f05000f;
        public static final int drag_item_image=0x7f050010;
        public static final int id_download_icon=0x7f050011;
        public static final int id_download_progressbar=0x7f050012;
        public static final int id_download_textview=0x7f050013;
        public static final int id_tv_loadingmsg=0x7f050014;
        public static final int iv_album=0x7f050015;
        public static final int iv_back=0x7f050016;
        public static final int iv_shadow_left=0x7f050017;
        public static final int iv_shadow_right=0x7f050018;
        public static final int iv_shadow_top=0x7f050019;
        public static final int launch_product_query=0x7f05001a;
        public static final int ll_album=0x7f05001b;
        public static final int ll_light=0x7f05001c;
        public static final int ll_shadow_bottom=0x7f05001d;
        public static final int loadingImageView=0x7f05001e;
        public static final int quit=0x7f05001f;
        public static final int repayment_dialog_title=0x7f050020;
        public static final int repayment_list=0x7f050021;
        public static final int restart_preview=0x7f050022;
        public static final int return_scan_result=0x7f050023;
        public static final int scan_line=0x7f050024;
        public static final int tb_light=0x7f050025;
        public static final int testImageView=0x7f050026;
        public static final int testLayout=0x7f050027;
        public static final int tipDetail=0x7f050028;
        public static final int tipImage=0x7f050029;
        public static final int tipTitle=0x7f05002a;
        public static final int tv_light=0x7f05002b;
        public static final int tv_repayment=0x7f05002c;
        public static final int webView=0x7f05002d;
        public static final int webViewFrame=0x7f05002e;
        public static final int webViewLoadFail=0x7f05002f;
        public static final int welcome_bg=0x7f050030;
        public static final int welcome_bottom=0x7f050031;
        public static final int welcome_top=0x7f050032;
    }
    public static final class layout {
        public static final int app_act_main=0x7f060000;
        public static final int app_act_main_child=0x7f060001;
        public static final int app_act_scan=0x7f060002;
        public static final int app_act_welcome=0x7f060003;
        public static final int app_common_actionbar=0x7f060004;
        public static final int app_dialog_info=0x7f060005;
        public static final int app_dialog_loading=0x7f060006;
        public static final int app_dialog_overdue=0x7f060007;
        public static final int app_dialog_select=0x7f060008;
        public static final int app_dialog_select_listitem=0x7f060009;
        public static final int app_download_nitification=0x7f06000a;
        public static final int game_splash=0x7f06000b;
    }
    public static final class raw {
        public static final int beep=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int BtnConfirmStyle=0x7f090002;
        public static final int CustomDialog=0x7f090003;
        public static final int EditTextStyle=0x7f090004;
        public static final int LodingDialog=0x7f090005;
        public static final int NoTitleTheme=0x7f090006;
        public static final int infoDialogStyle=0x7f090007;
        public static final int selectDialogPopupStyle=0x7f090008;
        public static final int selectDialogStyle=0x7f090009;
    }
    public static final class xml {
        public static final int filepaths=0x7f0a0000;
    }
}
