package com.teltazo.android;

public final class R {
    public static final class anim {
        /**  Activity 跳转进入动画  */
        public static final int anim_enter = 2130968576;
        /**  Activity 跳转退出动画  */
        public static final int anim_exit = 2130968577;
        /** Activity 退出进入动画  */
        public static final int back_enter = 2130968578;
        public static final int back_exit = 2130968579;

        public static final int myanim = 2130968580;
        /**  隐藏动画 */
        public static final int pophidden_anim = 2130968581;
        /**  popupwidown显示动画  */
        public static final int popshow_anim = 2130968582;

        public static final int progress_round = 2130968583;
        public static final int push_bottom_in = 2130968584;
        public static final int push_bottom_out = 2130968585;
        public static final int shopcar = 2130968586;
    }

    public static final class array {
        public static final int minute = 2131361792;
    }

    public static final class attr {
        /**
         * @attr ref R.styleable#MaterialLayout_alpha
         */
        public static final int alpha = 2130771968;
        /**
         * @attr ref R.styleable#MaterialLayout_alpha_step
         */
        public static final int alpha_step = 2130771969;
        /**
         * @attr ref R.styleable#MaterialLayout_framerate
         */
        public static final int framerate = 2130771970;
        /**
         * @attr ref R.styleable#MaterialLayout_duration
         */
        public static final int duration = 2130771971;
        /**
         * 颜色
         */
        public static final int color = 2130771972;
        /** 比例 */
        public static final int scale = 2130771973;
    }

    /**
     * 颜色
     */
    public static final class color {
        public static final int green = 2131099648;
        public static final int rel_fs = 2131099649;

        public static final int white = 2131099650;

        public static final int red = 2131099651;
        public static final int title_false_color = 2131099652;
        public static final int title_back_color = 2131099653;
        public static final int title_bar_color = 2131099654;
        /**字体*/
        public static final int text_color = 2131099655;
        /**按压颜色*/
        public static final int choose_eara_item_press_color = 2131099656;

        public static final int background_color = 2131099657;
        /**黑色*/
        public static final int black = 2131099658;
        public static final int popu_back_ground = 2131099659;
        public static final int layout_color = 2131099660;
        public static final int bg_color = 2131099661;
        public static final int contents_text = 2131099662;
        public static final int encode_view = 2131099663;
        public static final int help_button_view = 2131099664;
        public static final int help_view = 2131099665;
        public static final int possible_result_points = 2131099666;
        public static final int result_image_border = 2131099667;
        public static final int result_minor_text = 2131099668;
        public static final int result_points = 2131099669;
        public static final int result_text = 2131099670;
        public static final int result_view = 2131099671;
        public static final int sbc_header_text = 2131099672;
        public static final int sbc_header_view = 2131099673;
        public static final int sbc_list_item = 2131099674;
        public static final int sbc_layout_view = 2131099675;
        public static final int sbc_page_number_text = 2131099676;
        public static final int sbc_snippet_text = 2131099677;
        public static final int share_text = 2131099678;
        public static final int share_view = 2131099679;
        public static final int status_view = 2131099680;
        public static final int status_text = 2131099681;
        public static final int transparent = 2131099682;
        public static final int viewfinder_frame = 2131099683;
        public static final int viewfinder_laser = 2131099684;
        public static final int viewfinder_mask = 2131099685;
        public static final int header = 2131099686;
        public static final int grgray = 2131099687;
        public static final int reditem = 2131099688;
    }

    /**
     * 尺寸
     */
    public static final class dimen {
        /** 尺寸45  */
        public static final int d45 = 2131165184;
        /** 尺寸1 */
        public static final int d1 = 2131165185;
        public static final int d2 = 2131165186;
        public static final int text18 = 2131165187;
        public static final int login_width = 2131165188;

        public static final int d10 = 2131165189;
        public static final int d35 = 2131165190;
        /** 尺寸15 */
        public static final int text15 = 2131165191;
        public static final int d5 = 2131165192;

        public static final int down_load_dialog = 2131165193;
    }

    /**
     * 图片
     */
    public static final class drawable {
        public static final int arrow = 2130837504;
        public static final int background_color = 2130837505;
        public static final int bottom_background = 2130837506;
        public static final int bottombar_background = 2130837507;
        public static final int btn_login = 2130837508;
        public static final int btn_style_alert_dialog_button_normal = 2130837509;
        public static final int btn_style_alert_dialog_button_pressed = 2130837510;
        public static final int btn_style_alert_dialog_cancel = 2130837511;
        public static final int btn_style_alert_dialog_cancel_normal = 2130837512;
        public static final int btn_style_alert_dialog_special = 2130837513;
        public static final int button_back_bag = 2130837514;
        public static final int button_click = 2130837515;
        public static final int button_s = 2130837516;
        public static final int caipin = 2130837517;
        public static final int caipinadd = 2130837518;
        public static final int call_icon = 2130837519;
        public static final int choose_eara_item_selector = 2130837520;
        public static final int choose_guige = 2130837521;
        public static final int choose_item_selected = 2130837522;
        public static final int choose_plate_item_selector = 2130837523;
        public static final int choosebar_line = 2130837524;
        public static final int clock = 2130837525;
        public static final int common_listview_headview_red_arrow = 2130837526;
        public static final int custom_progressbar = 2130837527;
        public static final int date_picker = 2130837528;
        public static final int dd = 2130837529;
        public static final int default_ptr_drawable = 2130837530;
        public static final int edittext_background = 2130837531;
        public static final int edittext_bg_normal = 2130837532;
        public static final int edittext_bg_pressed = 2130837533;
        public static final int erro_del = 2130837534;
        public static final int erweima = 2130837535;
        public static final int exit_dialog_bg = 2130837536;
        public static final int fanhuia1 = 2130837537;
        public static final int fill_box = 2130837538;
        public static final int flash = 2130837539;
        public static final int home_btn_bg_s = 2130837540;
        public static final int ic_box_search = 2130837541;
        public static final int ic_bro = 2130837542;
        public static final int ic_detail_base = 2130837543;
        public static final int ic_home_bottombar = 2130837544;
        public static final int ic_launcher = 2130837545;
        public static final int ic_more_bottombar = 2130837546;
        public static final int ic_myjlh_bottombar = 2130837547;
        public static final int ic_order_bottombar = 2130837548;
        public static final int ic_search_bottombar = 2130837549;
        public static final int ic_star = 2130837550;
        public static final int ic_star_b = 2130837551;
        public static final int ic_star_empty = 2130837552;
        public static final int ic_star_half = 2130837553;
        public static final int ic_star_s = 2130837554;
        public static final int icon01_03 = 2130837555;
        public static final int icon01_06 = 2130837556;
        public static final int icon01_09 = 2130837557;
        public static final int icon01_12 = 2130837558;
        public static final int icon_03_false = 2130837559;
        public static final int icon_06_false = 2130837560;
        public static final int icon_09_false = 2130837561;
        public static final int icon_12_false = 2130837562;
        public static final int icon_location = 2130837563;
        public static final int icon_location2 = 2130837564;
        public static final int icon_num = 2130837565;
        public static final int icon_pan = 2130837566;
        public static final int icon_pay = 2130837567;
        public static final int icon_pay1 = 2130837568;
        public static final int icon_search = 2130837569;
        public static final int icon_tab_winter_a = 2130837570;
        public static final int icon_user = 2130837571;
        public static final int image_background = 2130837572;
        public static final int image_home_line = 2130837573;
        public static final int image_next = 2130837574;
        public static final int image_sct_box = 2130837575;
        public static final int img_address = 2130837576;
        public static final int img_back = 2130837577;
        public static final int img_back_pressed = 2130837578;
        public static final int img_background = 2130837579;
        public static final int img_bottom_divider = 2130837580;
        public static final int img_bottombar_normal = 2130837581;
        public static final int img_bottombar_order = 2130837582;
        public static final int img_bottombar_phone = 2130837583;
        public static final int img_bottombar_search = 2130837584;
        public static final int img_bottombar_selected = 2130837585;
        public static final int img_bottombar_setup = 2130837586;
        public static final int img_btn_background = 2130837587;
        public static final int img_discount = 2130837588;
        public static final int img_home_logo = 2130837589;
        public static final int img_jianjie = 2130837590;
        public static final int img_login_background = 2130837591;
        public static final int img_login_btn_bg_normal = 2130837592;
        public static final int img_login_btn_bg_pressed = 2130837593;
        public static final int img_login_psw = 2130837594;
        public static final int img_login_psw_selected = 2130837595;
        public static final int img_login_user = 2130837596;
        public static final int img_login_user_selected = 2130837597;
        public static final int img_phone = 2130837598;
        public static final int img_title = 2130837599;
        public static final int img_title_bg = 2130837600;
        public static final int img_trafic = 2130837601;
        public static final int imge_title = 2130837602;
        public static final int khloca = 2130837603;
        public static final int layout_background = 2130837604;
        public static final int loading_page_animation_01 = 2130837605;
        public static final int loading_page_animation_02 = 2130837606;
        public static final int loading_page_animation_03 = 2130837607;
        public static final int loading_page_animation_04 = 2130837608;
        public static final int loading_page_animation_05 = 2130837609;
        public static final int loading_page_animation_06 = 2130837610;
        public static final int loading_page_animation_07 = 2130837611;
        public static final int loading_page_animation_08 = 2130837612;
        public static final int loading_page_animation_09 = 2130837613;
        public static final int loading_page_animation_10 = 2130837614;
        public static final int loading_page_animation_11 = 2130837615;
        public static final int loading_page_animation_12 = 2130837616;
        public static final int location_refresh_normal = 2130837617;
        public static final int login_btn_bg = 2130837618;
        public static final int login_name_bg = 2130837619;
        public static final int logo = 2130837620;
        public static final int logo_loading = 2130837621;
        public static final int mail2_send = 2130837622;
        public static final int mail2end = 2130837623;
        public static final int mal2_send = 2130837624;
        public static final int menu_home_down = 2130837625;
        public static final int more_icon1 = 2130837626;
        public static final int more_icon2 = 2130837627;
        public static final int more_icon3 = 2130837628;
        public static final int more_icon4 = 2130837629;
        public static final int more_icon5 = 2130837630;
        public static final int more_icon6 = 2130837631;
        public static final int more_icon7 = 2130837632;
        public static final int myloca = 2130837633;
        public static final int myratingbar = 2130837634;
        public static final int order_text = 2130837635;
        public static final int pinrfw = 2130837636;
        public static final int pressd_background = 2130837637;
        public static final int radiobutton1 = 2130837638;
        public static final int radiobutton2 = 2130837639;
        public static final int radiobutton3 = 2130837640;
        public static final int radiobutton4 = 2130837641;
        public static final int radiobutton5 = 2130837642;
        public static final int radiobutton6 = 2130837643;
        public static final int roundbutton = 2130837644;
        public static final int roundbutton1 = 2130837645;
        public static final int roundbutton2 = 2130837646;
        public static final int roundbutton3 = 2130837647;
        public static final int search_btn = 2130837648;
        public static final int selloca = 2130837649;
        public static final int shape_bg = 2130837650;
        public static final int shop_car = 2130837651;
        public static final int shop_car_num = 2130837652;
        public static final int shop_num = 2130837653;
        public static final int shop_show_item2_cart = 2130837654;
        public static final int shop_status_selected = 2130837655;
        public static final int shop_status_unselected = 2130837656;
        public static final int shopcart_add_normal = 2130837657;
        public static final int shopcart_del_normal = 2130837658;
        public static final int shopisdown = 2130837659;
        public static final int shopisshow = 2130837660;
        public static final int tab_createorder_selected = 2130837661;
        public static final int tab_createorder_unselected = 2130837662;
        public static final int tab_home_selected = 2130837663;
        public static final int tab_home_unselected = 2130837664;
        public static final int tab_menu_selected = 2130837665;
        public static final int tab_menu_unselected = 2130837666;
        public static final int tab_message_selected = 2130837667;
        public static final int tab_message_unselected = 2130837668;
        public static final int table = 2130837669;
        public static final int text_back_pressed = 2130837670;
        public static final int title_back_img = 2130837671;
        public static final int uphpoto = 2130837672;
        public static final int upphoto1 = 2130837673;
        public static final int v5_0_1_flipper_head_title_wrapper_pressed = 2130837674;
    }

    public static final class id {
        public static final int Goods_title = 2131230777;
        public static final int Goods_guige = 2131230778;
        public static final int Goods_num = 2131230779;
        public static final int Goods_price = 2131230780;
        public static final int Goods_guige2 = 2131230781;
        public static final int normlay = 2131230782;
        public static final int jian = 2131230783;
        public static final int jia = 2131230784;
        public static final int guigecontent = 2131230785;
        public static final int guige1 = 2131230786;
        public static final int guigegroup1 = 2131230787;
        public static final int mylinlay1 = 2131230788;
        public static final int guigeimage = 2131230789;
        public static final int deletpop = 2131230790;
        public static final int foodname = 2131230791;
        public static final int allguge = 2131230792;
        public static final int chooseprice = 2131230793;
        public static final int choosejian = 2131230794;
        public static final int choosefoodnum = 2131230795;
        public static final int choosejia = 2131230796;
        public static final int guigetitle = 2131230797;
        public static final int upload_type = 2131230798;
        public static final int help_back_btn = 2131230799;
        public static final int help = 2131230800;
        public static final int exit_layout2 = 2131230801;
        public static final int capture = 2131230802;
        public static final int pick = 2131230803;
        public static final int load_more = 2131230804;
        public static final int load_text = 2131230805;
        public static final int load_image = 2131230806;
        public static final int name_text = 2131230807;
        public static final int name_image = 2131230808;
        public static final int psw_text = 2131230809;
        public static final int psw_image = 2131230810;
        public static final int login_btn = 2131230811;
        public static final int group = 2131230812;
        public static final int order_home = 2131230813;
        public static final int order_by_phone = 2131230814;
        public static final int order_search = 2131230815;
        public static final int setup = 2131230816;
        public static final int latest_back = 2131230817;
        public static final int map_back = 2131230818;
        public static final int more_btn = 2131230819;
        public static final int map = 2131230820;
        public static final int merchant_name = 2131230821;
        public static final int merchant_phone = 2131230822;
        public static final int merchant_back_btn = 2131230823;
        public static final int merchant_load = 2131230824;
        public static final int merchant_listView = 2131230825;
        public static final int back_btn2 = 2131230826;
        public static final int deletshopcar = 2131230827;
        public static final int process_loading = 2131230828;
        public static final int mylinlay2 = 2131230829;
        public static final int orderlistlay2 = 2131230830;
        public static final int mylinlay3 = 2131230831;
        public static final int order_phone = 2131230832;
        public static final int order_name = 2131230833;
        public static final int order_adrss = 2131230834;
        public static final int order_adrss1 = 2131230835;
        public static final int nearby_text = 2131230836;
        public static final int goods_price = 2131230837;
        public static final int oderpay = 2131230838;
        public static final int notification_icon = 2131230839;
        public static final int notification_title = 2131230840;
        public static final int notification_text = 2131230841;
        public static final int notification_time = 2131230842;
        public static final int input_mobile1 = 2131230843;
        public static final int ewmbtn1 = 2131230844;
        public static final int search1 = 2131230845;
        public static final int orderListView1 = 2131230846;
        public static final int linlay1 = 2131230847;
        public static final int back_btn1 = 2131230848;
        public static final int wykf1 = 2131230849;
        public static final int linlay2 = 2131230850;
        public static final int orderbz = 2131230851;
        public static final int order_nam1 = 2131230852;
        public static final int orde_adrs1 = 2131230853;
        public static final int rel_fs1 = 2131230854;
        public static final int book_time1 = 2131230855;
        public static final int song_time1 = 2131230856;
        public static final int linlay3 = 2131230857;
        public static final int page = 2131230858;
        public static final int orderlistlay1 = 2131230859;
        public static final int ordeno1 = 2131230860;
        public static final int order_sum1 = 2131230861;
        public static final int yh_pice1 = 2131230862;
        public static final int rel_pice1 = 2131230863;
        public static final int relay1 = 2131230864;
        public static final int reviewname = 2131230865;
        public static final int reviewtime = 2131230866;
        public static final int relay2 = 2131230867;
        public static final int reviewscore = 2131230868;
        public static final int sendqutime = 2131230869;
        public static final int relay3 = 2131230870;
        public static final int reviewcontent = 2131230871;
        public static final int rebtn = 2131230872;
        public static final int relinlay = 2131230873;
        public static final int reedtxt = 2131230874;
        public static final int resavebtn = 2131230875;
        public static final int setloca = 2131230876;
        public static final int myloca = 2131230877;
        public static final int sellloca = 2131230878;
        public static final int sendloca = 2131230879;
        public static final int member_mobile = 2131230880;
        public static final int arrivate_date = 2131230881;
        public static final int type = 2131230882;
        public static final int status = 2131230883;
        public static final int orde_num1 = 2131230884;
        public static final int orde_time1 = 2131230885;
        public static final int orde_addrs1 = 2131230886;
        public static final int pay_fs1 = 2131230887;
        public static final int rel_pay = 2131230888;
        public static final int orde_acep1 = 2131230889;
        public static final int title = 2131230890;
        public static final int foodimg = 2131230891;
        public static final int foodscor = 2131230892;
        public static final int foodsell = 2131230893;
        public static final int foodprice = 2131230894;
        public static final int guigelay = 2131230895;
        public static final int guige = 2131230896;
        public static final int foodnum = 2131230897;
        public static final int orde_num4 = 2131230899;
        public static final int orde_acep2 = 2131230898;
        public static final int orde_name4 = 2131230900;
        public static final int ord_adrs4 = 2131230901;
        public static final int orde_time4 = 2131230902;
        public static final int orde_mony4 = 2131230903;
        public static final int peis_fs4 = 2131230904;
        public static final int login_title = 2131230905;
        public static final int back_btn = 2131230906;
        public static final int login_image = 2131230907;
        public static final int login_input = 2131230908;
        public static final int user_name = 2131230909;
        public static final int old_password = 2131230910;
        public static final int new_password = 2131230911;
        public static final int again_password = 2131230912;
        public static final int resetbtn = 2131230913;
        public static final int oderlay1 = 2131230914;
        public static final int oderlay2 = 2131230915;
        public static final int oderlay3 = 2131230916;
        public static final int oderlay4 = 2131230917;
        public static final int oderlay5 = 2131230918;
        public static final int cursor = 2131230919;
        public static final int city_text = 2131230920;
        public static final int check_date_1 = 2131230921;
        public static final int dao = 2131230922;
        public static final int check_date_2 = 2131230923;
        public static final int search_merchant = 2131230924;
        public static final int seraorderlist = 2131230925;
        public static final int bottom = 2131230926;
        public static final int sum_price = 2131230927;
        public static final int rel_price = 2131230928;
        public static final int cusinadd_lay = 2131230929;
        public static final int loading = 2131230930;
        public static final int input_mobile3 = 2131230931;
        public static final int ewmbtn3 = 2131230932;
        public static final int search3 = 2131230933;
        public static final int deta_sdate = 2131230934;
        public static final int deta_edate = 2131230935;
        public static final int detailorderlist = 2131230936;
        public static final int deta_sum_price = 2131230937;
        public static final int deta_rel_price = 2131230938;
        public static final int addtime = 2131230939;
        public static final int orderno = 2131230940;
        public static final int odermoney = 2131230941;
        public static final int oderstatus = 2131230942;
        public static final int search_back_btn = 2131230943;
        public static final int searchListView = 2131230944;
        public static final int merchantlist_title = 2131230945;
        public static final int area_back = 2131230946;
        public static final int listView2 = 2131230947;
        public static final int select_box_name = 2131230948;
        public static final int select_box_capacity = 2131230949;
        public static final int select_box_type = 2131230950;
        public static final int cuisine_back = 2131230951;
        public static final int map_btn3 = 2131230952;
        public static final int back_btn3 = 2131230953;
        public static final int seller_nam3 = 2131230954;
        public static final int seller_adrss3 = 2131230955;
        public static final int wykf3 = 2131230956;
        public static final int sellkf3 = 2131230957;
        public static final int orderlistlay3 = 2131230958;
        public static final int sel_pice3 = 2131230960;
        public static final int order_sum3 = 2131230959;
        public static final int yh_pice3 = 2131230961;
        public static final int rel_pice3 = 2131230964;
        public static final int peis_fs3 = 2131230962;
        public static final int order_nam3 = 2131230965;
        public static final int orde_adrs3 = 2131230967;
        public static final int rel_fs3 = 2131230963;
        public static final int order_phone3 = 2131230966;
        public static final int book_time3 = 2131230968;
        public static final int ordeno3 = 2131230970;
        public static final int song_time3 = 2131230969;
        public static final int ordebz3 = 2131230971;
        public static final int acceptBtn3 = 2131230972;
        public static final int location = 2131230973;
        public static final int progressBar = 2131230974;
        public static final int rnl_location = 2131230975;
        public static final int storename = 2131230976;
        public static final int mysend_layout = 2131230977;
        public static final int img1 = 2131230978;
        public static final int shopmage_layout = 2131230979;
        public static final int img2 = 2131230980;
        public static final int shopacount_layout = 2131230981;
        public static final int img3 = 2131230982;
        public static final int shopactivity_layout = 2131230983;
        public static final int img4 = 2131230984;
        public static final int setpassd_layout = 2131230985;
        public static final int img5 = 2131230986;
        public static final int update_layout = 2131230987;
        public static final int img6 = 2131230988;
        public static final int time_layout = 2131230989;
        public static final int time = 2131230990;
        public static final int time_space = 2131230991;
        public static final int music_layout = 2131230992;
        public static final int music1 = 2131230993;
        public static final int logout = 2131230994;
        public static final int linearLayout11 = 2131230995;
        public static final int brc_back = 2131230996;
        public static final int shop_title_text = 2131230997;
        public static final int shop_brc = 2131230998;
        public static final int shop_pin_list = 2131230999;
        public static final int shop_magbc_btn = 2131231000;
        public static final int shop_editbtn = 2131231001;
        public static final int shop_image = 2131231002;
        public static final int shop_name = 2131231003;
        public static final int shop_addrs = 2131231004;
        public static final int shop_time = 2131231005;
        public static final int shop_phone = 2131231006;
        public static final int shop_song_time = 2131231007;
        public static final int shop_min_price = 2131231008;
        public static final int shop_song_price = 2131231009;
        public static final int shop_status1 = 2131231010;
        public static final int shop_status2 = 2131231011;
        public static final int shop_status3 = 2131231012;
        public static final int shopbro_layout = 2131231013;
        public static final int shoppin_layout = 2131231014;
        public static final int shopshenh_layout = 2131231015;
        public static final int shop_back = 2131231016;
        public static final int shopeditimg_layout = 2131231017;
        public static final int shopname = 2131231018;
        public static final int shop_editimage = 2131231019;
        public static final int shopadrr1 = 2131231020;
        public static final int shop_addr = 2131231021;
        public static final int shop_phone1 = 2131231022;
        public static final int shop_editphone = 2131231023;
        public static final int shoptime1 = 2131231024;
        public static final int shop_edittime = 2131231025;
        public static final int tijiaobtn = 2131231026;
        public static final int acount_back_btn = 2131231027;
        public static final int shopcheckrlist = 2131231028;
        public static final int activity_back_btn = 2131231029;
        public static final int activity1_btn = 2131231030;
        public static final int bottom_line1 = 2131231031;
        public static final int activity2_btn = 2131231032;
        public static final int bottom_line2 = 2131231033;
        public static final int viewpage = 2131231034;
        public static final int shopshenhlist = 2131231035;
        public static final int list_item_textview = 2131231036;
        public static final int mytrue = 2131231037;
        public static final int mytest = 2131231038;
        public static final int text11 = 2131231039;
        public static final int upload_back = 2131231040;
        public static final int toplay = 2131231041;
        public static final int upload_image = 2131231042;
        public static final int upload_name = 2131231043;
        public static final int upload_price = 2131231044;
        public static final int typelay = 2131231045;
        public static final int radiogroup = 2131231046;
        public static final int upload_dish = 2131231047;
        public static final int down_dish = 2131231048;
        public static final int upload_ok = 2131231049;
        public static final int menu_settings = 2131231050;
        public static final int auto_focus = 2131230720;
        public static final int decode = 2131230721;
        public static final int decode_failed = 2131230722;
        public static final int decode_succeeded = 2131230723;
        public static final int encode_failed = 2131230724;
        public static final int encode_succeeded = 2131230725;
        public static final int launch_product_query = 2131230726;
        public static final int quit = 2131230727;
        public static final int restart_preview = 2131230728;
        public static final int return_scan_result = 2131230729;
        public static final int search_book_contents_failed = 2131230730;
        public static final int search_book_contents_succeeded = 2131230731;
        public static final int activitytext = 2131230736;
        public static final int activity1_list = 2131230737;
        public static final int activity2_list = 2131230738;
        public static final int wykephone = 2131230739;
        public static final int cancelcall = 2131230740;
        public static final int call = 2131230741;
        public static final int preview_view = 2131230742;
        public static final int viewfinder_view = 2131230743;
        public static final int acount_time = 2131230744;
        public static final int peis_fs1 = 2131230745;
        public static final int acountstatuse = 2131230746;
        public static final int acount_pay = 2131230747;
        public static final int acounttruebtn = 2131230748;
        public static final int loadingImageView = 2131230749;
        public static final int id_tv_loadingmsg = 2131230750;
        public static final int version = 2131230751;
        public static final int progress = 2131230752;
        public static final int down_pb = 2131230753;
        public static final int cancel = 2131230754;
        public static final int hide = 2131230755;
        public static final int layout = 2131230756;
        public static final int imageView = 2131230757;
        public static final int fileName = 2131230758;
        public static final int rate = 2131230759;
        public static final int ly_types = 2131230760;
        public static final int errorinfbtn = 2131230761;
        public static final int quxiaobtn = 2131230762;
        public static final int cancelexit_btn = 2131230763;
        public static final int exit_btn = 2131230764;
        public static final int input_mobile2 = 2131230765;
        public static final int search2 = 2131230766;
        public static final int listView = 2131230767;
        public static final int grid_base = 2131230768;
        public static final int shop_car = 2131230770;
        public static final int shop_car1 = 2131230771;
        public static final int shop_num = 2131230772;
        public static final int shop_price = 2131230769;
        public static final int iv_listview_header_down_arrow = 2131230732;
        public static final int tv_listview_header_state = 2131230734;
        public static final int tv_listview_header_last_update_time = 2131230735;
        public static final int pb_listview_header_progress = 2131230733;
        public static final int gl_modify_avatar_image = 2131230773;
        public static final int gl_modify_avatar_bottom = 2131230774;
        public static final int gl_modify_avatar_cancel = 2131230775;
        public static final int gl_modify_avatar_save = 2131230776;
        public static final int actname = 2131231051;
        public static final int acttype = 2131231052;
        public static final int addview = 2131231053;
        public static final int choosegood = 2131231054;
        public static final int chooselay = 2131231055;
        public static final int choosetype = 2131231056;
        public static final int conmentlay = 2131231057;
        public static final int deletview = 2131231058;
        public static final int dicounrel = 2131231059;
        public static final int dicount = 2131231060;
        public static final int discountlay = 2131231061;
        public static final int en_check_date = 2131231062;
        public static final int en_check_date1 = 2131231063;
        public static final int existnum = 2131231064;
        public static final int goodslist = 2131231065;
        public static final int hintcontext = 2131231066;
        public static final int hintsave_btn = 2131231067;
        public static final int isfirst = 2131231068;
        public static final int jprice1 = 2131231069;
        public static final int jprice2 = 2131231070;
        public static final int manjianlay = 2131231071;
        public static final int mansonglay = 2131231072;
        public static final int nextbtn = 2131231073;
        public static final int pay_back = 2131231074;
        public static final int pay_method_ali = 2131231075;
        public static final int pay_method_cash = 2131231076;
        public static final int pay_method_wx = 2131231077;
        public static final int paytype = 2131231078;
        public static final int pinttype = 2131231079;
        public static final int price1 = 2131231080;
        public static final int savebtn = 2131231081;
        public static final int st_check_date = 2131231082;
        public static final int st_check_date1 = 2131231083;
        public static final int tvtitle = 2131231084;
        public static final int typelist = 2131231085;
        public static final int acty_price = 2131231100;
        public static final int cus_guige = 2131231101;
        public static final int cus_num = 2131231102;
        public static final int cus_type = 2131231103;
        public static final int exitcontext = 2131231104;
        public static final int exittitle = 2131231105;
        public static final int guige_back = 2131231106;
        public static final int imglay = 2131231107;
        public static final int isok = 2131231108;
        public static final int mark_price = 2131231109;
        public static final int no_order_lay = 2131231110;
        public static final int orderlay = 2131231111;
        public static final int printlist = 2131231113;
        public static final int radiogroup2 = 2131231114;
        public static final int send = 2131231115;
        public static final int shop_title = 2131231116;
        public static final int shprintbtn = 2131231117;
        public static final int textmessage = 2131231118;
        public static final int nopay_orderno = 2131231119;
        public static final int nopay_time = 2131231120;
        public static final int nopay_price = 2131231121;
        public static final int nopay_address = 2131231122;
    }

    public static final class layout {
        public static final int activity_listview_refresh_footer = 2130903040;
        public static final int activity_listview_refresh_header = 2130903041;
        public static final int activitylistitem = 2130903042;
        public static final int activityview1 = 2130903043;
        public static final int activityview2 = 2130903044;
        public static final int alterdialog = 2130903045;
        public static final int capture = 2130903046;
        public static final int checkacountlistitem = 2130903047;
        public static final int choose_item = 2130903048;
        public static final int customprogressdialog = 2130903049;
        public static final int download_dialog = 2130903050;
        public static final int download_notification_layout = 2130903051;
        public static final int errorlist = 2130903052;
        public static final int exitalterdilgo = 2130903053;
        public static final int fill_order = 2130903054;
        public static final int flash_page = 2130903055;
        public static final int gl_modify_avatar = 2130903056;
        public static final int goodlistitem = 2130903057;
        public static final int goodlistitem2 = 2130903058;
        public static final int guige_content = 2130903059;
        public static final int guige_detail = 2130903060;
        public static final int guige_dialog = 2130903061;
        public static final int guigelistitem = 2130903062;
        public static final int help = 2130903063;
        public static final int imagechoose = 2130903064;
        public static final int load_more = 2130903065;
        public static final int loading = 2130903066;
        public static final int login = 2130903067;
        public static final int main = 2130903068;
        public static final int map_model_page = 2130903069;
        public static final int map_popl = 2130903070;
        public static final int merchant_list = 2130903071;
        public static final int notacorder_detail = 2130903072;
        public static final int notification_custom_builder = 2130903073;
        public static final int order_process_list = 2130903074;
        public static final int order_process_page = 2130903075;
        public static final int pinlunlistitem = 2130903076;
        public static final int poplocadgroup = 2130903077;
        public static final int process_list_item = 2130903078;
        public static final int process_list_item1 = 2130903079;
        public static final int process_list_item2 = 2130903080;
        public static final int process_list_item3 = 2130903081;
        public static final int process_list_item4 = 2130903082;
        public static final int radiobtn = 2130903083;
        public static final int resetpassdword = 2130903084;
        public static final int search_merchant = 2130903085;
        public static final int search_order = 2130903086;
        public static final int searchlist_detail = 2130903087;
        public static final int searchlistitem = 2130903088;
        public static final int searchlistmain = 2130903089;
        public static final int select_area_page = 2130903090;
        public static final int select_boxs_item = 2130903091;
        public static final int select_cuisine_page = 2130903092;
        public static final int send_order_list = 2130903093;
        public static final int set_up = 2130903094;
        public static final int shop_brco = 2130903095;
        public static final int shop_detail = 2130903096;
        public static final int shop_edit = 2130903097;
        public static final int shopcheckacount = 2130903098;
        public static final int shopnewactivity = 2130903099;
        public static final int shopshenh = 2130903100;
        public static final int test_list_item = 2130903101;
        public static final int testactivity_main = 2130903102;
        public static final int testlistitem = 2130903103;
        public static final int textview = 2130903104;
        public static final int toggle_button = 2130903105;
        public static final int upload_page = 2130903106;
        public static final int addactivity_main = 2130903107;
        public static final int chooseactivitytype_main = 2130903108;
        public static final int choosepay = 2130903109;
        public static final int mansonglay = 2130903110;
        public static final int sendgoodslist = 2130903111;
        public static final int shop_hint = 2130903112;
        public static final int nopaylist = 2130903120;
        public static final int nopaylistitem = 2130903121;
        public static final int guige_main = 2130903122;
        public static final int cusedit_main = 2130903123;
        public static final int custmtoast = 2130903124;
        public static final int bluprintactivity = 2130903125;
    }

    public static final class menu {
        public static final int activity_main = 2131492864;
    }

    public static final class raw {
        public static final int beep = 2131034112;
        public static final int mm = 2131034113;
        public static final int realm_properties = 2131034114;
    }

    /**
     * 字符串
     */
    public static final class string {
        public static final int app_name = 2131296256;
        public static final int hello_world = 2131296257;
        public static final int menu_settings = 2131296258;
        public static final int title_activity_main = 2131296259;
        public static final int order_handle = 2131296260;
        public static final int order_by_phone = 2131296261;
        public static final int order_search = 2131296262;
        public static final int setup = 2131296263;
        public static final int app_string = 2131296264;
        public static final int input_psw = 2131296265;
        public static final int input_name = 2131296266;
        public static final int login_str = 2131296267;
        public static final int about_us = 2131296268;
        public static final int wait = 2131296269;
        public static final int help_content = 2131296270;
    }

    public static final class style {
        public static final int AnimationActivity = 2131427329;
        public static final int AppTheme = 2131427330;
        public static final int ThemeActivity = 2131427328;
        public static final int main_tab_bottom = 2131427331;
        public static final int myratingbar = 2131427332;
        public static final int PopupWindowAnimation = 2131427334;
        public static final int FullHeightDialog = 2131427333;
        public static final int CustomDialog = 2131427336;
        public static final int CustomProgressDialog = 2131427337;
        public static final int AnimBottom = 2131427335;
    }

    /**
     * MaterialLayout 的属性下标与属性 id
     */
    public static final class styleable {
        /**
         * @attr ref R.styleable#MaterialLayout_alpha
         */
        public static final  int MaterialLayout_alpha = 0;

        /**
         * @attr ref R.styleable#MaterialLayout_alpha_step
         */
        public static final  int MaterialLayout_alpha_step = 1;

        /**
         * @attr ref R.styleable#MaterialLayout_framerate
         */
        public static final  int MaterialLayout_framerate = 2;

        /**
         * @attr ref R.styleable#MaterialLayout_duration
         */
        public static final  int MaterialLayout_duration = 3;

        public static final  int MaterialLayout_color = 4;

        /**
         * 比例
         */
        public static final  int MaterialLayout_scale = 5;


        public static final  int[] MaterialLayout = {
                2130771968,
                2130771969,
                2130771970,
                2130771971,
                2130771972,
                2130771973
        };
    }
}
