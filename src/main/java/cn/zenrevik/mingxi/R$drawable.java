package cn.zenrevik.mingxi;

/**
 * Type byte 0x02: app_load is 2130837504 = 0x7F020000, entry 0, and wx_friends_view is 2130837725
 * = 0x7F0200DD, entry 221. Lookup goes by value alone. Changing one number makes every reference
 * load whatever drawable owns the new index, or fail if none does.
 */
public final class R$drawable {
	/**
	 * Each field is a static final int set to a literal, so javac copies the number into every
	 * class that reads it. A caller compiled against an older value keeps that value until it is
	 * recompiled as well.
	 */
	public static final int setup_page_download_app_press = 2130837689;
	/**
	 * 2130837689 − 2130837504 = 185 = 0xB9, so this is 0x7F0200B9. The normal variant on the
	 * previous line is one lower, at entry 184.
	 */
	public static final int setup_page_download_app_normal = 2130837688;
	public static final int sina_text_bg = 2130837691;
	public static final int sina_view = 2130837692;
	/**
	 * In this class the indices follow name order, so a pressed/normal pair usually sits side by
	 * side: dir_normal is entry 49 and dir_press entry 50. The numbers come as a set with the
	 * resource table; none is valid on its own.
	 */
	public static final int dir_press = 2130837554;
	public static final int dir_normal = 2130837553;
	public static final int search_normal = 2130837680;
	public static final int search_down = 2130837678;
	public static final int search_button_normal = 2130837673;
	public static final int search_button_down = 2130837672;
	public static final int search_input = 2130837679;
	public static final int umeng_fb_user_bubble = 2130837717;
	public static final int umeng_fb_dev_bubble = 2130837702;
	public static final int book_download_per_normal = 2130837510;
	public static final int book_download_per_press = 2130837511;
	public static final int checked = 2130837524;
	public static final int uncheck = 2130837721;
	public static final int update = 2130837722;
	public static final int setup_music_checkbox_selector = 2130837687;
	public static final int initiate_two = 2130837586;
	public static final int initiate_one = 2130837585;
	public static final int initiate_img = 2130837584;
	public static final int book_download_batch_normal = 2130837508;
	public static final int book_download_batch_press = 2130837509;
	public static final int detail_downloaded_btn = 2130837533;
	public static final int download_wait_selector = 2130837572;
	public static final int download_pause_selector = 2130837564;
	public static final int download_start_selector = 2130837568;
	public static final int download_delete_selector = 2130837557;
	public static final int playing_slider_btn = 2130837660;
	public static final int player_pause_selector = 2130837627;
	/**
	 * player_start is entry 131, player_start_pressed 132 and this selector 133. Code must name
	 * each one rather than add offsets to a neighbour.
	 */
	public static final int player_start_selector = 2130837637;
	public static final int player_next_selector = 2130837624;
	public static final int player_pre_selector = 2130837630;
	public static final int player_list_selector = 2130837621;
	public static final int player_set_selector = 2130837634;
	public static final int player_set_pressed = 2130837633;
	public static final int player_list_pressed = 2130837620;
	public static final int player_set = 2130837632;
	public static final int player_list = 2130837619;
	public static final int playing_time_setting_sleep_down = 2130837663;
	public static final int playing_time_setting_sleep_normal = 2130837664;
	public static final int playing_set_start_time_normal = 2130837653;
	public static final int playing_set_start_time_down = 2130837652;
	public static final int player_start = 2130837635;
	public static final int player_pause = 2130837625;
	public static final int player_next = 2130837622;
	public static final int player_pre = 2130837628;
	public static final int volume2 = 2130837723;
	public static final int progressbar = 2130837669;
	public static final int playing_time_setting_sleep_selector = 2130837665;
	public static final int btn_selector = 2130837514;
	public static final int checkbox_selector = 2130837522;
	public static final int toast_border = 2130837695;
	public static final int set_bg = 2130837686;
	public static final int seekbar_sec = 2130837683;
	public static final int seekbar_slider_pressed = 2130837685;
	public static final int seekbar_slider = 2130837684;
	public static final int seekbar_pro = 2130837682;
	public static final int pager_shadow = 2130837616;
	public static final int main_top_btn_pressed = 2130837594;
	public static final int main_top_btn = 2130837593;
	public static final int main_top_bg = 2130837591;
	public static final int search_clear_pressed = 2130837676;
	public static final int search_clear_normal = 2130837675;
	public static final int search_clear = 2130837674;
	public static final int search_bg_selector = 2130837671;
	public static final int go_search_pressed = 2130837578;
	public static final int go_search = 2130837577;
	public static final int go_search_selector = 2130837579;
	public static final int new_folder_press = 2130837604;
	public static final int new_folder = 2130837603;
	public static final int page_back_pressed = 2130837611;
	public static final int page_back = 2130837610;
	public static final int page_go_pressed = 2130837614;
	public static final int page_go = 2130837613;
	public static final int detail_summary_close = 2130837548;
	public static final int detail_extend_normal = 2130837534;
	public static final int detail_extend_press = 2130837535;
	public static final int detail_play_press = 2130837543;
	public static final int detail_play_normal = 2130837542;
	public static final int detail_download_normal = 2130837530;
	public static final int detail_download_press = 2130837531;
	public static final int detail_sets_normal = 2130837545;
	public static final int detail_sets_press = 2130837546;
	public static final int tab_other = 2130837693;
	public static final int tab_selected = 2130837694;
	public static final int go_back = 2130837574;
	public static final int go_back_press = 2130837575;
	public static final int app_load = 2130837504;
	public static final int app_logo = 2130837506;
	public static final int parting_line = 2130837617;
	public static final int download_delete_pressed = 2130837556;
	public static final int download_error_pressed = 2130837559;
	public static final int download_pause_pressed = 2130837563;
	public static final int download_wait_pressed = 2130837571;
	public static final int download_start_pressed = 2130837567;
	public static final int download_delete = 2130837555;
	public static final int download_error = 2130837558;
	public static final int download_pause = 2130837562;
	public static final int download_wait = 2130837570;
	public static final int download_start = 2130837566;
	public static final int download_top_selector = 2130837569;
	public static final int list_selector = 2130837588;
	public static final int dropdown_bg = 2130837573;
	public static final int load_selector = 2130837589;
	public static final int collect_normal = 2130837525;
	public static final int collect_press = 2130837526;
	public static final int collect_selector = 2130837527;
	public static final int detail_per_download_selector = 2130837541;
	public static final int img_default = 2130837582;
	public static final int img_loading = 2130837583;
	public static final int umeng_common_gradient_green = 2130837696;
	public static final int umeng_fb_list_item_selector = 2130837708;
	public static final int umeng_fb_see_list_selector = 2130837713;
	public static final int umeng_fb_write_selector = 2130837720;
	public static final int umeng_fb_submit_selector = 2130837715;
	public static final int umeng_fb_list_item = 2130837706;
	public static final int umeng_fb_gray_frame = 2130837705;
	public static final int umeng_fb_statusbar_icon = 2130837714;
	public static final int umeng_common_gradient_red = 2130837698;
	public static final int sina_send_btn_selector = 2130837690;
	public static final int umeng_fb_top_banner = 2130837716;
	public static final int umeng_fb_write_normal = 2130837718;
	public static final int umeng_common_gradient_orange = 2130837697;
	public static final int umeng_fb_see_list_pressed = 2130837712;
	public static final int umeng_fb_see_list_normal = 2130837711;
	public static final int umeng_fb_blank_selector = 2130837700;
	public static final int umeng_fb_gradient_green = 2130837703;
	public static final int umeng_fb_list_item_pressed = 2130837707;
	public static final int umeng_fb_bar_bg = 2130837699;
	public static final int umeng_fb_point_new = 2130837709;
	public static final int umeng_fb_point_normal = 2130837710;
	public static final int umeng_fb_gradient_orange = 2130837704;
	public static final int umeng_fb_write_pressed = 2130837719;
	public static final int umeng_fb_bottom_banner = 2130837701;
	public static final int wx_friend_view = 2130837724;
	public static final int wx_friends_view = 2130837725;
	public static final int item_selector = 2130837587;
	public static final int image_bg = 2130837581;
	public static final int local_top_bg_selector = 2130837590;
	public static final int main_top_bg_selector = 2130837592;
	public static final int download_partline = 2130837561;
	public static final int custom_input = 2130837528;
	public static final int detail_tab_normal = 2130837549;
	public static final int detail_tab_press = 2130837551;
	public static final int detail_tab_partline = 2130837550;
	public static final int detail_tab_selector = 2130837552;
	public static final int playing_share_press = 2130837658;
	public static final int playing_share_normal = 2130837657;
	public static final int playing_icon = 2130837650;
	public static final int player_seekbar_slider_selector = 2130837631;
	public static final int app_load_small = 2130837505;
	public static final int app_logo_small = 2130837507;
	public static final int btn_normal = 2130837512;
	public static final int btn_pressed = 2130837513;
	public static final int bubble_pause_normal = 2130837515;
	public static final int bubble_pause_press = 2130837516;
	public static final int bubble_pause_selector = 2130837517;
	public static final int bubble_start_normal = 2130837518;
	public static final int bubble_start_press = 2130837519;
	public static final int bubble_start_selector = 2130837520;
	public static final int checkbox_check = 2130837521;
	public static final int checkbox_uncheck = 2130837523;
	public static final int detail_download_batch_selector = 2130837529;
	public static final int detail_download_selector = 2130837532;
	public static final int detail_extend_selector = 2130837536;
	public static final int detail_img_default = 2130837537;
	public static final int detail_item_selector = 2130837538;
	public static final int detail_load_down = 2130837539;
	public static final int detail_load_normal = 2130837540;
	public static final int detail_play_selector = 2130837544;
	public static final int detail_summary_bg = 2130837547;
	public static final int download_error_selector = 2130837560;
	public static final int download_progress_style = 2130837565;
	public static final int go_back_selector = 2130837576;
	public static final int history_bg = 2130837580;
	public static final int mine_collect_icon = 2130837595;
	public static final int mine_download_background_normal = 2130837596;
	public static final int mine_download_background_selected = 2130837597;
	public static final int mine_download_icon = 2130837598;
	public static final int mine_download_partline = 2130837599;
	public static final int mine_download_selector = 2130837600;
	public static final int mine_local_icon = 2130837601;
	public static final int mine_recent_icon = 2130837602;
	public static final int new_folder_selector = 2130837605;
	public static final int opt_menu_daymode = 2130837606;
	public static final int opt_menu_exit = 2130837607;
	public static final int opt_menu_nightmode = 2130837608;
	public static final int opt_menu_settings = 2130837609;
	public static final int page_back_selector = 2130837612;
	public static final int page_go_selector = 2130837615;
	public static final int player_bg = 2130837618;
	public static final int player_next_pressed = 2130837623;
	public static final int player_pause_pressed = 2130837626;
	public static final int player_pre_pressed = 2130837629;
	public static final int player_start_pressed = 2130837636;
	public static final int playing_back_normal = 2130837638;
	public static final int playing_back_press = 2130837639;
	public static final int playing_back_selector = 2130837640;
	public static final int playing_collect_normal = 2130837641;
	public static final int playing_collect_press = 2130837642;
	public static final int playing_collect_selector = 2130837643;
	public static final int playing_collected = 2130837644;
	public static final int playing_download_normal = 2130837645;
	public static final int playing_download_press = 2130837646;
	public static final int playing_error_normal = 2130837647;
	public static final int playing_error_press = 2130837648;
	public static final int playing_error_selector = 2130837649;
	public static final int playing_img_bg = 2130837651;
	public static final int playing_sets_setting_down = 2130837654;
	public static final int playing_sets_setting_normal = 2130837655;
	public static final int playing_sets_setting_selector = 2130837656;
	public static final int playing_share_selector = 2130837659;
	public static final int playing_time_setting_normal = 2130837661;
	public static final int playing_time_setting_press = 2130837662;
	public static final int playing_to_detail_normal = 2130837666;
	public static final int playing_to_detail_page_selector = 2130837667;
	public static final int playing_to_detail_press = 2130837668;
	public static final int radiobutton_selector = 2130837670;
	public static final int search_delete_selector = 2130837677;
	/**
	 * 2130837681 = 0x7F0200B1, entry 177; the seekbar_ drawables run 177 to 181 in name order.
	 */
	public static final int seekbar_bg = 2130837681;
}
