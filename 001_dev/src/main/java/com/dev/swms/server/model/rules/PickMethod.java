package com.dev.swms.server.model.rules;

/**
 * Two string codes ordering pick sources: stock first or space first.
 */
public interface PickMethod {
	/**
	 * 先库存后空间
	 */
	String STORE_PICK = "STORE_PICK";
	/**
	 * 先空间后库存
	 */
	String PICK_STORE = "PICK_STORE";

}
