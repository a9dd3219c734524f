/* Stand-in for GWT-Ext's com.gwtext.client.data.Node (GWT-Ext is on no registry): a node of a tree with its
   children and a user object. */
package com.gwtext.client.data;

import java.util.ArrayList;
import java.util.List;

public class Node {

	private final List<Node> children = new ArrayList<Node>();

	private Node parent;

	private Object userObject;

	public void appendChild(Node child) {
		if (child.parent != null) {
			child.parent.removeChild(child);
		}
		children.add(child);
		child.parent = this;
	}

	/** Removes the child; nothing happens if it is not a child (or null). */
	public void removeChild(Node child) {
		if (child != null && children.remove(child)) {
			child.parent = null;
		}
	}

	public Node[] getChildNodes() {
		return children.toArray(new Node[children.size()]);
	}

	public Node getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	public Node getParentNode() {
		return parent;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

}
