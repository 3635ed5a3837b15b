/*
 * Holds request parameters and upload files in two separate maps.
 */
package com.melnoro.qrcode.bean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数: 普通参数和要上传的文件
 */
public class RequestModel {
	private final Map<String, Object> mData = new HashMap<>();
	private final Map<String, File> mDataFile = new HashMap<>();

	/**
	 * Replaces any value already stored under the key; files have no put method and are added
	 * through the live map from getmDataFile.
	 */
	public void put(String key, Object value) {
		mData.put(key, value);
	}

	public Map<String, Object> getmData() {
		return mData;
	}

	public Map<String, File> getmDataFile() {
		return mDataFile;
	}
}
