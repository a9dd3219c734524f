/* Stand-in for GWT-Ext's com.gwtext.client.core.Position (GWT-Ext is on no registry): where tabs sit. */
package com.gwtext.client.core;

public class Position {

	public static final Position TOP = new Position();

	private Position() {
	}

}
