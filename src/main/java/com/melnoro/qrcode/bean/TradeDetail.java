/*
 * Serializable record of one trade, passed whole through a Bundle under "account" to
 * AccountDetailFragment, which divides fkAmount by 100 for display. Only getOrderState does work:
 * it turns the raw state code into display text for the current language and writes that text back
 * into the field.
 */
package com.melnoro.qrcode.bean;

import com.melnoro.qrcode.utils.CommonUtil;

import java.io.Serializable;
import java.util.Date;

public class TradeDetail implements Serializable{
	private String orderNo;
	private String orderState;
	private Long amount;
	private Date orderTime;
	private String fkCurrency;
	private String payType;
	private Long fkAmount;
	private String fkCurrencyName;


	public String getFkCurrencyName() {
		return fkCurrencyName;
	}

	public void setFkCurrencyName(String fkCurrencyName) {
		this.fkCurrencyName = fkCurrencyName;
	}


	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * Needs a non-null, non-empty state. In English, "PAIED" is lowercased and its first letter
	 * capitalized to "Paied", then replaced by "Paid", and "READY" becomes "Ready". Otherwise the
	 * three known codes map to Chinese text and any other value passes through unchanged. Because
	 * the result overwrites orderState, later calls start from the display form.
	 */
	public String getOrderState() {
		if (CommonUtil.isEnglish()) {
			orderState = orderState.toLowerCase();
			orderState = orderState.substring(0, 1).toUpperCase() + orderState.substring(1);
			if (orderState.equals("Paied")) {
				orderState = "Paid";
			}
		} else {
			switch (orderState){
				case "PAIED":
					orderState="已支付";
					break;
				case "READY":
					orderState="待支付";
					break;
				case "FAILED":
					orderState="交易失败";
					break;
			}
		}
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public Date getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(Date orderTime) {
		this.orderTime = orderTime;
	}

	public String getFkCurrency() {
		return fkCurrency;
	}

	public void setFkCurrency(String fkCurrency) {
		this.fkCurrency = fkCurrency;
	}

	public String getPayType() {
		return payType;
	}


	public void setPayType(String payType) {
		this.payType = payType;
	}

	public Long getFkAmount() {
		return fkAmount;
	}

	public void setFkAmount(Long fkAmount) {
		this.fkAmount = fkAmount;
	}

}
