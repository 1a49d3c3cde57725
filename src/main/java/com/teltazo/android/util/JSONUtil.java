package com.teltazo.android.util;

public class JSONUtil {
	/**
	 * 把 JSON 的 null 和缺少的值变为空串
	 */
	public static String getString(String value) {
		// Also treats the text "null" as missing, which is how a JSON null reads as a string.
		if (value == null || value.equals("null")) {
			return "";
		}
		return value;
	}
}
