/*
 * Holds the request endpoints of a remote service, built by appending relative paths to one base
 * address, along with two document page addresses, assorted numeric and string constants, and a
 * few mutable static fields. It runs no logic of its own. Other code reads these fields directly.
 */
package cn.sy233;

public class ApiUrls {

	/**
	 * Every endpoint from here to ERRORS_RPT_URL is this string plus a relative path, so changing
	 * it moves all of them. Each field is a compile-time constant, so Java copies its value into
	 * the classes that use it, and those classes must be recompiled to see a change.
	 */
	public static final String BASE_URL = "https://api.gamesdk.example/";

	public static final String REGIST_PHONE_URL = BASE_URL + "sdk/user3rd/registphone"; // 手机注册
	public static final String LOGIN_URL = BASE_URL + "sdk/user3rd/login"; // 登录
	public static final String GUEST_LOGIN_URL = BASE_URL + "sdk/user3rd/guestlogin"; // 游客登录
	public static final String REGIST_ACCOUNT_URL = BASE_URL + "sdk/user3rd/registaccount";
	public static final String EXIT_URL = BASE_URL + "sdk/user/exit"; // 退出登录
	public static final String QQ_LOGIN_URL = BASE_URL + "sdk/user3rd/qqLogin";
	public static final String OAUTH_REQUEST_URL = BASE_URL + "sdk/user3rd/requestoauthurl";
	public static final String POP_GAME_MSG_URL = BASE_URL + "sdk/user3rd/popgamemsg"; // 公告
	public static final String ONE_CLICK_LOGIN_URL = BASE_URL + "sdk/user3rd/auroraOneClickLogin"; // 一键登录
	public static final String LOGIN_SON_URL = BASE_URL + "sdk/user/loginson"; // 小号登录
	public static final String REGIST_SON_URL = BASE_URL + "sdk/user/registson"; // 小号注册
	public static final String UPDATE_SON_URL = BASE_URL + "sdk/user/updateson"; // 小号修改
	public static final String BIND_UBIND_URL = BASE_URL + "sdk/user3rd/bindubind"; // 小号功能互解绑
	public static final String VERIFY_CODE_URL = BASE_URL + "sdk/user/verifycode"; // 验证码请求
	public static final String SMS_CODE_URL = BASE_URL + "sdk/user/commonSMSCode"; // 短信验证码请求
	public static final String CHECK_SMS_CODE_URL = BASE_URL + "sdk/user/commonCheckSMSCode"; // 检测短信验证码请求
	public static final String SDK_MENU_URL = BASE_URL + "sdk/user/sdkmenu";
	public static final String CAPTCHA_URL = BASE_URL + "sdk/user/captcha";
	public static final String FAST_MODE_URL = BASE_URL + "sdk/game/getFastMode";
	public static final String RANDOM_ACCOUNT_URL = BASE_URL + "sdk/user3rd/getrandomaccount"; // 获取随机账号

	public static final String PWD_UPDATE_URL = BASE_URL + "sdk/user/pwdupdate"; // 密码修改

	public static final String OP_PAY_PWD_URL = BASE_URL + "sdk/user3rd/oppaypwd"; // 设置/找回支付密码
	public static final String PLACE_ORDER_URL = BASE_URL + "sdk/user/placeorder"; // 创建订单
	public static final String PLACE_ORDER_3RD_URL = BASE_URL + "sdk/user3rd/placeorder";
	public static final String GIFTS_URL = BASE_URL + "sdk/game/gifts"; // 游戏礼包
	public static final String GAME_NEWS_URL = BASE_URL + "sdk/user3rd/requestgamenewsurl";
	/**
	 * Unlike its neighbours this path starts with api/ rather than sdk/, so it sits under a
	 * different tree on the same host.
	 */
	public static final String UPDATE_INFO_URL = BASE_URL + "api/update/getUpdateInfo"; // 获取更新信息
	public static final String GIFT_RECEIVE_URL = BASE_URL + "sdk/game/giftreceive"; // 礼包码领取
	public static final String BALANCE_URL = BASE_URL + "sdk/user/balance"; // 查询余额
	public static final String PAY_BALANCE_URL = BASE_URL + "sdk/user/paybalance"; // 使用余额
	public static final String TXN_LIST_URL = BASE_URL + "sdk/user3rd/txnlist"; // 交易明细
	public static final String CS_INFO_URL = BASE_URL + "sdk/game/csinfo"; // 客服信息
	public static final String PAY_STATUS_URL = BASE_URL + "sdk/user/paystatus"; // 查询订单支付状态
	public static final String COUPON_LIST_URL = BASE_URL + "sdk/user3rd/couponlist"; // 代金券
	public static final String LOGIN_GAME_URL = BASE_URL + "sdk/user/logingame"; // 游戏登录
	public static final String USER_AUTHENTICATION_URL = BASE_URL + "sdk/user/userAuthentication"; // 创建实名认证
	public static final String REAL_NAME_PAR_URL = BASE_URL + "sdk/user3rd/getRealNamePar"; // 获取实名账号参数
	/**
	 * The path carries its own fixed v16 segment, so changing that segment means editing this line
	 * rather than BASE_URL.
	 */
	public static final String HEARTBEAT_URL = BASE_URL + "sdk/idcard/v16/heartbeat"; // 心跳
	public static final String WELFARE_PROMPT_URL = BASE_URL + "sdk/game/getWelfarePrompt"; // 优惠预提示开关
	public static final String SDK_VERSION_URL = BASE_URL + "sdk/game/updateSdkVersion"; // SDK版本检测

	public static final String DEVICE_RPT_URL = BASE_URL + "sdk/rpt/device";
	public static final String LAUNCH_RPT_URL = BASE_URL + "sdk/rpt/launch"; // 启动上报

	/**
	 * These guide pages live under the same base address as the API calls, unlike the two document
	 * pages below.
	 */
	public static final String COIN_GUIDE_URL = BASE_URL + "guide/coin-guide.html";
	public static final String SUB_ACCOUNT_GUIDE_URL = BASE_URL + "guide/sub-account-guide.html";
	/**
	 * These two pages do not use BASE_URL. They sit on another host and use plain http, so
	 * changing the base address leaves them as they are.
	 */
	public static final String AGREEMENT_URL = "http://d.gamesdk.example/doc/agreement.html";
	public static final String PRIVACY_URL = "http://d.gamesdk.example/doc/privacy.html";

	public static final int INDEX_0 = 0;
	public static final int INDEX_1 = 1;
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 3;

	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;
	public static final int LEVEL_THREE = 3;

	public static final int THRESHOLD_15 = 15;

	/**
	 * Unlike most fields here this is not final. It is read at run time, any code may reassign it,
	 * and readers see whatever was last written.
	 */
	public static int RETRY_COUNT = 1;

	public static final String APP_ID = "YOUR_APP_ID";
	public static final String STAYS_RPT_URL = BASE_URL + "sdk/rpt/stays";
	public static final String EVENTS_RPT_URL = BASE_URL + "sdk/rpt/events";
	public static final String ERRORS_RPT_URL = BASE_URL + "sdk/rpt/errors";

	/**
	 * Also non-final, so both day counts can be changed at run time without recompiling the
	 * classes that read them.
	 */
	public static int DEFAULT_DAYS_SHORT = 30;
	public static int DEFAULT_DAYS_LONG = 90;
	/**
	 * These type codes are strings rather than ints, so callers compare them as text, with equals.
	 */
	public static final String TYPE_1 = "1";
	public static final String TYPE_2 = "2";
	public static final String TYPE_3 = "3";
	public static final String TYPE_5 = "5";
	public static final String TYPE_6 = "6";
	public static final String TYPE_9 = "9";
	public static final String TYPE_4 = "4";
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	/**
	 * A compile-time false constant, so code in other classes guarded by it is left out when
	 * compiled, and turning it on needs those classes rebuilt.
	 */
	public static final boolean LOG_ENABLED = false;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int SIZE_8 = 8;
	public static final int SIZE_16 = 16;
	// 游戏相关信息
	public static final String GAME_INFO_KEY = "gameInfo";

	public static final int CODE_3 = 3;
	public static final int CODE_11 = 11;
	public static final int CODE_12 = 12;
	public static final int CODE_21 = 21;
	public static final int CODE_22 = 22;
	public static final int CODE_31 = 31;
	public static final int CODE_32 = 32;

	public static final int VALUE_9 = 9;

	public static final boolean ENABLE_CACHE = true;

	public static final int BUFFER_SIZE = 0x104;

	public static final String WX_PLATFORM = "wx";
	public static final String WX_H5_PLATFORM = "wxh5";

	/**
	 * Mutable, with no initializer and not volatile, so it holds null until other code assigns it.
	 * Nothing in this class assigns it.
	 */
	public static String SESSION_TOKEN;


}
