/* Stand-in for GWT-Ext's com.gwtext.client.data.MemoryProxy (GWT-Ext is on no registry): rows held in memory. */
package com.gwtext.client.data;

public class MemoryProxy {

	final Object[][] data;

	public MemoryProxy(Object[][] data) {
		this.data = data;
	}

}
