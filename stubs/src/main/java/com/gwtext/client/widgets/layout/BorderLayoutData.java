/* Stand-in for GWT-Ext's com.gwtext.client.widgets.layout.BorderLayoutData (GWT-Ext is on no registry): the
   region of a child in a border layout. The stand-in has no split bar and no collapsing, so split, sizes and
   collapsed margins have no effect. */
package com.gwtext.client.widgets.layout;

import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.Margins;
import com.gwtext.client.core.RegionPosition;

public class BorderLayoutData extends LayoutData {

	private final RegionPosition region;

	private Margins margins;

	public BorderLayoutData(RegionPosition region) {
		this.region = region;
	}

	public void setMargins(Margins margins) {
		this.margins = margins;
	}

	public void setCMargins(Margins margins) {
	}

	public void setMinSize(int minSize) {
	}

	public void setMaxSize(int maxSize) {
	}

	public void setSplit(boolean split) {
	}

	public void applyTo(Widget child) {
		child.removeStyleName("gx-west");
		child.removeStyleName("gx-center");
		child.addStyleName("gx-" + region.getPosition());
		if (margins != null) {
			child.getElement().getStyle().setProperty("margin", margins.toCss());
		}
	}

}
