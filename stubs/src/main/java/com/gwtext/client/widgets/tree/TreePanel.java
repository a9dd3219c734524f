/* Stand-in for GWT-Ext's com.gwtext.client.widgets.tree.TreePanel (GWT-Ext is on no registry): a panel showing
   a tree of TreeNodes, its root row shown or not. No drag and drop and no animation. */
package com.gwtext.client.widgets.tree;

import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.tree.event.TreePanelListenerAdapter;

public class TreePanel extends Panel {

	private TreeNode root;

	private boolean rootVisible = true;

	public TreePanel() {
		body.addStyleName("gx-scroll");
	}

	public void setRootNode(TreeNode root) {
		if (this.root != null) {
			this.root.widget.removeFromParent();
		}
		this.root = root;
		root.row.setVisible(rootVisible);
		body.add(root.widget);
	}

	public void setRootVisible(boolean rootVisible) {
		this.rootVisible = rootVisible;
		if (root != null) {
			root.row.setVisible(rootVisible);
		}
	}

	/** No drag and drop in the stand-in: the listener is never asked. */
	public void addListener(TreePanelListenerAdapter listener) {
	}

	public void setAnimate(boolean animate) {
	}

	public void setContainerScroll(boolean containerScroll) {
	}

	public void setEnableDD(boolean enableDD) {
	}

	public void setEnableDrop(boolean enableDrop) {
	}

	public void setHlDrop(boolean hlDrop) {
	}

}
