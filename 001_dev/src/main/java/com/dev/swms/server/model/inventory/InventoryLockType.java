package com.dev.swms.server.model.inventory;

/**
 * 库存锁类型
 * 
 */
public interface InventoryLockType {
	/** 库存锁 */
	public static final String INVENTORY = "INVENTORY";
	/** 库位锁 */
	public static final String LOCATION = "LOCATION";
	/** 货品锁 */
	public static final String ITEM = "ITEM";
	/** 公司锁 */
	public static final String COMPANY = "COMPANY";
	/** 批号锁 */
	public static final String LOT = "LOT";
}
