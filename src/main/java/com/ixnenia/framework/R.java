package com.ixnenia.framework;

public final class R {

    public static final class attr {
        public static final int isManualTouchEvent = 2130772183;
    }

    public static final class color {
        public static final int AliceBlue = 2131296256;
        public static final int AntiqueWhite = 2131296257;
        public static final int Aqua = 2131296258;
        public static final int Aquamarine = 2131296259;
        public static final int Azure = 2131296260;
        public static final int Beige = 2131296261;
        public static final int Bisque = 2131296262;
        public static final int Black = 2131296263;
        public static final int BlanchedAlmond = 2131296264;
        public static final int Blue = 2131296265;
        public static final int BlueViolet = 2131296266;
        public static final int Brown = 2131296267;
        public static final int BurlyWood = 2131296268;
        public static final int CadetBlue = 2131296269;
        public static final int Chartreuse = 2131296270;
        public static final int Chocolate = 2131296271;
        public static final int Coral = 2131296272;
        public static final int CornflowerBlue = 2131296273;
        public static final int Cornsilk = 2131296274;
        public static final int Crimson = 2131296275;
        public static final int Cyan = 2131296276;
        public static final int DarkBlue = 2131296277;
        public static final int DarkCyan = 2131296278;
        public static final int DarkGoldenrod = 2131296279;
        public static final int DarkGray = 2131296280;
        public static final int DarkGreen = 2131296281;
        public static final int DarkKhaki = 2131296282;
        public static final int DarkMagenta = 2131296283;
        public static final int DarkOliveGreen = 2131296284;
        public static final int DarkOrange = 2131296285;
        public static final int DarkOrchid = 2131296286;
        public static final int DarkRed = 2131296287;
        public static final int DarkSalmon = 2131296288;
        public static final int DarkSeaGreen = 2131296289;
        public static final int DarkSlateBlue = 2131296290;
        public static final int DarkSlateGray = 2131296291;
        public static final int DarkTurquoise = 2131296292;
        public static final int DarkViolet = 2131296293;
        public static final int DeepPink = 2131296294;
        public static final int DeepSkyBlue = 2131296295;
        public static final int DimGray = 2131296296;
        public static final int DodgerBlue = 2131296297;
        public static final int FireBrick = 2131296298;
        public static final int FloralWhite = 2131296299;
        public static final int ForestGreen = 2131296300;
        public static final int Fuchsia = 2131296301;
        public static final int Gainsboro = 2131296302;
        public static final int GhostWhite = 2131296303;
        public static final int Gold = 2131296304;
        public static final int Goldenrod = 2131296305;
        public static final int Gray = 2131296306;
        public static final int Green = 2131296307;
        public static final int GreenYellow = 2131296308;
        public static final int Honeydew = 2131296309;
        public static final int HotPink = 2131296310;
        public static final int IndianRed = 2131296311;
        public static final int Indigo = 2131296312;
        public static final int Ivory = 2131296313;
        public static final int Khaki = 2131296314;
        public static final int Lavender = 2131296315;
        public static final int LavenderBlush = 2131296316;
        public static final int LawnGreen = 2131296317;
        public static final int LemonChiffon = 2131296318;
        public static final int LightBlue = 2131296319;
        public static final int LightCoral = 2131296320;
        public static final int LightCyan = 2131296321;
        public static final int LightGoldenrodYellow = 2131296322;
        public static final int LightGreen = 2131296323;
        public static final int LightGrey = 2131296324;
        public static final int LightPink = 2131296325;
        public static final int LightSalmon = 2131296326;
        public static final int LightSeaGreen = 2131296327;
        public static final int LightSkyBlue = 2131296328;
        public static final int LightSlateGray = 2131296329;
        public static final int LightSteelBlue = 2131296330;
        public static final int LightYellow = 2131296331;
        public static final int Lime = 2131296332;
        public static final int LimeGreen = 2131296333;
        public static final int Linen = 2131296334;
        public static final int Magenta = 2131296335;
        public static final int Maroon = 2131296336;
        public static final int MediumAquamarine = 2131296337;
        public static final int MediumBlue = 2131296338;
        public static final int MediumOrchid = 2131296339;
        public static final int MediumPurple = 2131296340;
        public static final int MediumSeaGreen = 2131296341;
        public static final int MediumSlateBlue = 2131296342;
        public static final int MediumSpringGreen = 2131296343;
        public static final int MediumTurquoise = 2131296344;
        public static final int MediumVioletRed = 2131296345;
        public static final int MidnightBlue = 2131296346;
        public static final int MintCream = 2131296347;
        public static final int MistyRose = 2131296348;
        public static final int Moccasin = 2131296349;
        public static final int NavajoWhite = 2131296350;
        public static final int Navy = 2131296351;
        public static final int OldLace = 2131296352;
        public static final int Olive = 2131296353;
        public static final int OliveDrab = 2131296354;
        public static final int Orange = 2131296355;
        public static final int OrangeRed = 2131296356;
        public static final int Orchid = 2131296357;
        public static final int PaleGoldenrod = 2131296358;
        public static final int PaleGreen = 2131296359;
        public static final int PaleTurquoise = 2131296360;
        public static final int PaleVioletRed = 2131296361;
        public static final int PapayaWhip = 2131296362;
        public static final int PeachPuff = 2131296363;
        public static final int Peru = 2131296364;
        public static final int Pink = 2131296365;
        public static final int Plum = 2131296366;
        public static final int PowderBlue = 2131296367;
        public static final int Purple = 2131296368;
        public static final int Red = 2131296369;
        public static final int RosyBrown = 2131296370;
        public static final int RoyalBlue = 2131296371;
        public static final int SaddleBrown = 2131296372;
        public static final int Salmon = 2131296373;
        public static final int SandyBrown = 2131296374;
        public static final int SeaGreen = 2131296375;
        public static final int Seashell = 2131296376;
        public static final int Sienna = 2131296377;
        public static final int Silver = 2131296378;
        public static final int SkyBlue = 2131296379;
        public static final int SlateBlue = 2131296380;
        public static final int SlateGray = 2131296381;
        public static final int Snow = 2131296382;
        public static final int SpringGreen = 2131296383;
        public static final int SteelBlue = 2131296384;
        public static final int Tan = 2131296385;
        public static final int Teal = 2131296386;
        public static final int TextColorBlack = 2131296387;
        public static final int TextColorGray = 2131296388;
        public static final int TextColorWhite = 2131296389;
        public static final int Thistle = 2131296390;
        public static final int ToastBgColor = 2131296391;
        public static final int Tomato = 2131296392;
        public static final int Turquoise = 2131296393;
        public static final int Violet = 2131296394;
        public static final int Wheat = 2131296395;
        public static final int White = 2131296396;
        public static final int WhiteSmoke = 2131296397;
        public static final int Yellow = 2131296398;
        public static final int YellowGreen = 2131296399;
        public static final int bgColor = 2131296417;
        public static final int btnColor = 2131296462;
        public static final int dialog_tiltle_blue = 2131296477;
        public static final int downLoadBackFocus = 2131296500;
        public static final int downLoadBackNomal = 2131296501;
        public static final int downLoadBackPressed = 2131296502;
        public static final int downLoadTextNomal = 2131296503;
        public static final int downLoadTextPressed = 2131296504;
        public static final int possible_result_points = 2131296618;
        public static final int result_view = 2131296664;
        public static final int secondbtntextColor = 2131296682;
        public static final int textColorforCheckBox = 2131296695;
        public static final int textColorforItemTitle = 2131296696;
        public static final int transparent = 2131296701;
        public static final int viewfinder_frame = 2131296718;
        public static final int viewfinder_laser = 2131296719;
        public static final int viewfinder_mask = 2131296720;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361829;
        public static final int activity_vertical_margin = 2131361830;
        public static final int line_height = 2131361868;
        public static final int margin = 2131361870;
        public static final int margin_large = 2131361871;
        public static final int margin_small = 2131361872;
        public static final int margin_x_large = 2131361873;
        public static final int margin_xx_large = 2131361875;
        public static final int margin_xxx_large = 2131361876;
        public static final int margin_xxxx_large = 2131361877;
        public static final int text_size = 2131361897;
        public static final int text_size_large = 2131361898;
        public static final int text_size_small = 2131361899;
        public static final int text_size_x_large = 2131361900;
        public static final int text_size_x_small = 2131361901;
    }

    public static final class drawable {
        public static final int bg_waybill_cur = 2130837590;
        public static final int bg_waybill_old = 2130837591;
        public static final int dialog_bg_click = 2130837640;
        public static final int dialog_bg_normal = 2130837641;
        public static final int dialog_button_colorlist = 2130837642;
        public static final int dialog_button_submit = 2130837643;
        public static final int dialog_cut_line = 2130837644;
        public static final int dialog_split_h = 2130837645;
        public static final int dialog_split_v = 2130837646;
        public static final int ic_launcher = 2130837679;
        public static final int ic_node = 2130837683;
        public static final int list_item_focused = 2130837712;
        public static final int list_item_unfocused = 2130837713;
        public static final int place_list_item_background = 2130837728;
        public static final int popup_bg = 2130837732;
        public static final int pull_to_refresh_header_arrow = 2130837737;
        public static final int refresh = 2130837746;
        public static final int refresh_button = 2130837747;
        public static final int refresh_push = 2130837748;
        public static final int title = 2130837790;
        public static final int title_background = 2130837791;
    }

    public static final class id {
        public static final int AlipayTitle = 2131427691;
        public static final int action_settings = 2131427999;
        public static final int auto_focus = 2131427333;
        public static final int btn_confirm = 2131427530;
        public static final int btn_dev_server = 2131427572;
        public static final int btn_production_server = 2131427574;
        public static final int btn_refresh = 2131427692;
        public static final int btn_test_server = 2131427573;
        public static final int decode = 2131427340;
        public static final int decode_failed = 2131427341;
        public static final int decode_succeeded = 2131427342;
        public static final int dialog_button_group = 2131427749;
        public static final int dialog_content_view = 2131427748;
        public static final int dialog_divider = 2131427746;
        public static final int dialog_message = 2131427747;
        public static final int dialog_split_v = 2131427751;
        public static final int dialog_title = 2131427745;
        public static final int encode_failed = 2131427344;
        public static final int encode_succeeded = 2131427345;
        public static final int et_server_url = 2131427571;
        public static final int iv_pic = 2131427627;
        public static final int iv_waybill_spot = 2131427815;
        public static final int launch_product_query = 2131427347;
        public static final int left_button = 2131427750;
        public static final int mainView = 2131427689;
        public static final int pullToRefreshListHeaderArrow = 2131427896;
        public static final int pullToRefreshListHeaderContent = 2131427892;
        public static final int pullToRefreshListHeaderHint = 2131427894;
        public static final int pullToRefreshListHeaderProgressbar = 2131427897;
        public static final int pullToRefreshListHeaderTextContent = 2131427893;
        public static final int pullToRefreshListHeaderTime = 2131427895;
        public static final int quit = 2131427351;
        public static final int restart_preview = 2131427352;
        public static final int return_scan_result = 2131427353;
        public static final int right_button = 2131427752;
        public static final int search_book_contents_failed = 2131427354;
        public static final int search_book_contents_succeeded = 2131427355;
        public static final int tgbtn_output_log = 2131427570;
        public static final int tv_item_context = 2131427817;
        public static final int tv_item_time = 2131427818;
        public static final int waybill_bottom_line = 2131427816;
        public static final int waybill_top_line = 2131427814;
        public static final int webView = 2131427690;
    }

    public static final class layout {
        public static final int activity_engineer_mode = 2130903089;
        public static final int activity_main = 2130903094;
        public static final int activity_picture = 2130903105;
        public static final int alipay = 2130903122;
        public static final int alipay_title = 2130903123;
        public static final int dialog_alert = 2130903142;
        public static final int item_waybill_track_list = 2130903170;
        public static final int pull_to_refresh_header = 2130903192;
    }

    public static final class menu {
        public static final int main = 2131623936;
    }

    public static final class string {
        public static final int action_settings = 2131099668;
        public static final int already_latest_version = 2131099680;
        public static final int app_name = 2131099682;
        public static final int auth_fail_login = 2131099685;
        public static final int cancel = 2131099804;
        public static final int cancel_install_alipay = 2131099806;
        public static final int cancel_install_msp = 2131099807;
        public static final int check_network = 2131099812;
        public static final int check_new_version = 2131099813;
        public static final int confirm = 2131099828;
        public static final int confirm_title = 2131099834;
        public static final int content_description_icon = 2131099837;
        public static final int dev = 2131099875;
        public static final int download = 2131099885;
        public static final int download_fail = 2131099886;
        public static final int ensure = 2131099889;
        public static final int had_be_new_version = 2131099904;
        public static final int had_download = 2131099905;
        public static final int hello_world = 2131099914;
        public static final int install_alipay = 2131099935;
        public static final int install_msp = 2131099936;
        public static final int network_error = 2131099973;
        public static final int new_updating = 2131099975;
        public static final int new_updating_wait = 2131099976;
        public static final int new_version = 2131099977;
        public static final int off = 2131100012;
        public static final int on = 2131100014;
        public static final int output_logfile = 2131100046;
        public static final int processing = 2131100077;
        public static final int production = 2131100078;
        public static final int pullToRefreshListHeaderHintNormal = 2131100085;
        public static final int pullToRefreshListHeaderHintReady = 2131100086;
        public static final int pullToRefreshListHeaderLastTime = 2131100087;
        public static final int pullToRefreshListInProgress = 2131100088;
        public static final int redo = 2131100108;
        public static final int refresh = 2131100109;
        public static final int request_msg = 2131100113;
        public static final int request_title = 2131100114;
        public static final int storage_error = 2131100167;
        public static final int test = 2131100174;
        public static final int update = 2131100271;
        public static final int update_msg = 2131100272;
    }

    public static final class style {
        public static final int AlertDialog = 2131558401;
        public static final int AppBaseTheme = 2131558402;
        public static final int AppTheme = 2131558403;
        public static final int DialogTheme = 2131558513;
        public static final int backgroundListItem = 2131558664;
    }

    public static final class styleable {
        public static final int pullToRefreshListView_isManualTouchEvent = 0;
        public static final int[] pullToRefreshListView = {R.attr.isManualTouchEvent};
    }
}
