/* Stand-in for GWT-Ext's com.gwtext.client.widgets.tree.event.TreePanelListenerAdapter (GWT-Ext is on no
   registry). The stand-in tree has no drag and drop, so no drop is ever put to the listener. */
package com.gwtext.client.widgets.tree.event;

import com.gwtext.client.dd.DragData;
import com.gwtext.client.dd.DragDrop;
import com.gwtext.client.widgets.tree.DropNodeCallback;
import com.gwtext.client.widgets.tree.TreeNode;
import com.gwtext.client.widgets.tree.TreePanel;

public class TreePanelListenerAdapter {

	public boolean doBeforeNodeDrop(TreePanel treePanel, TreeNode target, DragData dragData, String point,
			DragDrop source, TreeNode dropNode, DropNodeCallback dropNodeCallback) {
		return true;
	}

}
