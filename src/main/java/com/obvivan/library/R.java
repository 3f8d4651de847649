package com.obvivan.library;

public final class R {
    public static final class attr {
        public static final int bGradient=0x7f010071;
        public static final int circleColor=0x7f010072;
        public static final int circleWidth=0x7f010073;
        public static final int radius=0x7f010074;
        public static final int ptrRefreshableViewBackground=0x7f01008c;
        public static final int ptrHeaderBackground=0x7f01008d;
        public static final int ptrHeaderTextColor=0x7f01008e;
        public static final int ptrHeaderSubTextColor=0x7f01008f;
        public static final int ptrMode=0x7f010090;
        public static final int ptrShowIndicator=0x7f010091;
        public static final int ptrDrawable=0x7f010092;
        public static final int ptrDrawableStart=0x7f010093;
        public static final int ptrDrawableEnd=0x7f010094;
        public static final int ptrOverScroll=0x7f010095;
        public static final int ptrHeaderTextAppearance=0x7f010096;
        public static final int ptrSubHeaderTextAppearance=0x7f010097;
        public static final int ptrAnimationStyle=0x7f010098;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f010099;
        public static final int ptrListViewExtrasEnabled=0x7f01009a;
        public static final int ptrRotateDrawableWhilePulling=0x7f01009b;
        public static final int ptrAdapterViewBackground=0x7f01009c;
        public static final int ptrDrawableTop=0x7f01009d;
        public static final int ptrDrawableBottom=0x7f01009e;
        public static final int borderWidths=0x7f010151;
        public static final int offBorderColor=0x7f010152;
        public static final int offColor=0x7f010153;
        public static final int onColor=0x7f010154;
        public static final int spotColor=0x7f010155;
        public static final int bg_transparent=0x7f010165;
        public static final int bg_alpha=0x7f010166;
    }
    public static final class string {
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f060096;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f060097;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f060098;
        public static final int pull_to_refresh_pull_label=0x7f060099;
        public static final int pull_to_refresh_refreshing_label=0x7f06009a;
        public static final int pull_to_refresh_release_label=0x7f06009b;
        public static final int refreshable_list_footer_hint_normal=0x7f0600ab;
        public static final int refreshable_list_footer_hint_ready=0x7f0600ac;
        public static final int refreshable_list_header_hint_loading=0x7f0600ad;
        public static final int refreshable_list_header_hint_normal=0x7f0600ae;
        public static final int refreshable_list_header_hint_ready=0x7f0600af;
        public static final int refreshable_list_header_last_time=0x7f0600b0;
    }
    public static final class drawable {
        public static final int iconfont_downgrey=0x7f02007e;
        public static final int shape_alert_bg=0x7f020147;
        public static final int progressbar_circle=0x7f02009b;
        public static final int indicator_arrow=0x7f02007f;
        public static final int indicator_bg_bottom=0x7f020080;
        public static final int indicator_bg_top=0x7f020081;
        public static final int default_ptr_rotate=0x7f020074;
        public static final int default_ptr_flip=0x7f020073;
        public static final int edit_clear=0x7f020077;
        public static final int progress_loading=0x7f02009a;
        public static final int alertdialog_left_selector=0x7f020054;
        public static final int alertdialog_right_selector=0x7f020055;
        public static final int alertdialog_single_selector=0x7f020056;
    }
    public static final class dimen {
        public static final int indicator_corner_radius=0x7f080077;
        public static final int indicator_right_padding=0x7f080079;
        public static final int indicator_internal_padding=0x7f080078;
        public static final int header_footer_top_bottom_padding=0x7f080072;
        public static final int header_footer_left_right_padding=0x7f080071;
    }
    public static final class color {
        public static final int black=0x7f0c0012;
        public static final int tv_red=0x7f0c009e;
        public static final int tv_black=0x7f0c009d;
        public static final int actionsheet_blue=0x7f0c0007;
        public static final int actionsheet_red=0x7f0c0009;
        public static final int trans=0x7f0c009a;
        public static final int transparent_color=0x7f0c009c;
        public static final int actionsheet_gray=0x7f0c0008;
        public static final int alertdialog_line=0x7f0c000a;
    }
    public static final class id {
        public static final int disabled=0x7f0d007b;
        public static final int btn_pos=0x7f0d03f3;
        public static final int fl_inner=0x7f0d0355;
        public static final int manualOnly=0x7f0d007c;
        public static final int pull_to_refresh_progress=0x7f0d0357;
        public static final int pull_to_refresh_text=0x7f0d0358;
        public static final int pull_to_refresh_sub_text=0x7f0d0359;
        public static final int flip=0x7f0d0081;
        public static final int img_line=0x7f0d03f2;
        public static final int scrollview=0x7f0d003c;
        public static final int rotate=0x7f0d0082;
        public static final int gridview=0x7f0d0004;
        public static final int pull_to_refresh_image=0x7f0d0356;
        public static final int txt_msg=0x7f0d03f0;
        public static final int both=0x7f0d007a;
        public static final int pullDownFromTop=0x7f0d007d;
        public static final int webview=0x7f0d0040;
        public static final int pullFromEnd=0x7f0d007e;
        public static final int refreshable_list_footer_hint_text=0x7f0d0397;
        public static final int refreshable_list_header_hint_text=0x7f0d039b;
        public static final int pullFromStart=0x7f0d007f;
        public static final int refreshable_list_header_text_layout=0x7f0d039a;
        public static final int lLayout_bg=0x7f0d03aa;
        public static final int refreshable_list_header_progressbar=0x7f0d039d;
        public static final int refreshable_list_header_arrow=0x7f0d039c;
        public static final int pullUpFromBottom=0x7f0d0080;
        public static final int refreshable_list_head_content_layoput=0x7f0d0399;
        public static final int refreshable_list_footer_progressbar=0x7f0d0396;
        public static final int btn_neg=0x7f0d03f1;
        public static final int refreshable_list_footer_content=0x7f0d0395;
        public static final int refreshable_list_header_layout=0x7f0d0398;
        public static final int txt_title=0x7f0d03ef;
    }
    public static final class layout {
        public static final int pull_to_refresh_header_horizontal=0x7f04009e;
        public static final int refreshable_listview_header=0x7f0400e0;
        public static final int refreshable_listview_footer=0x7f0400df;
        public static final int pull_to_refresh_header_vertical=0x7f04009f;
        public static final int view_alertdialog=0x7f0400fd;
    }
    public static final class anim {
        public static final int slide_out_to_bottom=0x7f05001d;
        public static final int actionsheet_dialog_in=0x7f05000a;
        public static final int slide_out_to_top=0x7f05001e;
        public static final int actionsheet_dialog_out=0x7f05000b;
        public static final int slide_in_from_top=0x7f05001c;
        public static final int slide_in_from_bottom=0x7f05001b;
    }
    public static final class style {
        public static final int ActionSheetDialogAnimation=0x7f090080;
        public static final int ActionSheetDialogStyle=0x7f090081;
        public static final int AlertDialogStyle=0x7f090084;
    }
    public static final class styleable {
        public static final int[] MaterialCircleView={0x7f010071,0x7f010072,0x7f010073,0x7f010074};
        public static final int MaterialCircleView_bGradient=0;
        public static final int MaterialCircleView_circleColor=1;
        public static final int MaterialCircleView_circleWidth=2;
        public static final int MaterialCircleView_radius=3;
        public static final int[] PullToRefresh={0x7f01008c,0x7f01008d,0x7f01008e,0x7f01008f,0x7f010090,0x7f010091,0x7f010092,0x7f010093,0x7f010094,0x7f010095,0x7f010096,0x7f010097,0x7f010098,0x7f010099,0x7f01009a,0x7f01009b,0x7f01009c,0x7f01009d,0x7f01009e};
        public static final int PullToRefresh_ptrRefreshableViewBackground=0;
        public static final int PullToRefresh_ptrHeaderBackground=1;
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        public static final int PullToRefresh_ptrHeaderSubTextColor=3;
        public static final int PullToRefresh_ptrMode=4;
        public static final int PullToRefresh_ptrShowIndicator=5;
        public static final int PullToRefresh_ptrDrawable=6;
        public static final int PullToRefresh_ptrDrawableStart=7;
        public static final int PullToRefresh_ptrDrawableEnd=8;
        public static final int PullToRefresh_ptrOverScroll=9;
        public static final int PullToRefresh_ptrHeaderTextAppearance=10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
        public static final int PullToRefresh_ptrAnimationStyle=12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
        public static final int PullToRefresh_ptrAdapterViewBackground=16;
        public static final int PullToRefresh_ptrDrawableTop=17;
        public static final int PullToRefresh_ptrDrawableBottom=18;
        public static final int[] ToggleButton={0x7f010151,0x7f010152,0x7f010153,0x7f010154,0x7f010155};
        public static final int ToggleButton_borderWidths=0;
        public static final int ToggleButton_offBorderColor=1;
        public static final int ToggleButton_offColor=2;
        public static final int ToggleButton_onColor=3;
        public static final int ToggleButton_spotColor=4;
        public static final int[] UniversalLoadingView={0x7f010165,0x7f010166};
        public static final int UniversalLoadingView_bg_alpha=1;
        public static final int UniversalLoadingView_bg_transparent=0;
    }
}
