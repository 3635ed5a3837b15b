package com.melnoro.qrcode.config;

/**
 * 配置二维码扫描信息
 * 
 */
public class Config {
	/**
	 * 是否进行1D码识别
	 */
	public static final boolean KEY_DECODE_1D = false;
	/**
	 * 是否进行2D码识别
	 */
	public static final boolean KEY_DECODE_QR = false;
	/**
	 * 是否进行矩阵式二维码识别
	 */
	public static final boolean KEY_DECODE_DATA_MATRIX = false;
	/**
	 * 自动对焦
	 */
	public static final boolean AUTO_FOCUS = true;// 控制开关自动对焦
	/**
	 * 禁用连续聚焦
	 */
	public static final boolean KEY_DISABLE_CONTINUOUS_FOCUS = true;
	/** 是否打开声音 */
	public static final boolean KEY_PLAY_BEEP = true;
	/** 是否启动震动 */
	public static final boolean KEY_VIBRATE = true;
	/** 开启手电筒 */
	public static boolean KEY_FRONT_LIGHT = false;
}
