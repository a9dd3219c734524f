/* Stand-in for GWT-Ext's com.gwtext.client.widgets.tree.DropNodeCallback (GWT-Ext is on no registry): the
   stand-in tree has no drag and drop, so this type only completes the listener's signature. */
package com.gwtext.client.widgets.tree;

public class DropNodeCallback {
}
