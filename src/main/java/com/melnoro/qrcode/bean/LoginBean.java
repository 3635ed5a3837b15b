/*
 * Login response: besides RespBean's respCode and respDesc it carries token, secretKey, merNo and
 * supportCurrency, all as plain strings. It is Serializable through RespBean, with its own fixed
 * serialVersionUID of 1.
 */
package com.melnoro.qrcode.bean;

public class LoginBean extends RespBean {
	private static final long serialVersionUID = 1L;
	private String token;
	private String secretKey;
	private String merNo;
	private String supportCurrency;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getMerNo() {
		return merNo;
	}

	public void setMerNo(String merNo) {
		this.merNo = merNo;
	}

	public String getSupportCurrency() {
		return supportCurrency;
	}

	public void setSupportCurrency(String supportCurrency) {
		this.supportCurrency = supportCurrency;
	}
}
