/* Stand-in for GWT-Ext's com.gwtext.client.data.RecordDef (GWT-Ext is on no registry): the fields of a record. */
package com.gwtext.client.data;

public class RecordDef {

	private final FieldDef[] fields;

	public RecordDef(FieldDef[] fields) {
		this.fields = fields;
	}

	public FieldDef[] getFields() {
		return fields;
	}

}
