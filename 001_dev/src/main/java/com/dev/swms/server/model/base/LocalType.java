package com.dev.swms.server.model.base;

/**
 * 本地语言
 */
public interface LocalType {
	
	/**
	 * 中文
	 */
	public final static String zh = "zh";
	
	/**
	 * 英文
	 */
	public final static String en = "en";
}
