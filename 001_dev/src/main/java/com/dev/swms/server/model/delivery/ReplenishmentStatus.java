/*
 * String constants for a replenishment state: not restocked, restocking, or finished.
 */
package com.dev.swms.server.model.delivery;

public interface ReplenishmentStatus {

	// 未补货
	public static final String NORMAL = "NORMAL";
	// 补货中
	public static final String RESTOCK = "RESTOCK";
	// 关闭的
	public static final String FINISHED = "FINISHED";

}
