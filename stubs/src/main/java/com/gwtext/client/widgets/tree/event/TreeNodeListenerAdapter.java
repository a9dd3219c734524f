/* Stand-in for GWT-Ext's com.gwtext.client.widgets.tree.event.TreeNodeListenerAdapter (GWT-Ext is on no
   registry): what a tree node tells its listeners. */
package com.gwtext.client.widgets.tree.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Node;

public class TreeNodeListenerAdapter {

	public void onClick(Node node, EventObject e) {
	}

	public void onExpand(Node node) {
	}

	public void onCollapse(Node node) {
	}

}
