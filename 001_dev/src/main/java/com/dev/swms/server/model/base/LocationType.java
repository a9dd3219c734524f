package com.dev.swms.server.model.base;

/**
 * Type of Location
 */
public interface LocationType {
	
	/** 收货区 */
	public static String RECEIVE = "RECEIVE";

	/** 存货区 */
	public static String STORAGE = "STORAGE";
	
	/** 发货区 */
	public static String SHIP = "SHIP";
	
	/** 盘点区 */
	public static String COUNT = "COUNT";

	/** 加工区 */// 货品再加工
	public static String PROCESS = "PROCESS";

	/** 质控区 */
	public static String QUALITY = "QUALITY";
	
	/** 不良品区 */ //货品验退区
	public static String BAD = "BAD";

	/** 待发货的货品 */
	public static String READY = "READY";

	/** 过渡区 */
	public static String TRANSIT = "TRANSIT";

}
