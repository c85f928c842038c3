/*
 * Tells whether a string consists only of CJK ideographs from U+4E00 to U+9FA5; null or "" give
 * false.
 */
package com.jalriza.doctortree.utils;

import java.util.regex.Pattern;

public class RegularUtils {

	private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

	/** 是否全部为汉字 */
	public static boolean checkStrIsChese(String str) {
		return str != null && CHINESE.matcher(str).matches();
	}
}
