/* Stand-in for GWT-Ext's com.gwtext.client.data.ArrayReader (GWT-Ext is on no registry): reads each row (an
   array of values in the order of the record definition's fields) as a record. */
package com.gwtext.client.data;

public class ArrayReader {

	private final RecordDef recordDef;

	public ArrayReader(RecordDef recordDef) {
		this.recordDef = recordDef;
	}

	Record[] read(Object[][] rows) {
		Record[] records = new Record[rows.length];
		for (int i = 0; i < rows.length; i++) {
			records[i] = new Record(recordDef, rows[i]);
		}
		return records;
	}

}
