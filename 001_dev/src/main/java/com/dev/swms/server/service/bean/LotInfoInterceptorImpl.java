/*
 * Post-processes a returned table config by appending a new column to every row. The column holds
 * the list of lot-rule flags that ItemManager gives for that row's item.
 */
package com.dev.swms.server.service.bean;

import com.dev.energy.client.config.page.TableConfig;
import com.dev.energy.client.ui.table.RowData;
import com.dev.energy.server.service.intercepter.AfterReturnIntercepter;
import com.dev.swms.server.service.base.ItemManager;

import java.util.List;

public class LotInfoInterceptorImpl implements AfterReturnIntercepter<TableConfig> {
	
	private ItemManager itemManager;
	
	public LotInfoInterceptorImpl(ItemManager itemManager){
		this.itemManager = itemManager;
	}
	
	public TableConfig afterReturn(TableConfig config) {
		List<RowData> list = config.getTableRows();
		for (RowData rw : list) {
			// Column 0 must hold the item id as a Long, or the cast fails.
			Long itemId = (Long) rw.getColumnValue(0);
			List<Boolean> results = itemManager.getLotRuleTackers(itemId);
			rw.addColumnValue(results);
		}
		return config;
	}
	
}
