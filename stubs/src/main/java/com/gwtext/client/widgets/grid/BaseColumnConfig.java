/* Stand-in for GWT-Ext's com.gwtext.client.widgets.grid.BaseColumnConfig (GWT-Ext is on no registry): the base
   of a grid column. */
package com.gwtext.client.widgets.grid;

public abstract class BaseColumnConfig {
}
