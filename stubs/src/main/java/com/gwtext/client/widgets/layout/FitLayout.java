/* Stand-in for GWT-Ext's com.gwtext.client.widgets.layout.FitLayout (GWT-Ext is on no registry): the child
   fills the panel's body. */
package com.gwtext.client.widgets.layout;

public class FitLayout extends ContainerLayout {

	public FitLayout() {
		super("gx-fit");
	}

}
