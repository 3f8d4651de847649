/*
 * Holds shared constants as plain static finals: preference key names, message-type codes kept as
 * strings, customer-stage numbers, two regular expressions, follow-step codes and notice codes.
 * Nothing here is computed or checked; each value is only as good as the code that compares
 * against it. The class has no instances and no behaviour.
 */
package com.obvivan.salehelper.manage;

public class Constants {

	public static final String SHARE_PREF = "manager";

	// pre

	public static final String PHONE_ACCOUNT = "phone_account";
	public static final String PHONE_KEY = "phone_key";
	public static final String PHONE_TOKEN = "phone_token";
	public static final String IS_REMEMBER = "is_remember";
	public static final String IS_FIRST_RUN = "is_first_run";
	public static final String TOKEN = "token";
	public static final String IS_NEED_UPDATE = "is_need_update";
	public static final String HOUSE_NAME = "house_name";
	public static final String REGISTER_ID = "registerID";
	public static final String SETTING_PUSH = "setting_push";
	public static final String SETTING_WIFI_IMAGE = "setting_wifi_image";
	public static final String POSITION = "position";
	public static final String RC_TOKEN = "rc_token";

	// 融云消息类型
	public static final String C1_FLAG_101 = "101"; // 报备通知类消息
	/**
	 * Message codes are Strings, not ints, so a received code must be matched with equals();
	 * comparing with == would test object identity only.
	 */
	public static final String C1_FLAG_102 = "102"; // 带看通知
	public static final String C1_FLAG_103 = "103"; // 实际带看
	public static final String C1_FLAG_205 = "205"; // 新人注册通知
	public static final String C1_FLAG_300 = "300"; // 消除未读消息数
	public static final String C1_10001 = "10002"; // 刷新经纪人中心页面
	public static final String C1_10002 = "10001"; // 刷新经纪人收益页面
	public static final String C2_FLAG_201 = "201"; // 保护审核状态（审核成功、审核失败）
	public static final String C2_FLAG_202 = "202"; // 结佣状态（跟进反馈中设置结佣修改的状态）
	public static final String C2_FLAG_203 = "203"; // 借款状态
	public static final String C3_FLAG_301 = "301"; // 结佣审核（总结佣金修改审核）
	/**
	 * Stages are plain ints, not an enum; the list runs 0 to 13 with no constant for 5 or 12, and
	 * 100 stands apart from that range.
	 */
	public static final int CUSTOMER_STAGE_ALL = 100; // 客户全部
	public static final int CUSTOMER_STAGE_RECEIVE = 0; // 客户签收
	public static final int CUSTOMER_STAGE_NO_ALLOT = 1;// 未分案客户
	public static final int CUSTOMER_STAGE_ALLOT = 2; // 待看房
	public static final int CUSTOMER_STAGE_NO_GRAB = 3; // 无保护客户
	public static final int CUSTOMER_STAGE_GRAB = 4; // 保护客户
	public static final int CUSTOMER_STAGE_GENERAL = 6; // 意向客户
	public static final int CUSTOMER_STAGE_SENIOR = 7; // 高意向客户
	public static final int CUSTOMER_STAGE_SURE = 8; // 已认购
	public static final int CUSTOMER_STAGE_FROM = 9;// 历史客户
	public static final int CUSTOMER_STAGE_SIGN = 10;// 待签约
	public static final int CUSTOMER_STAGE_NO_AVAIL = 11; // 已失效
	public static final int CUSTOMER_STAGE_ADD = 13; // 新增客户
	// RegularExpressions
	public static final String REGEX_MOBILE = "^1[34578](\\d{9})$";
	/**
	 * The mobile pattern above accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then
	 * nine more, so 13812345678 matches while 12812345678 or a 12-digit number fails; the name
	 * pattern needs one or more characters, all inside its Unicode range, so an empty string, a
	 * space or a Latin letter fails.
	 */
	public static final String REGEX_NAME = "^[\u4e00-\u9fa5]+$";
	/**
	 * (跟进)跟进反馈FollowID
	 */
	public static final String A_FLAG_11 = "11";
	/**
	 * (客户认购)确认认购FollowID
	 */
	public static final String A_FLAG_12 = "12";
	/**
	 * (签约)签约FollowID
	 */
	public static final String A_FLAG_13 = "13";
	/**
	 * (佣金)待发佣FollowID
	 */
	public static final String A_FLAG_14 = "14";
	/**
	 * (佣金)已发佣FollowID
	 */
	public static final String A_FLAG_15 = "15";

	/**
	 * 客户消息通知
	 */
	public static final String NOTICE_FLAG_902 = "902";
	/**
	 * 账号在其他设备登录
	 */
	public static final String TYPE_OTHER_LOGIN = "1001";
}
