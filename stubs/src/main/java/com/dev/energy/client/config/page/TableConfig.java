/* Stand-in for the maker's framework class com.dev.energy.client.config.page.TableConfig (not available):
   a table and its rows, shared by server and GWT client (java.util only). */
package com.dev.energy.client.config.page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.dev.energy.client.ui.table.RowData;
import com.google.gwt.user.client.rpc.IsSerializable;

public class TableConfig implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private List<RowData> tableRows = new ArrayList<RowData>();

	public List<RowData> getTableRows() {
		return tableRows;
	}

}
