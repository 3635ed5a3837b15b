/*
 * Trade records response: the count and total are strings, and data is a single string, so Gson
 * can fill data only when the JSON value under it is a string.
 */
package com.melnoro.qrcode.bean;

public class TradeRecodesBean extends RespBean {
	private String orderCount;
	private String totalAmount;
	private String data;

	public String getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
