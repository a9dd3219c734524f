/* Stand-in for GWT-Ext's com.gwtext.client.widgets.menu.BaseItem (GWT-Ext is on no registry): an entry of a
   menu, which may be disabled. */
package com.gwtext.client.widgets.menu;

import com.google.gwt.user.client.ui.Label;

public class BaseItem {

	final Label widget = new Label();

	Menu menu;

	private boolean disabled;

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		widget.setStyleName("gx-disabled", disabled);
	}

}
