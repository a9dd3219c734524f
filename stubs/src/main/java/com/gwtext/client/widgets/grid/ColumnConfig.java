/* Stand-in for GWT-Ext's com.gwtext.client.widgets.grid.ColumnConfig (GWT-Ext is on no registry): a grid column
   showing one field of the records. A renderer and sorting are not offered by the stand-in. */
package com.gwtext.client.widgets.grid;

public class ColumnConfig extends BaseColumnConfig {

	private final String header;

	private final String dataIndex;

	private final int width;

	private boolean hidden;

	public ColumnConfig(String header, String dataIndex, int width, boolean sortable, Object renderer, String id) {
		this.header = header;
		this.dataIndex = dataIndex;
		this.width = width;
	}

	public String getHeader() {
		return header;
	}

	public String getDataIndex() {
		return dataIndex;
	}

	public int getWidth() {
		return width;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

}
