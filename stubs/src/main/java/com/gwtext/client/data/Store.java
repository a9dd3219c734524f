/* Stand-in for GWT-Ext's com.gwtext.client.data.Store (GWT-Ext is on no registry): the records a proxy's rows
   give through a reader. */
package com.gwtext.client.data;

public class Store {

	private final MemoryProxy proxy;

	private final ArrayReader reader;

	private Record[] records = new Record[0];

	public Store(MemoryProxy proxy, ArrayReader reader) {
		this.proxy = proxy;
		this.reader = reader;
	}

	public void load() {
		records = reader.read(proxy.data);
	}

	public Record[] getRecords() {
		return records;
	}

}
