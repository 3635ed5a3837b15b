/*
 * Trade status response that carries only RespBean's respCode and respDesc.
 */
package com.melnoro.qrcode.bean;

public class TradeStatusBean extends RespBean {
}
