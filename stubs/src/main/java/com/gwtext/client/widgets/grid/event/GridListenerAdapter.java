/* Stand-in for GWT-Ext's com.gwtext.client.widgets.grid.event.GridListenerAdapter (GWT-Ext is on no registry):
   what a grid tells its listeners. */
package com.gwtext.client.widgets.grid.event;

import com.gwtext.client.core.EventObject;

public class GridListenerAdapter {

	/** A right click on the grid. */
	public void onContextMenu(EventObject e) {
	}

}
