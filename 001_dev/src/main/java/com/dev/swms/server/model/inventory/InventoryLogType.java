package com.dev.swms.server.model.inventory;

/**
 * 库存操作类型
 * 
 */
public interface InventoryLogType {
	/** 收货  */
	public static final String RECEIVING = "RECEIVING";
	/** 发货  */
	public static final String SHIPPING = "SHIPPING";
	/** 入库调整  */
	public static final String RECEIVING_ADJUST = "RECEIVING_ADJUST";
	/** 出库调整  */
	public static final String SHIPPING_ADJUST = "SHIPPING_ADJUST";
	/** 移库 */
	public static final String MOVE = "MOVE";
	/** 转换包装单位  */
	public static final String CONVERT_PACKAGEUNIT = "CONVERT_PACKAGEUNIT";
	/** 盘点调整  */
	public static final String INVENTORY_ADJUST = "INVENTORY_ADJUST";
	/** 盘点差异  */
	public static final String COUNT_ADJUST = "COUNT_ADJUST";
	/** 批号库存降级处理  */
	public static final String PROCESS_DOWN = "PROCESS_DOWN";
	/** 货品/批号库存升级处理  */
	public static final String PROCESS_UP = "PROCESS_UP";
	/** 货品批次信息修改  */
	public static final String MODIFY_LOT = "MODIFY_LOT";
	/** 货权转出 */
	public static final String COMPANY_TRANS_OUT = "COMPANY_TRANS_OUT";
	/** 货权转入 */
	public static final String COMPANY_TRANS_IN = "COMPANY_TRANS_IN";
	
}
