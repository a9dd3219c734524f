/* Stand-in for GWT-Ext's com.gwtext.client.widgets.layout.BorderLayout (GWT-Ext is on no registry): a west
   region of its own width beside a center region that takes the rest. */
package com.gwtext.client.widgets.layout;

public class BorderLayout extends ContainerLayout {

	public BorderLayout() {
		super("gx-borderlayout");
	}

}
