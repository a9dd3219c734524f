/* Stand-in for GWT-Ext's com.gwtext.client.core.RegionPosition (GWT-Ext is on no registry): a region of a
   border layout. */
package com.gwtext.client.core;

public class RegionPosition {

	public static final RegionPosition CENTER = new RegionPosition("center");

	public static final RegionPosition WEST = new RegionPosition("west");

	private final String name;

	private RegionPosition(String name) {
		this.name = name;
	}

	public String getPosition() {
		return name;
	}

}
