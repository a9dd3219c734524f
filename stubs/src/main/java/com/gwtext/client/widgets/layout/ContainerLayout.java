/* Stand-in for GWT-Ext's com.gwtext.client.widgets.layout.ContainerLayout (GWT-Ext is on no registry): how a
   panel lays out its children, as a style of the panel's body. */
package com.gwtext.client.widgets.layout;

public abstract class ContainerLayout {

	private final String styleName;

	protected ContainerLayout(String styleName) {
		this.styleName = styleName;
	}

	public String getStyleName() {
		return styleName;
	}

}
