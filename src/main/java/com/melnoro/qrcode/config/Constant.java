/*
 * Shared constants: tab indexes handed with MainFragment to convertFragment, and a 300000 ms
 * timeout.
 */
package com.melnoro.qrcode.config;

/**
 * 常量类, 描述一些需要被使用到的一些类
 */
public class Constant {
	/**
	 * 页面切换的標識
	 */
	public static final int HOME = 0;
	public static final int RECORDS = 1;
	public static final int MINE = 2;


	/**
	 * 协议的过期时间5分钟
	 */
	public static final long PROTOCOLTIMEOUT = 1000 * 60 * 5;



}
