package com.eldero.luolong.beans;

/**
 * Holds shared flags, message texts and SharedPreferences key names; every key is built from
 * app_sign, so changing app_sign orphans all values already stored under the old keys.
 */
public class KeyBean {

	/**
	 * Public, static and non-final, so any caller can flip this flag at runtime for the whole
	 * process.
	 */
	public static boolean test = true;
	
	public static boolean lo = false;
	
	
	/**
	 * Message texts; these fields are not final, so any code can reassign them.
	 */
	public static String nt = "登录已过期，请重新登录";
	public static String ni = "当前信息错误";
	
	/**
	 * Prefix for every key below; for example vc becomes "luolongversionCode".
	 */
	public static String app_sign = "luolong"; //应用在SharedPreferences的存储中标识
	
	
	/** SharedPreferences 标识 */
	public static String vc = app_sign + "versionCode";//获取应用的版本号 标识
	public static String vn = app_sign + "versionName";//获取应用的版本名 标识
	public static String ls = app_sign + "loginstate";//是否登陆 标识
	public static String yd = app_sign + "yindao";// 是否引导 标识
	public static String add = app_sign + "addressData"; //获取省、市 标识
	public static String download = app_sign + "isDownloadAuto";//是否自动下载 标识
	public static String language = app_sign + "language";//获取语言 标识
	public static String size = app_sign + "size";//获取字体 标识
	/**
	 * id and user_id are separate keys, so each must be read and written under its own name.
	 */
	public static String id = app_sign + "id";//用户ID标识
	public static String user_id = app_sign + "user_id";//用户ID标识
	public static String token = app_sign + "token";//token 标识
	public static String password = app_sign + "password";//password 标识
	public static String mobile = app_sign + "mobile";//mobile 标识
	public static String account = app_sign + "account";//account 标识
	public static String re_account = app_sign + "re_account";//re_account 标识
	public static String pay_pwd = app_sign + "pay_pwd";//pay_pwd 标识
	public static String nickname = app_sign + "nickname";//nickname 标识
	public static String sex = app_sign + "sex";//用户性别标识
	public static String sign = app_sign + "sign";//个性签名标识
	public static String province = app_sign + "province";//province 标识
	public static String city = app_sign + "city";//city 标识
	public static String balance = app_sign + "balance";//balance 标识
	
	public static String alipay_account = app_sign + "alipay_account";//alipay_account 标识
	public static String alipay_name = app_sign + "alipay_name";//alipay_name 标识
	public static String background = app_sign + "background";//background 标识
	public static String circle_bg = app_sign + "circle_bg";//circle_bg 标识
	public static String circle_sign = app_sign + "circle_sign";//circle_sign 标识
	public static String zone_bg = app_sign + "zone_bg";//zone_bg 标识
	public static String zone_none = app_sign + "zone_none";//zone_none 标识
	/**
	 * Stored under separate keys, while LoginBean carries add_1 to add_4 as int fields.
	 */
	public static String add_1 = app_sign + "add_1";//add_1 标识
	public static String add_2 = app_sign + "add_2";//add_2 标识
	public static String add_3 = app_sign + "add_3";//add_3 标识
	public static String add_4 = app_sign + "add_4";//add_4 标识
	
	public static String not_confirm = app_sign + "not_confirm";//not_confirm 标识
	public static String circle_time = app_sign + "circle_time";//circle_time 标识
	
	public static String grouptop = app_sign + "grouptop";//群聊天置顶
	
	public static String cachea = app_sign + "cacheavatar";//缓存头像
	public static String cachen = app_sign + "cachenickname";//缓存名字
	public static String cacheg = app_sign + "cachegexing";//缓存个性签名
	public static String cachem = app_sign + "cachemessage";//缓存消息
	public static String cachec = app_sign + "cachecontactList";//缓存联系人列表
	
	/**
	 * These two keys have no description comment; they are built the same way as the keys above.
	 */
	public static String cacheaddlist = app_sign + "cacheAddList";
	public static String cacheaddc = app_sign + "cacheAddCount";

}
