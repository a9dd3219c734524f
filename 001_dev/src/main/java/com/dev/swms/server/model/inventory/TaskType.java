package com.dev.swms.server.model.inventory;

/**
 * task相关常量类
 * 
 * 
 */
public interface TaskType {
	/**
	 * 移位类型
	 */
	/**
	 * 收货
	 */
	String MV_ASN = "MV_ASN";
	/**
	 * 质量移位
	 */
	String MV_QUALITY = "MV_QUALITY";
	/**
	 * 库内加工
	 */
	String MV_PROCESS = "MV_PROCESS";
	/**
	 * PICKBACK移位
	 */
	String MV_PICKBACK = "MV_PICKBACK";
	/**
	 * 普通移位
	 */
	String MV_MOVE = "MV_MOVE";
	/**
	 * 补货移位
	 */
	String MV_SUPPLY = "MV_SUPPLY";
	/**
	 * 客户出库
	 */
	String MV_PICKTICKET = "MV_PICKTICKET";
	/**
	 * 越库
	 */
	String MV_CROSS = "MV_CROSS";
	/**
	 * 波次拆分
	 */
	String MV_WAVESPLIT = "MV_WAVESPLIT";

}
