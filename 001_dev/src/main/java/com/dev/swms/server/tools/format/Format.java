/*
 * Literal placeholder substitution: format("{0}-{1}", {"A", null}) gives "A-", and a null array
 * returns the pattern unchanged.
 */
package com.dev.swms.server.tools.format;

/**
 * 文本格式化
 */
public class Format {

	/**
	 * 用参数依次替换模板中的 {0}, {1}, ... (模板中的单引号原样保留)
	 */
	public static String format(String pattern, String[] args) {
		String result = pattern;
		for (int i = 0; args != null && i < args.length; i++) {
			result = result.replace("{" + i + "}", args[i] == null ? "" : args[i]);
		}
		return result;
	}
}
