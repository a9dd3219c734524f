/* Stand-in for GWT-Ext's com.gwtext.client.data.FieldDef (GWT-Ext is on no registry): a named field of a record. */
package com.gwtext.client.data;

public abstract class FieldDef {

	private final String name;

	protected FieldDef(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
