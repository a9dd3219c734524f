/* Stand-in for GWT-Ext's com.gwtext.client.dd.DragData (GWT-Ext is on no registry): the stand-in tree has no
   drag and drop, so this type only completes the listener's signature. */
package com.gwtext.client.dd;

public class DragData {
}
