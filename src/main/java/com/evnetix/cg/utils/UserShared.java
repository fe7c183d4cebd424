/*
 * Holds public static String constants, most of them key names, each paired with a short note on
 * what the key stands for; nothing is computed here.
 */
package com.evnetix.cg.utils;

public class UserShared {
	/**
	 * The only constant with no note; its value user_shared follows the same lower-case underscore
	 * style as the other key strings.
	 */
	public static String FILE_NAME="user_shared";
	public static String SEARCH_HISTORY = "search_history";//最近访问商品列表
	public static String SEARCH_MERCHANT_HISTORY = "search_merchant_history";//最近访问分销商列表
	/**
	 * FILE_UUID holds user_uuid and USER_ID holds user_id; both notes say user ID, but they are
	 * two different strings.
	 */
	public static String FILE_UUID="user_uuid";//用户ID
	public static String USER_ID="user_id"; //用户Id
	public static String USER_TOKEN = "user_token";//token标识
	public static String USER_AVATAR = "user_photo";//用户头像
	public static String USER_NAME = "username";//用户名
	public static String USER_ACCOUNT = "user_account";//用户账号
	public static String USER_PHONE = "userphone";//手机号码
	public static String USER_ROLE = "user_role";//角色类型
	public static String JOIN_STATUS = "joinStatus";//加入状态
	public static String LAUNCH_STATUS="launchStatus";//启动广告页已经出现过
	public static String SITE_ID="siteId";//shareByLink 分享分销商
	/**
	 * The stored string is spelled partener_id, so code that writes and reads this key must use
	 * that exact spelling.
	 */
	public static String PARTNER_ID="partener_id";//partnerId 分销商Id
	public static String grantId="grantId";//分销商Id
	public static String roleCode="roleCode";//业务员身份
	public static String roleName="roleName";//业务员身份
	public static String siteName="siteName";//分销商名称
	public static String partnerName="partnerName";//业务员名称
	public static String CLEAR_IMAGE_CACHE = "CLEAR_IMAGE_CACHE";
	public static String SelectPayMethedFile="SelectPayMethedFile";
}
