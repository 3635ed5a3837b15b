package com.melnoro.qrcode.config;

/**
 * 配置所有接口
 */
public interface Api {
	/**
	 * 设置服务器ip地址
	 */
	String SERVER_TEST_HOST = "";//测试
	// The one setting: the system property gateway.host, with the gateway's own address as default.
	String SERVER_HOST = System.getProperty("gateway.host", "https://openapi.merchant-gateway.example/app/");

	String API_VERSION_URL = "queryAppUpdate";//查看最新版本
	String Login= SERVER_HOST + "doLogin";
	String Homepage= SERVER_HOST + "queryTransList";
	String Logout= SERVER_HOST + "doLogout";
	String Unifiedorder= SERVER_HOST + "unifiedorder";
	String TransformExRate= SERVER_HOST + "transformExRate";

}
