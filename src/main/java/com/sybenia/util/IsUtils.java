/*
 * Whole-string match: 11 digits, starting with 1 and then 3 to 9, so "13800000001" passes while
 * "12345" and "" fail.
 */
package com.sybenia.util;

import java.util.regex.Pattern;

public class IsUtils {
	private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

	/** 11位手机号码 */
	public static boolean isPhoneNumber(String s) {
		return PHONE.matcher(s).matches();
	}
}
