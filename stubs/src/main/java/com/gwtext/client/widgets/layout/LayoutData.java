/* Stand-in for GWT-Ext's com.gwtext.client.widgets.layout.LayoutData (GWT-Ext is on no registry): where and how
   a child sits in its panel's layout. */
package com.gwtext.client.widgets.layout;

import com.google.gwt.user.client.ui.Widget;

public class LayoutData {

	/** Gives the child the styles of this placement. */
	public void applyTo(Widget child) {
	}

}
