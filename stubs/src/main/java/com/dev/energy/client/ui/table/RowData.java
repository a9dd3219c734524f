/* Stand-in for the maker's framework class com.dev.energy.client.ui.table.RowData (not available):
   one row of a table, shared by server and GWT client (java.util only). */
package com.dev.energy.client.ui.table;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gwt.user.client.rpc.IsSerializable;

public class RowData implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<Object> columnValues = new ArrayList<Object>();

	public RowData() {
	}

	public Object getColumnValue(int index) {
		return columnValues.get(index);
	}

	public void addColumnValue(Object value) {
		columnValues.add(value);
	}

}
