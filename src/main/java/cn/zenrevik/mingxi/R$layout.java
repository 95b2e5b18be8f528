package cn.zenrevik.mingxi;

/**
 * Type byte 0x03: about_fragment is 2130903040 = 0x7F030000, entry 0, and wxactivity 2130903113 =
 * 0x7F030049, entry 73. Layout, id and string constants are all plain int, so the compiler will
 * not catch a layout id passed where a view id is expected. Only the type byte tells them apart.
 */
public final class R$layout {
	/**
	 * Entry 47; menu_sleepset_fragment follows at 48, matching name order in this class.
	 */
	public static final int menu_setset_fragment = 2130903087;
	public static final int bubble = 2130903049;
	public static final int chapter_fragment = 2130903052;
	public static final int dialog_exit = 2130903064;
	public static final int dialog_feedback_error = 2130903065;
	public static final int download_fragment = 2130903072;
	public static final int dialog_download_domain = 2130903063;
	public static final int initiate_activity = 2130903076;
	public static final int main_activity = 2130903083;
	public static final int list_fragment = 2130903077;
	public static final int search_result_fragment = 2130903098;
	public static final int search_fragment = 2130903096;
	public static final int book_detail_play_item = 2130903046;
	public static final int rank_fragment = 2130903092;
	public static final int dialog_clear_cache = 2130903055;
	public static final int clear_history_view = 2130903054;
	public static final int chapter_item = 2130903053;
	public static final int rank_item = 2130903093;
	public static final int dialog_clear_collect = 2130903056;
	public static final int mine_list_fragment = 2130903090;
	public static final int category_fragment = 2130903050;
	public static final int book_detail_songlist_play_item = 2130903048;
	public static final int wxactivity = 2130903113;
	public static final int download_item = 2130903073;
	public static final int favorite_fragment = 2130903074;
	public static final int book_detail_fragment = 2130903044;
	public static final int book_detail_gridview_item = 2130903045;
	public static final int book_detail_songlist_dir_item = 2130903047;
	public static final int dialog_playing_setting_start_time = 2130903066;
	public static final int auto_textview_item = 2130903043;
	public static final int playing_fragment = 2130903091;
	public static final int dir_fragment = 2130903070;
	public static final int local_fragment = 2130903079;
	public static final int recent_fragment = 2130903094;
	public static final int about_fragment = 2130903040;
	public static final int album_item = 2130903041;
	public static final int artist_item = 2130903042;
	public static final int category_item = 2130903051;
	public static final int dialog_clear_load = 2130903057;
	public static final int dialog_clear_recent = 2130903058;
	public static final int dialog_delete_download = 2130903059;
	public static final int dialog_delete_download_list = 2130903060;
	public static final int dialog_delete_recent = 2130903061;
	public static final int dialog_download_all = 2130903062;
	public static final int dialog_scan = 2130903067;
	public static final int dialog_share = 2130903068;
	public static final int dialog_volume_controller = 2130903069;
	public static final int dir_item = 2130903071;
	public static final int favorite_item = 2130903075;
	public static final int local_dir_fragment = 2130903078;
	public static final int local_item = 2130903080;
	public static final int local_scan_fragment = 2130903081;
	public static final int local_scan_item = 2130903082;
	public static final int menu_download_dirsetting_fragment = 2130903084;
	public static final int menu_download_dirsetting_item = 2130903085;
	public static final int menu_fragment = 2130903086;
	public static final int menu_sleepset_fragment = 2130903088;
	public static final int menu_want_book_fragment = 2130903089;
	public static final int recent_item = 2130903095;
	public static final int search_item = 2130903097;
	public static final int sina_share_fragment = 2130903099;
	public static final int songlist_item = 2130903100;
	public static final int story_artist_item = 2130903101;
	public static final int story_perfor_fragment = 2130903102;
	public static final int story_perfor_item = 2130903103;
	public static final int umeng_common_download_notification = 2130903104;
	public static final int umeng_fb_atom = 2130903105;
	public static final int umeng_fb_conversation = 2130903106;
	public static final int umeng_fb_conversation_item = 2130903107;
	public static final int umeng_fb_conversations = 2130903108;
	public static final int umeng_fb_conversations_item = 2130903109;
	public static final int umeng_fb_list_item = 2130903110;
	public static final int umeng_fb_new_reply_alert_dialog = 2130903111;
	public static final int umeng_fb_send_feedback = 2130903112;
}
