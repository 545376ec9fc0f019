package com.global.fzslg.resources;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int bt_color_checked = 0x7f060034;

    public static final int bt_color_unchecked = 0x7f060035;

    public static final int contents_text = 0x7f060058;

    public static final int demo_back = 0x7f060059;

    public static final int encode_view = 0x7f06006b;

    public static final int karma_fcm_colorAccent = 0x7f0600ac;

    public static final int karmas_user_halftransparent = 0x7f0600ad;

    public static final int karmas_user_transparent = 0x7f0600ae;

    public static final int possible_result_points = 0x7f0600d8;

    public static final int react = 0x7f060104;

    public static final int result_minor_text = 0x7f060105;

    public static final int result_points = 0x7f060106;

    public static final int result_text = 0x7f060107;

    public static final int result_view = 0x7f060108;

    public static final int scanLineColor = 0x7f06010b;

    public static final int status_text = 0x7f060110;

    public static final int usdk_transparent = 0x7f060119;

    public static final int viewfinder_mask = 0x7f06011a;
  }

  public static final class drawable {
    private drawable() {}

    public static final int btn_back_normal = 0x7f08005f;

    public static final int btn_back_press = 0x7f080060;

    public static final int ic_back = 0x7f080144;

    public static final int ic_close = 0x7f080145;

    public static final int ic_launcher = 0x7f080146;

    public static final int ic_launcher_background = 0x7f080147;

    public static final int ic_launcher_foreground = 0x7f080148;

    public static final int ic_open = 0x7f08014c;

    public static final int ic_photo = 0x7f08014d;

    public static final int karma_notification = 0x7f08014e;

    public static final int karmademo_back = 0x7f08014f;

    public static final int karmafaq__action_search = 0x7f080150;

    public static final int karmafaq__back = 0x7f080151;

    public static final int karmafaq__back_press = 0x7f080152;

    public static final int karmafaq__report_issue = 0x7f080153;

    public static final int karmafaq__report_issue_press = 0x7f080154;

    public static final int karmafaq_btn_goback = 0x7f080155;

    public static final int karmafaq_btn_goservice = 0x7f080156;

    public static final int karmagamedemo_background_color = 0x7f080157;

    public static final int scan_light = 0x7f080196;

    public static final int selector_capture_back = 0x7f080197;

    public static final int selector_main_button = 0x7f080198;

    public static final int shape_main_button = 0x7f08019a;

    public static final int shape_main_edit = 0x7f08019b;

    public static final int shape_main_imageview = 0x7f08019c;

    public static final int shape_main_title = 0x7f08019d;
  }

  public static final class id {
    private id() {}

    public static final int albumIv = 0x7f09003e;

    public static final int albumLayout = 0x7f09003f;

    public static final int backIv = 0x7f090046;

    public static final int bottomLayout = 0x7f09004b;

    public static final int btn_goback = 0x7f09005c;

    public static final int btn_gotoservice = 0x7f09005d;

    public static final int btn_search = 0x7f090064;

    public static final int capture_imageview_back = 0x7f09006e;

    public static final int flashLightIv = 0x7f0900b3;

    public static final int flashLightLayout = 0x7f0900b4;

    public static final int flashLightTv = 0x7f0900b5;

    public static final int ios_progressbar = 0x7f0900cc;

    public static final int layout_error = 0x7f090104;

    public static final int layout_scroll = 0x7f090105;

    public static final int preview_view = 0x7f090144;

    public static final int textView1 = 0x7f0901a5;

    public static final int textView2 = 0x7f0901a6;

    public static final int textViewa = 0x7f0901a7;

    public static final int viewfinder_view = 0x7f0901fa;

    public static final int webView = 0x7f0901fd;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_capture = 0x7f0c001c;

    public static final int capture = 0x7f0c001f;

    public static final int karmafaq = 0x7f0c005a;

    public static final int jaltevia_user_progress = 0x7f0c005b;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0e0002;

    public static final int ic_launcher_round = 0x7f0e0005;

    public static final int karmafaq__action_search = 0x7f0e0006;

    public static final int karmafaq__back = 0x7f0e0007;

    public static final int karmafaq__back_press = 0x7f0e0008;

    public static final int karmafaq__report_issue = 0x7f0e0009;

    public static final int karmafaq__report_issue_press = 0x7f0e000a;
  }

  public static final class raw {
    private raw() {}

    public static final int beep = 0x7f0f0000;
  }

  public static final class string {
    private string() {}

    public static final int button_ok = 0x7f100046;

    public static final int facebook_app_id = 0x7f100075;

    public static final int facebook_client_token = 0x7f100076;

    public static final int fb_login_protocol_scheme = 0x7f100077;

    public static final int karma_fcmpush_channelid = 0x7f1000fa;

    public static final int karma_googleplay_appid = 0x7f1000fb;

    public static final int msg_camera_framework_bug = 0x7f1000fd;

    public static final int viewfinderview_status_text1 = 0x7f100155;

    public static final int viewfinderview_status_text2 = 0x7f100156;
  }

  public static final class style {
    private style() {}

    public static final int AppBaseTheme = 0x7f110006;

    public static final int AppTheme = 0x7f110007;

    public static final int HalfTransparent = 0x7f1100c9;

    public static final int Theme_AppCompat_Translucent = 0x7f110160;

    public static final int Transparent = 0x7f110192;

    public static final int karmas_dialog_login = 0x7f110221;

    public static final int uq_notice_board_style = 0x7f110226;
  }

  public static final class xml {
    private xml() {}

    public static final int android9_network_security_config = 0x7f130000;
  }
}
