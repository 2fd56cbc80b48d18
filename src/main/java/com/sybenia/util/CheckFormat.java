/*
 * String helpers that measure fixed offsets from the ZYT marker; MainActivity checks isFormat
 * before getCode so the substring stays in range.
 */
package com.sybenia.util;

/**
 * 二维码内容格式：...ZYT + 4位 + 24位编号ID，编号ID的前6位为电梯编号
 */
public class CheckFormat {

	/** 电梯编号：ZYT后第7位起的6位，或编号ID、编号本身的前6位 */
	public static String getCode(String s) {
		// Needs index + 13 characters when ZYT is present and 6 otherwise, or substring throws.
		int index = s.indexOf("ZYT");
		if (index != -1)
			return s.substring(index + 7, index + 13);
		return s.substring(0, 6);
	}

	/** 完整格式：ZYT后第7到31位的24位编号ID齐全 */
	public static boolean isFormat(String url) {
		int index = url.indexOf("ZYT");
		// 3 for ZYT, 4 more, then 24, so "ZYT0000123456" (13 characters) fails.
		return index != -1 && url.length() >= index + 31;
	}
}
