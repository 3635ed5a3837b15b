/*
 * Mutable holder of eight String fields, each with a plain getter and setter and no logic,
 * validation or defaults, so every field stays null until its setter runs. Besides the app name,
 * version, version code, latest version, URL and lowest OS version, it carries respCode and
 * respDesc, the same code and message pair that QRcodeBean and RateBean expose in
 * GatherRQCodeFragment.
 */
package com.melnoro.qrcode.bean;

public class AppInfoBean {

	private String appVersion;
	private String appName;
	private String appUrl;

	private String lowestOSVersion;// 当前支持的最小操作系统版本
	private String respCode;
	private String respDesc;// 消息描述
	private String lastVersion;

	/**
	 * Held as a String like every other field here, so any numeric comparison of version codes has
	 * to parse it first.
	 */
	private String appVersionCode;

	public String getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(String appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getLowestOSVersion() {
		return lowestOSVersion;
	}

	public void setLowestOSVersion(String lowestOSVersion) {
		this.lowestOSVersion = lowestOSVersion;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

}
