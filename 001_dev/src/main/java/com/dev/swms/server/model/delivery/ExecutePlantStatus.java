/*
 * String constants for a WmsExecutePlan's status: open, active, pickup, sign and finished. A new
 * plan starts as OPEN.
 */
package com.dev.swms.server.model.delivery;

public interface ExecutePlantStatus {

	// 开放的
	public static final String OPEN = "OPEN";
	// 执行中
	public static final String ACTIVE = "ACTIVE";
	// 取货
	public static final String PICKUP = "PICKUP";
	// 签收
	public static final String SIGN = "SIGN";
	// 关闭的
	public static final String FINISHED = "FINISHED";

}
