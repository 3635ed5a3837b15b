/*
 * Response that adds one field, codeUrl, to RespBean's respCode and respDesc.
 */
package com.melnoro.qrcode.bean;

public class QRcodeBean extends RespBean {
	private String codeUrl;

	public String getCodeUrl() {
		return codeUrl;
	}

	public void setCodeUrl(String codeUrl) {
		this.codeUrl = codeUrl;
	}
}
