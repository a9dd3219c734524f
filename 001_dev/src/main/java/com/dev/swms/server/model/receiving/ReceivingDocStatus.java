package com.dev.swms.server.model.receiving;

/**
 * 收货单状态
 */
public interface ReceivingDocStatus {
	/**
	 * 新建
	 */
	String OPEN = "OPEN";
	/**
	 * 活动
	 */
	String ACTIVE = "ACTIVE";
	/**
	 * 收货
	 */
	String RECEIVING = "RECEIVING";
	/**
	 * 取消
	 */
	String CANCEL = "CANCEL";
	/**
	 * 关闭
	 */
	String CLOSE = "CLOSE";
}
