/*
 * Lenient conversions from string to number that return 0 instead of throwing.
 */
package com.galrero.commutils.strbuf;

/**
 * 字符串与数值的转换，转换失败返回 0
 */
public class PbSTD {

	public static int StringToInt(String str) {
		String s = str == null ? "" : str.trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// Falls back to double parsing and truncation: "12.9" gives 12, "abc" gives 0, and
			// "3000000000" saturates to Integer.MAX_VALUE.
			return (int) StringToDouble(s);
		}
	}

	public static float StringToValue(String str) {
		return (float) StringToDouble(str);
	}

	public static double StringToDouble(String str) {
		if (str == null) {
			return 0;
		}
		String s = str.trim();
		if (s.isEmpty()) {
			return 0;
		}
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String IntToString(int value) {
		return String.valueOf(value);
	}
}
