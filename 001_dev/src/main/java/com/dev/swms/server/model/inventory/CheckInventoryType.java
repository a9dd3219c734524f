package com.dev.swms.server.model.inventory;

/**
 * 盘点类型
 * 
 */
public interface CheckInventoryType {
	/** 盲盘盘点 */
	public static final String BLIND_CHECK = "BLIND_CHECK";
	/** 明盘盘点 */
	public static final String NORMAL_CHECK = "NORMAL_CHECK";
}
