package cn.zenrevik.mingxi;

/**
 * Every value reads as 0xPPTTEEEE: package 0x7F, type 0x04, then a 16-bit entry index. For
 * example, item_press_bg is 2130968576 = 0x7F040000, entry 0. Field order here is unrelated to
 * value order, so moving lines changes nothing.
 */
public final class R$color {
	public static final int background = 2130968592;
	public static final int reload_tip = 2130968594;
	public static final int tip = 2130968595;
	public static final int divider = 2130968596;
	public static final int title = 2130968593;
	public static final int transparent = 2130968591;
	public static final int detail_item_press = 2130968590;
	public static final int detail_item_normal = 2130968589;
	public static final int black = 2130968603;
	public static final int dialog_divider = 2130968604;
	public static final int view = 2130968602;
	public static final int about_content = 2130968599;
	public static final int night_model = 2130968598;
	public static final int window_background = 2130968597;
	public static final int item_press = 2130968587;
	public static final int item_press_bg = 2130968576;
	public static final int item_unfocused_bg = 2130968577;
	public static final int item_normal = 2130968588;
	public static final int book_hottest_detail = 2130968586;
	public static final int book_tab = 2130968585;
	public static final int book_tab_selected = 2130968584;
	/**
	 * 2130968613 = 0x7F040025, entry 37; the three text selectors hold entries 37, 38 and 39, the
	 * highest in this class.
	 */
	public static final int book_tab_text_selector = 2130968613;
	public static final int white = 2130968582;
	public static final int trans = 2130968583;
	public static final int dialog_tip_title = 2130968601;
	public static final int about_app_name = 2130968600;
	public static final int item_title = 2130968605;
	public static final int item_property = 2130968606;
	public static final int item_little_property = 2130968607;
	public static final int local_up = 2130968608;
	public static final int menu_view = 2130968609;
	public static final int playing_background = 2130968610;
	public static final int playing_title = 2130968611;
	public static final int playing_error = 2130968612;
	public static final int main_radio = 2130968578;
	public static final int main_radio_pressed = 2130968579;
	public static final int local_radio = 2130968580;
	public static final int local_radio_pressed = 2130968581;
	public static final int local_top_text_selector = 2130968614;
	public static final int main_top_text_selector = 2130968615;
}
