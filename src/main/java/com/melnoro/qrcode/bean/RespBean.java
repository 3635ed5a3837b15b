/*
 * Base class for the response beans; its fixed serialVersionUID of 1 keeps serialized copies
 * readable as long as the fields stay compatible.
 */
package com.melnoro.qrcode.bean;

import java.io.Serializable;

/**
 * 接口返回的公共部分: 返回码和描述
 */
public class RespBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String respCode;
	private String respDesc;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
