package cn.zenrevik.mingxi;

/**
 * Type byte 0x05: app_name is 2131034112 = 0x7F050000, entry 0. The highest is
 * UMFb_Atom_State_Resending at 2131034280 = 0x7F0500A8, entry 168. A single string id resolves to
 * text chosen for the device configuration, such as its locale, so code should fetch the text
 * through the id, not cache one resolved value across configuration changes.
 */
public final class R$string {
	/**
	 * 2131034258 − 2131034112 = 146, so this is 0x7F050092.
	 */
	public static final int UMFb_Atom_State_Fail = 2131034258;
	public static final int chapter_loading_tip = 2131034153;
	public static final int notice_your_net_flow = 2131034226;
	public static final int UMFeedbackTitle = 2131034264;
	public static final int menu_title = 2131034169;
	public static final int local_recent_none_tip = 2131034121;
	public static final int dir_root = 2131034209;
	public static final int exit_cancel = 2131034176;
	public static final int local_download_btn = 2131034119;
	public static final int no_result_tip = 2131034151;
	public static final int main_latest_btn = 2131034113;
	public static final int local_recent_btn = 2131034118;
	public static final int local_file_btn = 2131034132;
	public static final int file_rescan = 2131034131;
	public static final int load_clear_sure = 2131034128;
	public static final int detail_sets_updating = 2131034232;
	public static final int main_local_btn = 2131034117;
	public static final int scan_dialog_cancel = 2131034142;
	public static final int downloaded_delete = 2131034233;
	public static final int search_hint = 2131034148;
	public static final int UMResendFeedback = 2131034275;
	public static final int UMDeleteMsg = 2131034276;
	public static final int local_download_none_tip = 2131034122;
	public static final int is_sure_tip = 2131034230;
	public static final int download_delete_all = 2131034125;
	public static final int mine_download = 2131034238;
	public static final int filter_market = 2131034184;
	public static final int download_all_tip = 2131034129;
	public static final int menu_clear_cache = 2131034170;
	public static final int opt_menu_download = 2131034145;
	public static final int download_delete_sure = 2131034221;
	public static final int reload_btn = 2131034150;
	public static final int no_detail_summary_tip = 2131034231;
	public static final int main_search_btn = 2131034116;
	public static final int start_downlaod_tip = 2131034229;
	public static final int play_loading = 2131034180;
	public static final int UMViewFeedback = 2131034273;
	public static final int exit_sure = 2131034177;
	public static final int local_scan_empty_tip = 2131034136;
	public static final int not_network = 2131034228;
	public static final int menu_push_service_model = 2131034243;
	public static final int menu_exit = 2131034168;
	public static final int local_scan_none_tip = 2131034135;
	public static final int local_scan_title = 2131034130;
	public static final int UMFb_Atom_State_Sending = 2131034259;
	public static final int page_loading_tip = 2131034152;
	public static final int mine_recent = 2131034236;
	public static final int download_pause_all = 2131034124;
	/**
	 * The menu_sleep_ strings are consecutive, with 10min at entry 44 through 90min at 48 and
	 * custom at 49. The matching view ids in R$id are not, so a string can never be found from a
	 * view id by offset.
	 */
	public static final int menu_sleep_min = 2131034163;
	public static final int UMFb_Atom_State_Resending = 2131034280;
	public static final int menu_set_5 = 2131034191;
	public static final int exit_tip = 2131034174;
	public static final int local_scan_checkall = 2131034140;
	public static final int UMDeleteFeedback = 2131034274;
	public static final int local_scan_dir = 2131034137;
	public static final int menu_sleep_20min = 2131034157;
	public static final int menu_dirset_input_foldername = 2131034211;
	public static final int opt_menu_daymode = 2131034144;
	public static final int menu_dirset_sure = 2131034216;
	public static final int umeng_common_action_cancel = 2131034248;
	public static final int main_classification_btn = 2131034115;
	public static final int menu_sleep_60min = 2131034159;
	public static final int about_app_name = 2131034183;
	public static final int local_scan_btn = 2131034139;
	public static final int menu_dirset_existed = 2131034218;
	public static final int menu_delete_download_set = 2131034204;
	public static final int mine_local = 2131034239;
	public static final int download_all = 2131034123;
	public static final int menu_sleep_custom = 2131034161;
	public static final int sure_to_download = 2131034227;
	public static final int menu_dirset_success_to_set = 2131034212;
	public static final int menu_sets_set = 2131034223;
	public static final int UMNewReplyAlertTitle = 2131034271;
	public static final int filter_book = 2131034185;
	public static final int menu_sleep_sets_set = 2131034162;
	public static final int exit_hide = 2131034178;
	public static final int opt_menu_settings = 2131034147;
	public static final int app_name = 2131034112;
	public static final int menu_dirset_cancel = 2131034217;
	public static final int menu_earphone_pull_model = 2131034201;
	public static final int history_clear_btn = 2131034149;
	public static final int menu_sleep_none = 2131034155;
	public static final int menu_set_3 = 2131034190;
	public static final int local_scan_up = 2131034138;
	public static final int mine_favorite = 2131034237;
	public static final int download_have_not = 2131034222;
	public static final int menu_set_10 = 2131034193;
	public static final int menu_about = 2131034166;
	public static final int menu_sleep_time_set = 2131034199;
	public static final int UMFeedbackListTitle = 2131034262;
	public static final int UMEmptyFbNotAllowed = 2131034252;
	public static final int UMFeedbackConversationTitle = 2131034263;
	public static final int menu_dirset_isdir = 2131034213;
	public static final int UMViewThread = 2131034270;
	public static final int menu_set_2 = 2131034189;
	public static final int UMNewReplyHint = 2131034279;
	public static final int UMFeedbackGoBack = 2131034267;
	public static final int menu_set_1 = 2131034188;
	public static final int menu_sleep_90min = 2131034160;
	public static final int file_tip = 2131034133;
	/**
	 * menu_set_1 is entry 76, 2 is 77, 3 is 78 and 5 is 79, but menu_set_15 (80) precedes
	 * menu_set_10 (81). The suffix order and the index order differ, so each string is picked by
	 * name.
	 */
	public static final int menu_set_15 = 2131034192;
	public static final int scan_noresult_tip = 2131034134;
	public static final int opt_menu_exit = 2131034146;
	public static final int UMFb_Atom_State_Resend = 2131034260;
	public static final int menu_night_model = 2131034173;
	public static final int UMNewReplyTitle = 2131034278;
	public static final int UMFbList_ListItem_State_Fail = 2131034257;
	public static final int about_title = 2131034182;
	public static final int player_default_time = 2131034179;
	public static final int menu_praise = 2131034165;
	public static final int menu_download_set = 2131034202;
	public static final int menu_sleep_mode = 2131034198;
	public static final int menu_dirset_foldername_no_space = 2131034210;
	public static final int about_content = 2131034181;
	public static final int menu_sleep_30min = 2131034158;
	public static final int menu_sleep_set_set = 2131034200;
	public static final int opt_menu_nightmode = 2131034143;
	public static final int menu_dirset_choose_folder = 2131034214;
	public static final int UMFbList_ListItem_State_ReSend = 2131034254;
	public static final int menu_sleep_10min = 2131034156;
	public static final int scan_dialog_tip = 2131034141;
	public static final int recent_clear_btn = 2131034120;
	public static final int menu_sleep_title = 2131034154;
	public static final int umeng_common_network_break_alert = 2131034251;
	public static final int menu_dirset_new_folder = 2131034215;
	public static final int filter_booktext = 2131034187;
	public static final int menu_download_kwmusic = 2131034167;
	public static final int recent_delete_sure = 2131034127;
	public static final int umeng_common_download_failed = 2131034250;
	public static final int filter_mins = 2131034186;
	public static final int rank_detail_set = 2131034219;
	public static final int UMFeedbackContent = 2131034265;
	public static final int UMNewReplyFlick = 2131034277;
	public static final int menu_dir_cancel_btn = 2131034196;
	public static final int main_hottest_btn = 2131034114;
	public static final int recent_clear_sure = 2131034126;
	public static final int menu_feedback = 2131034164;
	public static final int clear_cache_tip = 2131034171;
	public static final int menu_wifi_load = 2131034172;
	public static final int exit_cont = 2131034175;
	public static final int menu_download_dirsetting_title = 2131034194;
	public static final int menu_dir_sure_btn = 2131034195;
	public static final int new_folder = 2131034197;
	public static final int menu_download_dir_set = 2131034203;
	public static final int menu_other = 2131034205;
	public static final int book_play_set_btn = 2131034206;
	public static final int book_dir_btn = 2131034207;
	public static final int book_detail_btn = 2131034208;
	public static final int rank_detail_listening = 2131034220;
	public static final int book_listen_title = 2131034224;
	public static final int book_artist_title = 2131034225;
	public static final int favorite_none_tip = 2131034234;
	public static final int clear_favorite_tip = 2131034235;
	public static final int favorite_tip = 2131034240;
	public static final int playing_share = 2131034241;
	public static final int playing_error = 2131034242;
	public static final int umeng_common_action_info_exist = 2131034244;
	public static final int umeng_common_info_interrupt = 2131034245;
	public static final int umeng_common_action_pause = 2131034246;
	public static final int umeng_common_action_continue = 2131034247;
	public static final int umeng_common_download_notification_prefix = 2131034249;
	public static final int UMContentTooLong = 2131034253;
	public static final int UMFbList_ListItem_State_Sending = 2131034255;
	public static final int UMFbList_ListItem_State_Resending = 2131034256;
	public static final int UMFeedbackUmengTitle = 2131034261;
	public static final int UMFeedbackSummit = 2131034266;
	public static final int UMFeedbackGotIt = 2131034268;
	public static final int UMFeedbackSeeDetail = 2131034269;
	public static final int UMDeleteThread = 2131034272;
}
