// Stand-in for the maker's common library (com.path.lib), which no registry serves: only what this project calls.
package com.path.lib.common.util;

public class StringUtil {

	public static boolean isNotEmpty(String value) {
		return value != null && !value.isEmpty();
	}

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}
}
