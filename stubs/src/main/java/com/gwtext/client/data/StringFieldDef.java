/* Stand-in for GWT-Ext's com.gwtext.client.data.StringFieldDef (GWT-Ext is on no registry). */
package com.gwtext.client.data;

public class StringFieldDef extends FieldDef {

	public StringFieldDef(String name) {
		super(name);
	}

}
