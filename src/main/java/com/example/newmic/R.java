package com.example.newmic;

public final class R {
    public static final class anim {
        public static final int cycle_7 = 2131034122;
        public static final int shake = 2131034143;
    }

    public static final class color {
        public static final int black_overlay = 2131623951;
        public static final int bule_overlay = 2131623970;
        public static final int none_color = 2131624052;
        public static final int nv_color = 2131624053;
        public static final int select_but_bg = 2131624082;
        public static final int select_image_bg = 2131624083;
        public static final int title_bg_color = 2131624101;
        public static final int title_lin_color = 2131624102;
        public static final int title_right_btn_text_color_selector = 2131624147;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361809;
        public static final int activity_vertical_margin = 2131361894;
    }

    public static final class drawable {
        public static final int alumni_talk_bg = 2130837603;
        public static final int btn_common = 2130837630;
        public static final int btn_insert_pic = 2130837631;
        public static final int btn_insert_pics = 2130837632;
        public static final int btn_insert_topic = 2130837633;
        public static final int camera_default = 2130837641;
        public static final int camera_toolbar_background = 2130837642;
        public static final int choosebar_press_down = 2130837652;
        public static final int choosebar_press_up = 2130837653;
        public static final int common_button_green = 2130837656;
        public static final int common_button_green_highlighted = 2130837657;
        public static final int compose_camerabutton_background = 2130837658;
        public static final int compose_camerabutton_background_highlighted = 2130837659;
        public static final int compose_photo_focus = 2130837660;
        public static final int compose_photo_focus_pre = 2130837661;
        public static final int compose_toolbar_picture = 2130837663;
        public static final int compose_toolbar_picture_highlighted = 2130837664;
        public static final int compose_trendbutton_background = 2130837665;
        public static final int compose_trendbutton_background_highlighted = 2130837666;
        public static final int default_avatar = 2130837673;
        public static final int ic_launcher = 2130838602;
        public static final int ic_lockscreen_camera_normal = 2130838603;
        public static final int img_header_bg = 2130838745;
        public static final int list_bg = 2130838820;
        public static final int pic_choose_selector = 2130838918;
        public static final int title_bg_box = 2130839031;
    }

    public static final class id {
        public static final int action_settings = 2131690925;
        public static final int btns_bottom = 2131689672;
        public static final int edit_detail = 2131689668;
        public static final int et_mblog = 2131689669;
        public static final int filterBarParent = 2131690762;
        public static final int filterPager = 2131690761;
        public static final int gridView = 2131690757;
        public static final int headview = 2131689592;
        public static final int ib_add_app = 2131689678;
        public static final int ib_camera = 2131689674;
        public static final int ib_face_keyboard = 2131689677;
        public static final int ib_insert_at = 2131689676;
        public static final int ib_insert_pics = 2131689675;
        public static final int ib_insert_topic = 2131689673;
        public static final int image_view = 2131690857;
        public static final int img_title_left_btn = 2131690428;
        public static final int img_title_right_btn = 2131690430;
        public static final int img_title_textview = 2131690429;
        public static final int insert_pic_gridview = 2131689670;
        public static final int ll_bottom = 2131689671;
        public static final int myGrid = 2131689596;
        public static final int ok_button = 2131689594;
        public static final int pic_filter_grid_item_checkBox = 2131690756;
        public static final int pic_filter_grid_item_imageView = 2131690754;
        public static final int pic_filter_grid_item_imageView1 = 2131690755;
        public static final int pic_filter_item_imageView = 2131690759;
        public static final int pic_filter_item_textView = 2131690760;
        public static final int pic_filter_listView = 2131690758;
        public static final int progressbar = 2131689597;
        public static final int rl_all_edit = 2131689666;
        public static final int scrollview = 2131689481;
        public static final int selected_image_layout = 2131689595;
        public static final int selector_bottom_layout = 2131689593;
        public static final int send_button = 2131690763;
        public static final int send_name_text = 2131690764;
        public static final int send_num_text = 2131690765;
        public static final int status_view = 2131689851;
        public static final int sv_edit = 2131689667;
        public static final int title_layout_ll = 2131689602;
        public static final int toggle_button = 2131690858;
    }

    public static final class layout {
        public static final int activity_album = 2130968605;
        public static final int activity_my_main = 2130968615;
        public static final int choose_imageview = 2130968656;
        public static final int horizonta_list_item = 2130968751;
        public static final int mu_title_layout = 2130968834;
        public static final int pic_filter_grid_item = 2130968946;
        public static final int pic_filter_gridview = 2130968947;
        public static final int pic_filter_list = 2130968948;
        public static final int pic_filter_list_item = 2130968949;
        public static final int picfilter = 2130968950;
        public static final int select_imageview = 2130968987;
    }

    public static final class menu {
        public static final int my_main = 2131755011;
    }

    public static final class string {
        public static final int action_settings = 2131230825;
        public static final int app_name = 2131230770;
        public static final int hello_world = 2131230966;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427339;
        public static final int AppTheme = 2131427475;
    }
}
