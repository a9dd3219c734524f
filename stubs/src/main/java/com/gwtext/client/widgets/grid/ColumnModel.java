/* Stand-in for GWT-Ext's com.gwtext.client.widgets.grid.ColumnModel (GWT-Ext is on no registry): the columns of
   a grid. */
package com.gwtext.client.widgets.grid;

public class ColumnModel {

	private final BaseColumnConfig[] columns;

	public ColumnModel(BaseColumnConfig[] columns) {
		this.columns = columns;
	}

	public BaseColumnConfig[] getColumns() {
		return columns;
	}

}
