/*
 * Holds app-wide constants plus a set of mutable static fields that other classes read and write
 * as shared global state. The final fields supply preference keys, item field names, event ids,
 * user-facing Chinese text and integer codes. The integer codes come in groups whose values are
 * unique only inside their own group. The non-final fields (buffer sizes, format defaults, filter
 * data, flags) start with the values shown, but any caller can reassign them, so their current
 * value depends on what ran before.
 */
package cn.zenrevik.mingxi.util;

import java.util.HashSet;

public class AppConstants {

	/**
	 * Charset name in the form that InputStreamReader accepts, and so also suitable for the encode
	 * argument of IoUtils.readStream.
	 */
	public static final String ENCODING = "UTF-8";
	// 文件类型
	public static final String XML_TYPE = ".xml";
	public static final String JPEG_TYPE = ".jpeg";

	// 广播名字
	public static final String WANT_BOOK_ACTION = "我想要的书";

	// 微信APP_ID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_NAME = "示例有声";

	// 列表状态
	public static final int LIST_NULL = 0x08000001;
	public static final int LIST_NONE = 0x08000002;
	public static final int LIST_NEW = 0x08000003;

	// 下载状态&完成率定义
	public static final int DOWNLOAD_FILELENGTH = 0x08000004;
	public static final int DOWNLOAD_LOADLENGTH = 0x08000005;
	public static final int DOWNLOAD_ERROR = 0x08000006;
	public static final int DOWNLOAD_STOP = 0x08000007;
	public static final int PROGRESS_100 = 100;

	// 首次打开记录
	public static final String APP_FIRST_OPEN = "AppFirstOpen";

	// 音效定义
	public final static String SOUNDPOOR = "sound_poor";

	// 章节检测标识
	public static final int CHAPTER_LOAD = 1;
	/**
	 * CHAPTER_NOR is 0 and the other two states are 1 and 2, so an int field left at its Java
	 * default of 0 already reads as the neutral state.
	 */
	public static final int CHAPTER_FINISH = 2;
	public static final int CHAPTER_NOR = 0;

	// 离线下载记录表数据
	public static final int LOAD_PAUSE = -1;
	public static final int LOAD_ERROR = -2;
	public static final int LOAD_WAIT = 0;
	public static final int LOAD_START = 1;
	public static final int LOAD_FINISH = 2;

	// 时间间隔
	public static final int TIME_SPAN_1000 = 1000;
	public static final int TIME_SPAN_500 = 500;
	public static final int TIME_SPAN_2000 = 2000;

	// 发送广播
	public static final String NEXT_PLAY = "NextPlayEvent";// 播放下一首

	/**
	 * 134217729 is 0x08000001, the same number as LIST_NULL. The same values recur in the
	 * PLAY_DOWNLOAD_*, SUPPORT_*, LOCAL_* and NETLIST_* groups below, so a code means something
	 * only against the members of its own group and must not be compared across groups.
	 */
	public static final int NET_RANK = 134217729;
	public static final int NET_CHILD = 134217730;

	/**
	 * Book types start at 1, so 0 matches none of them.
	 */
	public static final int BOOKTYPE_SONGLIST = 1;
	public static final int BOOKTYPE_ALBUM = 2;
	public static final int BOOKTYPE_LOCAL = 3;

	public static final int PLAY_DOWNLOAD_FILELENGTH = 134217729;// 文件
	public static final int PLAY_DOWNLOAD_LOADLENGTH = 134217730;// 已下载
	public static final int PLAY_DOWNLOAD_ERROR = 134217731;// 失败

	// 搜索
	public static final int NET_RESULT = 134217733;
	public static final int NET_SONGLIST = 134217732;
	public static final int NET_ALBUM = 134217731;

	/**
	 * The support codes run from 134217729 to 134217732, with SUPPORT_NONE last. The
	 * SUPPORT_FORMAT and SUPPORT_BITRATE fields further down hold text, not these codes.
	 */
	public static final int SUPPORT_AAC = 134217729;
	public static final int SUPPORT_MP3 = 134217730;
	public static final int SUPPORT_WMA = 134217731;
	public static final int SUPPORT_NONE = 134217732;

	// Item输出字段定义
	public static final String FIELD_COUNT = "musiccnt";
	public static final String FIELD_ALBUMCNT = "albumcnt";
	public static final String FIELD_MUSICCNT = "musiccnt";

	public static final String FIELD_ALBUM = "album";
	public static final String FIELD_DIR = "dir";
	public static final String FIELD_MUSIC = "music";

	// Item信息定义
	public static final String FIELD_INFORMATION = "info";

	/**
	 * FIELD_ARTIST maps to the key "list", while FIELD_AUTHOR below maps to "artist", so go by the
	 * key strings rather than the constant names.
	 */
	public static final String FIELD_ARTIST = "list";

	public static final String FIELD_SONGLIST = "songlist";

	// 播放列表条目定义
	public static final String FIELD_PATH = "path";

	public static final String FIELD_NAME = "name";
	public static final String FIELD_ROOT = "root";
	public static final String FIELD_ID = "id";
	public static final String FIELD_RID = "rid";
	public static final String FIELD_DUR = "duration";

	// 书籍子条目定义
	public static final String FIELD_AUTHOR = "artist";
	public static final String FIELD_DESCRIPTION = "desc";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_TOTAL = "total";

	public static final String FIELD_SIG = "sig";

	public static final String FIELD_CATE = "category";
	public static final String FIELD_IMG = "img";
	public static final String FIELD_DIG = "digest";
	public static final String FIELD_POPU = "listencnt";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_SECTION = "section";

	// 下载路径
	public static final String SP_USER_DOWNLOAD_PATH = "save_dir";
	public static final String SP_USER_DOWNLOAD_PARENT_PATH = "save_dir_parent";

	// 代表父类
	public static final int LOCAL_RECENT = 134217729;
	public static final int LOCAL_DIR = 134217730;
	public static final int LOCAL_DETAIL = 134217731;

	public static final int NETLIST_CATEGORY = 134217729;
	public static final int NETLIST_ARTIST = 134217730;
	public static final int NETLIST_ALBUM = 134217731;
	public static final int NETLIST_SONGLIST = 134217732;

	public final static String SP_APP = "mingxi_app";
	public final static String SP_FIRST_OPEN_APP = "sp_first_open_app";
	public final static String PARENT_DIR = "save_dir_parent";
	public final static String CREATED_SHORCUT = "created_shortcut";
	public final static String SP_HEADPHONE_CONTROL = "sp_headphone_control";
	public final static String SP_DELETE_DOWNLOAD_WITH_FILE = "sp_del_download_with_file";
	public final static String SP_BUBBLE_SERVICE_CONTROL = "sp_buble_control";
	public final static String SP_PUSH_SERVICE_CONTROL = "sp_push_service_control";
	public final static String SP_SUPPORT_FORMAT = "sp_support_format";
	public final static String SP_SUPPORT_BITRATE = "sp_support_bitrate";
	public final static String SP_IP_AUTHORIZED = "sp_ip_authorized";
	public final static String SP_IP_CLIENT_IP = "sp_ip_client_ip";
	public final static String SP_IP_DOMAIN = "sp_ip_domain";
	public final static String SP_HEADPHONE_OUT_PAUSE = "sp_headphone_pause";
	public final static String SP_SUPPORT_MEDIA = "sp_support_media_new";
	public static final String BOOK_MUSIC = "book_music";
	public final static String SP_SHOW_GUIDE = "sp_show_guide";
	public final static String SP_CATE_SIG = "category_sig";
	public final static String SP_HOTTEST_SIG = "hottest_sig";
	public final static String SP_LATEST_SIG = "latest_sig";
	public final static String SP_SEARCH_SIG = "search_sig";
	public final static String CROSS_MUSIC = "cross_music";
	/**
	 * None of the BUFFER_* or PLAY_BUFFER_LEN fields are final. The three offsets start at 0 and
	 * the two sizes at 128 * 1024 = 131072 and 64 * 1024 = 65536, and any class can change them at
	 * run time.
	 */
	public static long BUFFER_START_LEN = 0;
	public static long BUFFER_PAUSE_LEN = 0;
	public static long BUFFER_RESUME_LEN = 0;
	public static int BUFFER_DOWNLOADER_LEN = 128 * 1024;
	public static int PLAY_BUFFER_LEN = 64 * 1024;
	/**
	 * Android launcher broadcast action for adding a home-screen shortcut.
	 * EXTRA_SHORTCUT_DUPLICATE is the name of its extra that decides whether an identical second
	 * shortcut may be created.
	 */
	public final static String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	public final static String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	public final static String VOICESMALL = "voice_small";

	public final static String STR_CHAPTER = "回";
	public final static String STR_NEW = "更新至";

	public final static String LATEST = "最新";
	public final static String HOTTEST = "最热";
	public final static String CATEGORY = "分类";
	public final static String SEARCH = "搜索推荐";
	public final static String SEARCHRESULT = "搜索结果";
	public final static String FAVORITE = "收藏";
	public final static String RECENT = "最近收听";
	public final static String DOWNLOAD = "下载";
	public final static String LOCAL = "本地资源";
	public final static String STR_TOTAL = "共";
	public final static String STR_BOOK = "作品";
	public final static String STR_POPU = "人气:";
	public final static String STR_ARTIST = "艺术家";
	public static final int AVIALABLE_MIN_SPACE = 10;// 最小剩余空间

	/**
	 * TYPE_* run from 0 to 3 and line up by position with LATEST, HOTTEST, CATEGORY and SEARCH
	 * above and with FILE_LATEST to FILE_SEARCH below, so one index matches the label and the file
	 * name of the same list.
	 */
	public final static int TYPE_LATEST = 0;
	public final static int TYPE_HOTTEST = 1;
	public final static int TYPE_CATEGORY = 2;
	public final static int TYPE_SEARCH = 3;
	public final static String FILE_LATEST = "latest_V2";
	public final static String FILE_HOTTEST = "hottest_V2";
	public final static String FILE_CATEGORY = "category_V2";
	public final static String FILE_SEARCH = "search_V2";
	public final static String FILE_SEARCH_RESULT = "result_V2";
	public final static String FILE_LOCAL = "local_V2";

	/**
	 * SETS_NONE and SLEEP_NONE use -1 as the "no sleep limit" value. SLEEP_CUSTOM (0x08000090) and
	 * SLEEP_SET (0x08000099) lie far above the preset counts 1 to 90, so one int can hold either a
	 * preset count or a mode marker without a clash.
	 */
	public static final int SETS_1 = 1;
	public static final int SETS_2 = 2;
	public static final int SETS_3 = 3;
	public static final int SETS_5 = 5;
	public static final int SETS_10 = 10;// 睡眠10集
	public static final int SETS_15 = 15;// 睡眠15集
	public static final int SETS_NONE = -1;// 没有集数睡眠
	public static final int SLEEP_CUSTOM = 0x08000090;
	public static final int SLEEP_SET = 0x08000099;
	public static final int SLEEP_20 = 20;
	public static final int SLEEP_30 = 30;
	public static final int SLEEP_60 = 60;
	public static final int SLEEP_90 = 90;
	public static final int SLEEP_10 = 10;
	public static final int SLEEP_NONE = -1;

	// umeng事件id
	public static final String mEventId = "SplashPromotion";
	public static final String mEventDownload = "Downloaded";
	public static final String mEventChecked = "Checked";
	public static final String mEventFinished = "Finished";
	public static final String IS_CLICK_QUESTIONS = "is_click_questions";
	public static final String OTHERQUESTION = "other";
	public static final String CATEGORY_EVENTID = "CategorySrc";
	public static final String DOWNLOAD_EVENTID = "DownloadSrc";
	public static final String PLAY_EVENTID = "PlaySrc";
	public static final String PLAY_ERROR_TEST = "PLAY_ERROR_TEST";
	public static final String SEARCH_RESULT_EVENTID = "SearchResultSort";

	public static final String UMENGEVENT_PLAY_COUNT = "PlayCount"; // 播放计数
	public static final String UMENGEVENT_PLAY_FAIL = "PlayFail"; // 播放失败
	public static final String UMENGEVENT_PLAY_LOCAL_COUNT = "PlayLocalCount"; // 本地计数
	public static final String UMENGEVENT_PLAY_ANTI_COUNT = "AntiRetryCount"; // 反盗版重试计数

	public static final String UMENGEVENT_BACK_SOFT = "Back_SoftBack"; // 软件回退
	public static final String UMENGEVENT_BACK_HEAD = "Back_HardBack"; // 硬件回退

	public static final String UMENGEVENT_KUWO_SUCCESS = "Network_KuwoSuccess"; // 自有服务器访问成功
	public static final String UMENGEVENT_KUWO_FAIL = "Network_KuwoFail"; // 自有服务器访问失败
	public static final String UMENGEVENT_BAIDU_SUCCESS = "Network_BaiduSuccess"; // BAIDU访问成功
	public static final String UMENGEVENT_BAIDU_FAIL = "Network_BaiduFail"; // BAIDU访问失败
	public static final String UMENGEVENT_ANTI_FAIL = "Request_Anti"; // 反盗版访问失败

	public static final String UMENGEVENT_HEADSET_COUNT = "HeadsetCount"; // 耳机拔插次数记录

	public static final String UMENGEVENT_LIST_FAIL = "Request_List";// 列表访问失败

	/**
	 * The TIP_* texts are plain static Strings, not final, so they can be replaced at run time,
	 * and readers see whichever value was set last.
	 */
	public static String TIP_NO_SDCARD_PLAY = "抱歉，示例有声无法正常播放，请检查您的SD卡。";
	public static String TIP_NO_SDCARD_DOWNLOAD = "抱歉，示例有声无法正常下载，请检查您的SD卡。";
	public static String TIP_NO_SDCARD_INIT = "抱歉，示例有声无法正常启动，请检查您的SD卡。";
	public static String TIP_NO_NETWORD = "还没有联网呢，先听听下载作品吧";
	public static String TIP_CHECK_NETWORK = "网络似乎有点问题，请检查数据连接或wifi设置。";
	public static String TIP_NO_SPACE = "您的剩余空间不足，请清理后再试";
	public static String TIP_NOT_SUPPORT = "非常抱歉, 示例有声暂不支持在您的设备上播放";
	public static String TIP_TIMEOUT = "网络不通, 请稍后再试";
	public static String TIP_START_DOWNLOAD = " 开始下载";
	public static String TIP_FINISH_DOWNLOAD = " 下载完成";
	public static String TIP_NO_LOAD_FILE = "下载文件已被删除, 重新开始下载";
	public static String TIP_PLAYED_CHAPTER = "播放到";
	public static String TIP_INIT_TIME = "00:00";
	public static String TIP_PLAYING_FIRST = "当前歌曲已是列表第一首";
	public static String TIP_PLAYING_END = "当前歌曲已是列表最后一首";
	public static String TIP_PLAYING_NONE = "没有正在播放的列表，去分类看看吧。";
	public static String TIP_CLEAR_HISTORY = "清空搜索记录";
	public static String TIP_SEARCH_NONETWORK = "没有联网, 暂时不能使用喔~";
	public static String TIP_SEARCH_TIP = "请输入作品或艺术家";

	public static String TIP_NO_SDCARD = "未安装SD卡";

	/**
	 * These two messages describe the bounds of a custom sleep time: more than 1 minute and less
	 * than 24 hours.
	 */
	public static String TIP_CUSTOM_TIME_ILLEGAL_0 = "睡眠时间需大于1分钟";
	public static String TIP_CUSTOM_TIME_ILLEGAL_24 = "睡眠时间需小于24小时";
	public static String TIP_CANCEL_SLEEP_BEFORE = "示例有声将于";
	public static String TIP_CANCEL_SLEEP_END = "分钟后退出";
	public static String TIP_NIGHT_MODEL = "夜间模式";
	public static String TIP_DAY_MODEL = "日间模式";
	public static String TIP_CANCEL_SLEEP = "您已取消睡眠设定";

	public static final long ONE_SECOND_MS = 1000;
	/**
	 * ONE_SECOND_MS is a long, so the products are computed in long arithmetic: 1000 * 60 * 60 * 3
	 * = 10,800,000 for three hours and 21,600,000 for six.
	 */
	public static final long THREE_HOURS_MILLS = ONE_SECOND_MS * 60 * 60 * 3;
	public static final long SIX_HOURS_MILLS = ONE_SECOND_MS * 60 * 60 * 6;

	public static final String CLICK_NEXT_BTN = "点击播放下一首";
	public static final String AUTO_NEXT_BTN = "自动播放下一首";

	public static String MINE_TAB = "mine_tab";
	public static String OPEN_DETAIL = "open_detail";
	public static String OPEN_HOTTEST = "open_hottest";
	public static final String OPEN_PUSH_BOOK = "打开推送通知";
	public static String RUNNING_PUSH = "running_push";
	public static String START_TIME = "start_app_time";

	// push
	public static String PUSH_MESSAGE = "push_message";
	public static String PUSH_BOOK = "push_book";
	public static final String PUSH_CHOOSE = "选择推送";
	public static final String PUSH_NO_CHOOSE = "取消推送";
	public static final String NOCHOOSESEND = "no_choose";
	public static final String PUSH_SUCCESS = "发送推送成功";
	public static final String PUSH_FAIL = "推送失败";
	public static String PUSH_DAY = "push_day";
	// 睡眠预设
	public static final String PLAYING_TO_SLEEP_SET_SETS = "集数设定";
	public static final String PLAYING_TO_SLEEP_SET_EVENT = "PlayingToSleepSetEvent";
	public static final String START_TIME_SETTING_EVENT = "StartTimeSettingEvent";
	public static final String CLICK_VOL_BTN_EVENT = "ClickVolBtnEvent";
	public static final String OPEN_DIALOG = "打开设置窗口";

	public static final String PLAYING_TO_SLEEP_SET_TIME = "时间设定";
	public static final String SETTED_START_TIME = "成功设置跳过广告片长";
	public static final String PUSH_NOTIFICATION_EVENT = "PushNotification";
	/**
	 * RESUME_APP starts false and RESTART_APP starts true. Being non-final, both act as
	 * process-wide flags that any class may flip.
	 */
	public static boolean RESUME_APP = false;
	public static boolean RESTART_APP = true;

	public static final String ERRORMASSAGE = "纠错信息";
	public static final String TITLEERROR = "title_error";

	public static final String BUBBLE_CLICK_EVENT = "BubbleClickEvent";
	/**
	 * RID has no initializer, so it reads 0 until something assigns it.
	 */
	public static int RID;
	public static final String BOOKDETAIL_TO_DOWNLOAD_EVENT = "BookDetailToDownloadEvent";

	public static final String BAIDU_URL = "http://m.baidu.com";
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	public static final String SINA_REDIRECT_URL = "http://www.sina.com";
	/**
	 * Compile-time concatenation of comma-separated permission names into one constant. Every
	 * piece except the last ends with a comma, so a new scope must keep a comma between pieces.
	 */
	public static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	public static final String SINA_TOKEN = "sina_token";
	/**
	 * SP_START_MINS starts as null, as does UMENG_CHANNEL_STR below, so readers must check for
	 * null before using either.
	 */
	public static String SP_START_MINS;
	/**
	 * FILTER_BOOKS starts as an empty raw HashSet and FILTER_BOOKTEXT as a zero-length array. Both
	 * are shared by reference, so a change made through one caller is seen by every other reader.
	 */
	public static HashSet FILTER_BOOKS = new HashSet();
	public static String[] FILTER_BOOKTEXT = new String[0];
	public static String UMENG_CHANNEL_STR = null;
	public static boolean HAS_FILTER = false;
	/**
	 * These defaults stay in effect until reassigned. IP_AUTHORIZED starts true, and the client IP
	 * and domain start as empty strings rather than null.
	 */
	public static String SUPPORT_FORMAT = "aac";
	public static String SUPPORT_BITRATE = "48k";
	public static boolean IP_AUTHORIZED = true;
	public static String IP_CLIENT_IP = "";
	public static String IP_DOMAIN = "";

	public static final String SP_NIGHT_MODEL = "sp_night_model";

	/**
	 * FILTER_MINS (2880) and NIGHT_MODE_VALUE (170) are mutable starting values, not constants.
	 */
	public static long FILTER_MINS = 2880;
	public static int NIGHT_MODE_VALUE = 170;

}
