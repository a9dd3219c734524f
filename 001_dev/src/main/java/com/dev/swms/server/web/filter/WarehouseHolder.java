/*
 * Holds the warehouse of the current thread in a ThreadLocal. clear removes the entry so a pooled
 * thread does not carry it into its next request.
 */
package com.dev.swms.server.web.filter;

import com.dev.swms.server.model.base.Warehouse;

/**
 * 当前请求线程所操作的仓库, 由过滤器在请求开始时设置、结束时清除
 */
public class WarehouseHolder {

	private static final ThreadLocal<Warehouse> holder = new ThreadLocal<Warehouse>();

	public static Warehouse getWarehouse() {
		return holder.get();
	}

	public static void setWarehouse(Warehouse warehouse) {
		holder.set(warehouse);
	}

	public static void clear() {
		holder.remove();
	}
}
