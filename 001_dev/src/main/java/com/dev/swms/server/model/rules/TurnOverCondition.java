package com.dev.swms.server.model.rules;

/**
 * 自动周转条件接口
 */
public interface TurnOverCondition {
	/**
	 * 入库日期：先进先出
	 */
	String storageDate = "storageDate";
	
	/**
	 * 失效日期：先到期先出
	 */
	String expireDate = "expireDate";

}
