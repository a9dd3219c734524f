/* Stand-in for GWT-Ext's com.gwtext.client.widgets.menu.Item (GWT-Ext is on no registry): a menu entry with a
   text; a click on it, when enabled, closes the menu and tells the listener. */
package com.gwtext.client.widgets.menu;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.menu.event.BaseItemListenerAdapter;

public class Item extends BaseItem {

	public Item(String text, final BaseItemListenerAdapter listener) {
		widget.setText(text);
		widget.setStyleName("gx-menu-item");
		widget.addClickHandler(event -> {
			if (!isDisabled()) {
				if (menu != null) {
					menu.hide();
				}
				listener.onClick(this, new EventObject(event.getNativeEvent()));
			}
		});
	}

}
