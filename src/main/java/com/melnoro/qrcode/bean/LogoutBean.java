/*
 * Logout response with only RespBean's two fields; Gson drops any other fields in the JSON.
 */
package com.melnoro.qrcode.bean;

public class LogoutBean extends RespBean {
}
