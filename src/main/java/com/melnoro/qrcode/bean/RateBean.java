/*
 * Exchange-rate response: rate, amount and toAmount are kept as strings, so any arithmetic on them
 * needs the caller to parse them first.
 */
package com.melnoro.qrcode.bean;

public class RateBean extends RespBean {
	private String rate;
	private String amount;
	private String toAmount;

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getToAmount() {
		return toAmount;
	}

	public void setToAmount(String toAmount) {
		this.toAmount = toAmount;
	}
}
