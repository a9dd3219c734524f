/* Stand-in for GWT-Ext's com.gwtext.client.widgets.tree.TreeNode (GWT-Ext is on no registry): a node drawn as a
   row (toggle, icon, HTML text) over its children. The toggle expands and collapses it, a click on the text
   selects it; both tell the node's listeners. "Expandable" is the flag the caller sets: the toggle shows when
   it is set or when the node has children. */
package com.gwtext.client.widgets.tree;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.InlineLabel;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Node;
import com.gwtext.client.widgets.tree.event.TreeNodeListenerAdapter;

/**
 * Only a click on the toggle expands or collapses a node here, unlike GWT-Ext, where a double
 * click on an expandable node's text or icon toggles it as well.
 */
public class TreeNode extends Node {

	final FlowPanel widget = new FlowPanel();

	final FlowPanel row = new FlowPanel();

	private final InlineLabel toggle = new InlineLabel();

	private final Image icon = new Image();

	private final InlineHTML text = new InlineHTML();

	private final FlowPanel children = new FlowPanel();

	private final List<TreeNodeListenerAdapter> listeners = new ArrayList<TreeNodeListenerAdapter>();

	private String id;

	private boolean expanded;

	private boolean expandable;

	private boolean disabled;

	/** The selected node of the tree, kept on the top node. */
	private TreeNode selected;

	public TreeNode() {
		row.setStyleName("gx-tree-row");
		toggle.setStyleName("gx-tree-toggle");
		icon.setAltText("");
		icon.setVisible(false);
		text.setStyleName("gx-tree-text");
		children.setStyleName("gx-tree-children");
		children.setVisible(false);
		row.add(toggle);
		row.add(icon);
		row.add(text);
		widget.add(row);
		widget.add(children);
		toggle.addClickHandler(event -> {
			if (expanded) {
				collapse();
			} else {
				expand();
			}
		});
		text.addClickHandler(event -> click(event.getNativeEvent()));
		icon.addClickHandler(event -> click(event.getNativeEvent()));
		updateToggle();
	}

	public TreeNode(String text) {
		this();
		setText(text);
	}

	public void setText(String text) {
		this.text.setHTML(text);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIcon(String url) {
		icon.setUrl(url);
		icon.setVisible(true);
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		row.setStyleName("gx-disabled", disabled);
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
		updateToggle();
	}

	public void addListener(TreeNodeListenerAdapter listener) {
		listeners.add(listener);
	}

	public void expand() {
		if (!expanded) {
			expanded = true;
			children.setVisible(true);
			updateToggle();
			for (TreeNodeListenerAdapter listener : new ArrayList<TreeNodeListenerAdapter>(listeners)) {
				listener.onExpand(this);
			}
		}
	}

	public void collapse() {
		if (expanded) {
			expanded = false;
			children.setVisible(false);
			updateToggle();
			for (TreeNodeListenerAdapter listener : new ArrayList<TreeNodeListenerAdapter>(listeners)) {
				listener.onCollapse(this);
			}
		}
	}

	public void appendChild(Node child) {
		super.appendChild(child);
		children.add(((TreeNode) child).widget);
		updateToggle();
	}

	public void removeChild(Node child) {
		if (child != null && child.getParentNode() == this) {
			super.removeChild(child);
			((TreeNode) child).widget.removeFromParent();
			updateToggle();
		}
	}

	private void click(NativeEvent event) {
		if (disabled) {
			return;
		}
		TreeNode top = this;
		while (top.getParentNode() != null) {
			top = (TreeNode) top.getParentNode();
		}
		if (top.selected != null) {
			top.selected.row.removeStyleName("gx-tree-selected");
		}
		top.selected = this;
		row.addStyleName("gx-tree-selected");
		EventObject e = new EventObject(event);
		for (TreeNodeListenerAdapter listener : new ArrayList<TreeNodeListenerAdapter>(listeners)) {
			listener.onClick(this, e);
		}
	}

	private void updateToggle() {
		boolean canExpand = expandable || getFirstChild() != null;
		toggle.setText(!canExpand ? "\u00a0" : expanded ? "\u25be" : "\u25b8");
	}

}
