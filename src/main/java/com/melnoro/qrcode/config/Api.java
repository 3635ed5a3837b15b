package com.melnoro.qrcode.config;

/**
 * 配置所有接口
 */
public interface Api {
	/**
	 * 设置服务器ip地址
	 */
	String SERVER_TEST_HOST = "";//测试
public static final String SERVER_HOST = "https://openapi.merchant-gateway.example/app/";

	String API_VERSION_URL = "queryAppUpdate";//查看最新版本
	String Login= "https://openapi.merchant-gateway.example/app/doLogin";
	String Homepage= "https://openapi.merchant-gateway.example/app/queryTransList";
	String Logout= "https://openapi.merchant-gateway.example/app/doLogout";
	String Unifiedorder= "https://openapi.merchant-gateway.example/app/unifiedorder";
	String TransformExRate= "https://openapi.merchant-gateway.example/app/transformExRate";

}
