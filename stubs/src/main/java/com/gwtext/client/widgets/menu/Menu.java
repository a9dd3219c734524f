/* Stand-in for GWT-Ext's com.gwtext.client.widgets.menu.Menu (GWT-Ext is on no registry): a pop-up list of
   items shown at a position; a click outside closes it. */
package com.gwtext.client.widgets.menu;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;

public class Menu {

	private final PopupPanel popup = new PopupPanel(true);

	private final FlowPanel list = new FlowPanel();

	private final List<BaseItem> items = new ArrayList<BaseItem>();

	public Menu() {
		popup.setStyleName("gx-menu");
		popup.setWidget(list);
	}

	public void addItem(Item item) {
		items.add(item);
		item.menu = this;
		list.add(item.widget);
	}

	public BaseItem[] getItems() {
		return items.toArray(new BaseItem[items.size()]);
	}

	/** Shows the menu at the page position {x, y}. */
	public void showAt(int[] xy) {
		popup.setPopupPosition(xy[0], xy[1]);
		popup.show();
	}

	void hide() {
		popup.hide();
	}

}
