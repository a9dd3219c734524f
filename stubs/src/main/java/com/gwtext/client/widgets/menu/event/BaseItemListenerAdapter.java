/* Stand-in for GWT-Ext's com.gwtext.client.widgets.menu.event.BaseItemListenerAdapter (GWT-Ext is on no
   registry): what a menu item tells its listener. */
package com.gwtext.client.widgets.menu.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.menu.BaseItem;

public class BaseItemListenerAdapter {

	public void onClick(BaseItem item, EventObject e) {
	}

}
