/*
 * Builds a collapsible side tree, 170 pixels wide, under a hidden root node. Drag-and-drop is
 * switched on, but every node drop is vetoed. Subclasses fill the tree through the protected root
 * field or getRoot.
 */
package com.dev.swms.client.ui.page;

import com.gwtext.client.dd.DragData;
import com.gwtext.client.dd.DragDrop;
import com.gwtext.client.widgets.tree.DropNodeCallback;
import com.gwtext.client.widgets.tree.TreeNode;
import com.gwtext.client.widgets.tree.TreePanel;
import com.gwtext.client.widgets.tree.event.TreePanelListenerAdapter;

public class WestTreePanel extends TreePanel {
	protected TreeNode root;

	private String title;

	public WestTreePanel(String title) {
		this.title = title;
		init();
	}

	/**
	 * The constructor calls this, so an overriding subclass runs it before the subclass's own
	 * field initializers.
	 */
	protected void init() {
		setTitle(title);
		setWidth(170);
		setCollapsible(true);
		setAnimate(true);
		setAutoScroll(true);
		setContainerScroll(true);
		setRootVisible(false);
		setBorder(false);
		setEnableDD(true);
		setHlDrop(true);
		setEnableDrop(true);
		// Drops onto the tree are always rejected
		addListener(new TreePanelListenerAdapter() {
			public boolean doBeforeNodeDrop(TreePanel tree, TreeNode target,
					DragData dragData, String point, DragDrop source,
					TreeNode dropNode, DropNodeCallback dropFunction) {
				return false;

			}

		});

		// The root is expanded before it is attached, so its children show at once even though the
		// root itself is hidden.
		root = new TreeNode("仓库");
		root.expand();
		setRootNode(root);
	}

	public TreeNode getRoot() {
		return root;
	}

	/**
	 * Only the field changes; setRootNode is not called again, so the tree keeps the node attached
	 * in init.
	 */
	public void setRoot(TreeNode root) {
		this.root = root;
	}

}
