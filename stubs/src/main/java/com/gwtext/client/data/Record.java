/* Stand-in for GWT-Ext's com.gwtext.client.data.Record (GWT-Ext is on no registry): one row of a store. */
package com.gwtext.client.data;

public class Record {

	private final RecordDef recordDef;

	private final Object[] values;

	Record(RecordDef recordDef, Object[] values) {
		this.recordDef = recordDef;
		this.values = values;
	}

	public Object getAsObject(String field) {
		FieldDef[] fields = recordDef.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(field)) {
				return i < values.length ? values[i] : null;
			}
		}
		return null;
	}

	public int getAsInteger(String field) {
		return Integer.parseInt(String.valueOf(getAsObject(field)));
	}

}
