/* Stand-in for GWT-Ext's com.gwtext.client.core.Margins (GWT-Ext is on no registry): margins in pixels. */
package com.gwtext.client.core;

public class Margins {

	private final int top, left, right, bottom;

	public Margins(int top, int left, int right, int bottom) {
		this.top = top;
		this.left = left;
		this.right = right;
		this.bottom = bottom;
	}

	/** As a CSS margin value. */
	public String toCss() {
		return top + "px " + right + "px " + bottom + "px " + left + "px";
	}

}
