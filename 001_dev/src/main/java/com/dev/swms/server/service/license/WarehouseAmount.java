/*
 * Integer license feature for the warehouse count; WAREHOUSE_AMOUNT is the shared instance, named
 * after the constant itself.
 */
package com.dev.swms.server.service.license;

import com.dev.license.feature.IntegerFeature;

/** 
 * 表示仓库数量的特征
 */
public class WarehouseAmount extends IntegerFeature
{
	public static final WarehouseAmount WAREHOUSE_AMOUNT = new WarehouseAmount("WAREHOUSE_AMOUNT");
	
	public WarehouseAmount(String name)
	{
		super(name);
	}

}
