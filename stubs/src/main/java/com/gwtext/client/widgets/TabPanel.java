/* Stand-in for GWT-Ext's com.gwtext.client.widgets.TabPanel (GWT-Ext is on no registry): a strip of tabs,
   one per child (its title), over the active child. Tabs are always on top and always rendered. */
package com.gwtext.client.widgets;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.gwtext.client.core.Position;
import com.gwtext.client.widgets.layout.LayoutData;

public class TabPanel extends Panel {

	private final FlowPanel strip = new FlowPanel();

	private final List<Component> tabs = new ArrayList<Component>();

	private int activeTab;

	public TabPanel() {
		strip.setStyleName("gx-tabstrip");
		frame.insert(strip, 1);
		body.addStyleName("gx-fit");
	}

	public void add(Component component, LayoutData layoutData) {
		String title = "";
		if (component instanceof Panel) {
			Panel panel = (Panel) component;
			panel.header.setVisible(false);
			title = panel.getTitle() == null ? "" : panel.getTitle();
		}
		super.add(component, layoutData);
		tabs.add(component);
		final int index = tabs.size() - 1;
		Label tab = new Label(title);
		tab.setStyleName("gx-tab");
		tab.addClickHandler(event -> setActiveTab(index));
		strip.add(tab);
		setActiveTab(activeTab);
	}

	public void clear() {
		tabs.clear();
		body.clear();
		strip.clear();
		activeTab = 0;
	}

	public void setActiveTab(int index) {
		activeTab = index;
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setVisible(i == index);
			strip.getWidget(i).setStyleName("gx-tab-active", i == index);
		}
	}

	public void setDeferredRender(boolean deferredRender) {
	}

	/**
	 * Ignored in this stub, so no scroll buttons appear; in GWT-Ext, true adds buttons that scroll
	 * to tabs overflowing the panel's width.
	 */
	public void setEnableTabScroll(boolean enableTabScroll) {
	}

	public void setTabPosition(Position position) {
	}

}
