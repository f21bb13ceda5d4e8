/*
 * Holds the environment switches and the service hosts chosen from them. Each public selector uses
 * nested conditional expressions on the boolean flags to pick a development, test or live variant
 * of a host, and endpoint classes append paths to the chosen value. Every flag and string here is
 * a compile-time constant, so the chosen hosts are inlined into the classes that reference them,
 * and a flag change takes effect only after those classes are recompiled.
 */
package com.zalnolix.im.contants;

public class BaseHttpURL {

	// 用于控制开发环境、测试环境
	public static final boolean isDev = false;// 开发版本
	/**
	 * The flags are independent constants; nothing checks that exactly one of them is true, and
	 * each selector reads its own subset of them.
	 */
	public static final boolean isTest = false;// 测试版本
	/**
	 * Only TOKEN_URL, BSMZ_URL_PREFIX and BSMZ_URL read isLive; the other selectors test isDev and
	 * then isTest.
	 */
	public static final boolean isLive = true;// 生产版本

	/**
	 * Private constructor, so the class is used only through its static constants.
	 */
	private BaseHttpURL() {

	}

	private static final String LOCAL_TEST_URL = "http://192.168.2.3:30053";

	// 内网环境
	private static final String INTRANET_URL = "http://192.168.1.201:21240";

	private static final String WWW_URL = "http://www.chatcorp.example";
	private static final String WWW_DEV_URL = "http://www.dev.chatcorp.example";

	
	private static final String API_HOST_URL = "http://api.chatcorp.example";
	private static final String API_DEV_URL = "http://api.dev.chatcorp.example";
	private static final String API_TEST_URL = "http://api.test.chatcorp.example";

	
	private static final String CDN_HOST_URL = "http://cdn1.chatcorp.example";

	// 图片地址CDN
	public static final String CDN_BASE_URL = CDN_HOST_URL;

	/**
	 * The image and picture CDN hosts alias the same host as CDN_BASE_URL.
	 */
	private static final String CDN_IMAGE_URL = CDN_HOST_URL;

	private static final String CDN_PICTURE_URL = CDN_HOST_URL;

	// 登录注册
	private static final String PASSPORT_URL = "https://passport.chatcorp.example";
	private static final String PASSPORT_DEV_URL = "https://passport.dev.chatcorp.example";
	private static final String PASSPORT_TEST_URL = "https://passport.test.chatcorp.example";

	private static final String MSG_HOST_URL = "http://msg.chatcorp.example";
	private static final String MSG_DEV_URL = "http://msg.dev.chatcorp.example";
	private static final String MSG_TEST_URL = "http://msg.test.chatcorp.example";

	
	private static final String STOCK_URL = "http://stock.chatcorp.example/";
	private static final String STOCK_DEV_URL = "http://stock.dev.chatcorp.example/";
	public static final String ss = "http://192.168.5.55:30304";
	private static final String STOCK_TEST_URL = "http://stock.test.chatcorp.example/";
	private static final String MOBILE_URL = "http://m.chatcorp.example";
	private static final String MOBILE_DEV_URL = "http://m.dev.chatcorp.example";
	private static final String MOBILE_TEST_URL = "http://m.test.chatcorp.example";

	private static final String API_NMS_URL = "http://api.nms.chatcorp.example";
	private static final String API_NMS_DEV_URL = "http://api.nms.dev.chatcorp.example";
	private static final String API_NMS_TEST_URL = "http://api.nms.test.chatcorp.example";

	private static final String IM_URL = "http://app.im.chatcorp.example";
	private static final String IM_DEV_URL = "http://app.im.dev.chatcorp.example";
	private static final String IM_SRV_TEST_URL = "http://srv.im.test.chatcorp.example";

	private static final String OPEN_APP_UPDATE_URL = "https://api.open.chatcorp.example/appstore/app-update";
	private static final String OPEN_DEV_APP_UPDATE_URL = "https://api.open.dev.chatcorp.example/appstore/app-update";

	// =============统一环境变量===================================
	public static final String IM_BASE_URL = isDev ? IM_DEV_URL : isTest ? IM_URL : IM_URL;
	/**
	 * isDev is tested first, so it wins over isTest. With both false, as here, BASE_URL resolves
	 * to API_HOST_URL; setting isDev true yields API_DEV_URL whatever isTest holds.
	 */
	public static final String BASE_URL = isDev ? API_DEV_URL : isTest ? API_TEST_URL : API_HOST_URL;
	public static final String MSG_BASEURL = isDev ? MSG_DEV_URL : isTest ? MSG_TEST_URL : MSG_HOST_URL;
	public static final String LOAD_BASEURL = isDev ? PASSPORT_DEV_URL : isTest ? PASSPORT_TEST_URL : PASSPORT_URL;
	public static final String LOAD_BASEURL4 = "http://192.168.5.196:8080";
	public static final String WEB_BASE_URL = isDev ? STOCK_DEV_URL : isTest ? STOCK_TEST_URL : STOCK_URL;
	public static final String LOAD_URL = isDev ? API_NMS_DEV_URL : isTest ? API_NMS_TEST_URL : API_NMS_URL;
	public static final String MOBILE_LOAD_URL = isDev ? MOBILE_DEV_URL : isTest ? MOBILE_TEST_URL : MOBILE_URL;
	/**
	 * Ignores isDev: only isTest switches to the development update endpoint, and a dev build with
	 * isTest false still uses the live one.
	 */
	public static final String BASER_CHECK_VERSION_URL = isTest ? OPEN_DEV_APP_UPDATE_URL : OPEN_APP_UPDATE_URL;

	// 比赛模式url
	public static final String TOKEN_URL_TEST = "http://192.168.5.199:30304/api/v1/game/bsmz-token";
	public static final String TOKEN_URL1 = "https://app.im.chatcorp.example/api/v1/game/bsmz-token";
	public static final String TOKEN_URL2 = "http://app.im.dev.chatcorp.example/api/v1/game/bsmz-token";

	/**
	 * isTest plays no part here: isDev picks TOKEN_URL2, otherwise isLive picks TOKEN_URL1, and
	 * TOKEN_URL_TEST is used only when both are false.
	 */
	public static final String TOKEN_URL = isDev ? TOKEN_URL2 : isLive ? TOKEN_URL1 : TOKEN_URL_TEST;

	// 红包游戏
	public static final String BSMZ_URL_PREFIX1 = "https://bsmz.chatcorp.example/?token=";
	public static final String BSMZ_URL1 = "https://bsmz.chatcorp.example/h5/25_sanxiao_zuanshi/?token=";
	public static final String BSMZ_URL_PREFIX2 = "http://bsmz.test.chatcorp.example/?token=";
	public static final String BSMZ_URL2 = "http://bsmz.dev.chatcorp.example/h5/25_sanxiao_zuanshi/?token=";
	/**
	 * Both non-dev branches pick the same value, so only isDev changes this prefix and BSMZ_URL
	 * below.
	 */
	public static final String BSMZ_URL_PREFIX = isDev ? BSMZ_URL_PREFIX2 : isLive ? BSMZ_URL_PREFIX1 : BSMZ_URL_PREFIX1;
	public static final String BSMZ_URL = isDev ? BSMZ_URL2 : isLive ? BSMZ_URL1 : BSMZ_URL1;

}
