/*
 * Holds the app's server endpoints and the string keys and numeric settings shared across its
 * screens. Every URL is built once, when the class is loaded, from BASE_URL. Coach-side paths go
 * through COACH_BASE_URL, while shared lookups such as province, city, school and SMS hang off
 * BASE_URL directly. Below the URLs are string keys, date patterns, timeouts and small integer
 * codes for payment method and client platform.
 */
package com.wx.coach.constant;

public class Constants {

	/**
	 * Read from the system property coach.base_url, with the literal used when the property is
	 * unset. The lookup happens once during class initialization, so a property set after
	 * Constants is first used has no effect on it or on any URL derived from it.
	 */
	public static final String BASE_URL = System.getProperty("coach.base_url", "http://203.0.113.10/topdriver/");
	/**
	 * With a base "B/", this is "B/c/" and LOGIN_URL becomes "B/c/login". BASE_URL must end in a
	 * slash for these joins to form valid paths.
	 */
	public static final String COACH_BASE_URL = Constants.BASE_URL + "c/";

	// 登录
	public static final String LOGIN_URL = COACH_BASE_URL + "login";
	// 注册
	public static final String REGESTER_URL = COACH_BASE_URL + "register";
	// 个人信息
	public static final String ME_URL = COACH_BASE_URL + "me";
	// 头像
	public static final String HEADER_URL = COACH_BASE_URL + "head";
	
	/***********************************account*****************************************/
	// 账户余额
	public static final String ACCOUNT_URL = COACH_BASE_URL + "account";
	// 详情
	public static final String ACCOUNT_DETAIL_URL = COACH_BASE_URL + "account/detail/";
	// 订单
	public static final String ACCOUNT_ORDER_URL = COACH_BASE_URL + "account/order";
	// 提现
	public static final String ACCOUNT_WITHDRAW_URL = COACH_BASE_URL + "account/withdraw";

	// 添加绑定支付宝
	public static final String ACCOUNT_ALIPAY_URL = COACH_BASE_URL + "account/alipay";
	
	
	/***********************************appoint*****************************************/
	// 订单列表
	public static final String APPOINT_LIST_URL = COACH_BASE_URL
			+ "appoint/list/";
	
	// 订单详情
	public static final String APPOINT_LIST_SCHEDUL_URL = COACH_BASE_URL
			+ "appoint/list/";
	
	// 培训历史
	public static final String LESSON_HISTORY_URL = COACH_BASE_URL + "appoint/history?";
	
	/***********************************lesson*****************************************/
	// 学生列表
	public static final String LESSON_STUDENT_URL = COACH_BASE_URL + "lesson/students/";
	
	/***********************************test*****************************************/
	// 列表
	public static final String TEST_LIST_URL = COACH_BASE_URL + "test/list/";
	// 推荐试车 配置考试和缺考学时
	public static final String TEST_STUDENT_URL = COACH_BASE_URL + "test/students";
	/**
	 * Same path as TEST_STUDENT_URL plus "/absent"; RECOMMEND_STUDENT_URL below differs from
	 * TEST_STUDENT_URL only by its trailing slash.
	 */
	public static final String TEST_STUDENT_ABSENT_URL = COACH_BASE_URL + "test/students/absent";
	// 推荐學生列表
	public static final String RECOMMEND_STUDENT_URL = COACH_BASE_URL + "test/students/";
	
	
	/***********************************schedule*****************************************/
	// 获取时期表
	public static final String SCHEDULE_GET_URL = COACH_BASE_URL + "schedule/get";
	// 更新时间表
	public static final String SCHEDULE_UPDATE_URL = COACH_BASE_URL + "schedule/update";
	// 设置时间表
	public static final String SCHEDULE_SET_URL = COACH_BASE_URL + "schedule/set";
	// 下一个月 时候表
	public static final String SCHEDULE_NEXT_MONTH_URL = COACH_BASE_URL + "schedule/next_month";
	// 这个月时候表
	public static final String SCHEDULE_THIS_MONTH_URL = COACH_BASE_URL + "schedule/this_month";
	// 可用时间
	public static final String SCHEDULE_AVAILABLES_URL = COACH_BASE_URL + "schedule/availables/";
	// 取消时间表
	public static final String SCHEDULE_CANCEL_URL = COACH_BASE_URL + "schedule/cancel/";
	
	/***********************************appeal*****************************************/
	public static final String APPEAL_HISTORY_URL = COACH_BASE_URL + "appeal/history?";
	/**
	 * Constants ending in "/" or "?" stop at a separator, so whatever a caller adds goes right
	 * after it; the ones without, like this, are complete paths.
	 */
	public static final String APPEAL_MAKE_URL = COACH_BASE_URL + "appeal/make";
	public static final String APPOINT_COMMENT_URL = COACH_BASE_URL + "appoint/comment";
	/**
	 * Ends in a slash, so an identifier appended directly forms the next path segment.
	 */
	public static final String APPOINT_CONFIRM_URL = COACH_BASE_URL + "appoint/confirm/";
	/**
	 * Holds the same string as APPOINT_LIST_URL and APPOINT_LIST_SCHEDUL_URL, so all three name
	 * one endpoint.
	 */
	public static final String APPOINT_DATA_URL = COACH_BASE_URL
			+ "appoint/list/";
	// 修改密码
	public static final String UPDATE_PASSWORD_URL = COACH_BASE_URL + "password/update";
	 
	//学生学习情况
	public static final String STUDENT_LEARN_URL = COACH_BASE_URL + 
			"appoint/student_learn/";
	 //学生考试情况
	public static final String STUDENT_TEST_URL = COACH_BASE_URL + 
			"appoint/student_test/";

	/****************************** 提交建议 ***************************************/
	
	// 提交建议
	public static final String SUGGEST_NEW_URL = COACH_BASE_URL + "suggest/new";
	// 建议历史
	public static final String SUGGEST_HISTORY_URL = COACH_BASE_URL + "suggest/history/";
		
	/*************************************主页**********************************************/
	// 主页推送的消息
	public static final String MESSAGE_URL = Constants.COACH_BASE_URL+"message/";

	
	
	/*********************************系统公用信息 ***************************************/
	
	// 省
	public static final String PROVINCE_URL = BASE_URL + "province/list";
	// 市
	public static final String CITY_URL = BASE_URL + "city/list/";
	// 区域
	public static final String AREA_URL = BASE_URL + "district/list/";
	// 学校
	public static final String SCHOOL_URL = BASE_URL + "school/list/";
	/**
	 * Built from BASE_URL plus "c/phone", which gives the same string as COACH_BASE_URL plus
	 * "phone".
	 */
	public static final String PHONE_URL = BASE_URL+"c/phone";
	// 学生
	public static final String STUDENT_URL = BASE_URL + "student/list/";
	
	/********************************登出 ***************************************/
	// 登出
	public static final String LOGOUT_URL = COACH_BASE_URL+"logout";
	
	/********************************忘记密码***************************************/
	// 忘记密码
	public static final String FOGET_PASSWORD_URL = COACH_BASE_URL+"password/forget";

	
	/********************************使用帮助***************************************/
	// 使用帮助
	public static final String ABOUT_URL = COACH_BASE_URL + "about";
	
	// 短信部分
	public static final String SMS_URL = BASE_URL + "sms/";
	
	/********************************新增场地***************************************/
	//新增场地
	public static final String FIELD_URL = COACH_BASE_URL+"field/add";
	//删除场景
	public static final String FIELD_DELETE_URL = COACH_BASE_URL+"field/del/";
	//场地列表
	public static final String FIELD_LIST_URL = COACH_BASE_URL+"field/list";
	
	/*******************************缓存信息***************************************/
	// 缓存用户名字
	public static final String USERNAME = "username";
	// 缓存用户密码
	public static final String PASSWORD = "password";
	// 设备名称
	public static final String PLATFORM = "platform";
	// 日程id
	public static final String SCHEDULE_ID = "schedule_id";
	// 未接收的订单
	public static final String CHECK_ORDER = "check_order";
	// 已接收的订单
	public static final String ORDER_DETAIL = "order_detail";
	// 推荐试车数据
	public static final String RECOMMEND_TEST = "recommend_test";
	// 培训历史数据
	public static final String TRAIN_HISTORY = "train_history";
	// 投诉建议数据
	public static final String HISTORY_SUGGEST = "history_suggest";
	// 确认交易信息
	public static final String DATE = "date";
	/**
	 * Like the other keys in this group, these are plain lowercase strings, and each key in this
	 * class is distinct from the others.
	 */
	public static final String MONEY = "money";
	public static final String SUBJECT = "subject";
	/**
	 * The key is spelled "which".
	 */
	public static final String WHICH = "which";
	// 考试预约信息
	public static final String HISTORY_TEST = "history_test";
	//上传文件 图片时 的多个参数
	public static final String MULTIPARTDATA = "MultiPartData";
	//token
	public static final String ACCESSTOKEN = "AccessToken";
	
	/**
	 * 配置信息
	 */
	
	public static final int TIME_OUT = 60 * 1000;// 网络连接超时时间
	
	/**
	 * Pattern letters in the java.text.SimpleDateFormat style: four-digit year, two-digit month,
	 * two-digit day, joined by hyphens. Capital MM means month, while lowercase mm would mean
	 * minutes.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	
	/**
	 * Month then day, each zero-padded to two digits, with no separator and no year, giving four
	 * characters; two dates in different years format the same.
	 */
	public static final String MONTH_FORMAT = "MMdd";
	
	/**
	 * Same string as the constant's name in lowercase, like most keys in this group.
	 */
	public static final String APPEAL_HISTORY = "appeal_history";

	// 短信不能重复发送
	public static final int SLEEP_TIME = 60 * 1000;
	
	/**
	 * Same word as the path in MESSAGE_URL, but this constant is only a key; the URL is a separate
	 * constant.
	 */
	public static final String MESSAGE = "message";
	// 客服电话
	public static final String CUSTOMER_SERVICE_NUMBER = "4001234567";
	
	// 支付方式
	public static final int WECAT = 1;
	/**
	 * WECAT and ALIPAY are the only two payment codes here, 1 and 0.
	 */
	public static final int ALIPAY = 0;
	
	// 端名称 0 android 1 ios
	public static final int ANDROID = 0;
	/**
	 * ANDROID and IOS share the values 0 and 1 with the payment codes, so the codes only mean
	 * something next to the field they belong to.
	 */
	public static final int IOS = 1;
}
