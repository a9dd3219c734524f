/* Stand-in for GWT-Ext's com.gwtext.client.widgets.Component (GWT-Ext is on no registry): the base of the
   stand-in widgets, built on GWT's own widgets; it puts the widgets' style sheet in the page once. */
package com.gwtext.client.widgets;

import com.google.gwt.dom.client.StyleInjector;
import com.google.gwt.user.client.ui.Composite;

public abstract class Component extends Composite {

	private static boolean styled;

	protected Component() {
		if (!styled) {
			styled = true;
			StyleInjector.inject(".gx-panel{display:flex;flex-direction:column;box-sizing:border-box;min-width:0;min-height:0;"
					+ "font:12px tahoma,arial,helvetica,sans-serif;background:#fff}"
					+ ".gx-border{border:1px solid #99bbe8}"
					+ ".gx-header{background:#dfe8f6;color:#15428b;font-weight:bold;padding:4px 6px;border-bottom:1px solid #99bbe8}"
					+ ".gx-body{flex:1 1 auto;min-height:0;overflow:hidden;box-sizing:border-box}"
					+ ".gx-scroll{overflow:auto}"
					+ ".gx-fit{display:flex;flex-direction:column}"
					+ ".gx-fit>*{flex:1 1 auto;width:auto!important;height:auto!important}"
					+ ".gx-borderlayout{display:flex;flex-direction:row}"
					+ ".gx-borderlayout>.gx-west{flex:none}"
					+ ".gx-borderlayout>.gx-center{flex:1 1 auto;width:auto!important}"
					+ ".gx-tabstrip{background:#dfe8f6;border-bottom:1px solid #99bbe8;padding:2px 2px 0}"
					+ ".gx-tab{display:inline-block;padding:3px 10px;margin-right:2px;border:1px solid #99bbe8;"
					+ "border-bottom:none;cursor:pointer;color:#15428b}"
					+ ".gx-tab-active{background:#fff;font-weight:bold}"
					+ ".gx-tree-children{padding-left:16px}"
					+ ".gx-tree-row{white-space:nowrap;padding:1px 0;cursor:pointer}"
					+ ".gx-tree-row img{vertical-align:middle;margin-right:3px}"
					+ ".gx-tree-toggle{display:inline-block;width:14px;color:#555}"
					+ ".gx-tree-text{display:inline}"
					+ ".gx-tree-selected .gx-tree-text{background:#d9e8fb;outline:1px dotted #555}"
					+ ".gx-disabled{color:#999!important;cursor:default}"
					+ ".gx-grid{border-collapse:collapse;width:100%}"
					+ ".gx-grid td{border-bottom:1px solid #ededed;padding:3px 5px}"
					+ ".gx-grid-head td{background:#f0f0f0;font-weight:bold;border-bottom:1px solid #d0d0d0}"
					+ ".gx-grid-striped tr:nth-child(2n+3){background:#fafafa}"
					+ ".gx-grid-selected{background:#dfe8f6!important}"
					+ ".gx-menu{background:#f0f0f0;border:1px solid #718bb7;padding:2px;z-index:20000}"
					+ ".gx-menu-item{padding:3px 20px;cursor:pointer}"
					+ ".gx-menu-item:hover{background:#dfe8f6}");
		}
	}

}
