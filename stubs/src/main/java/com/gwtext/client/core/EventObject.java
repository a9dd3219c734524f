/* Stand-in for GWT-Ext's com.gwtext.client.core.EventObject (GWT-Ext is on no registry): a browser event. */
package com.gwtext.client.core;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.client.Window;

public class EventObject {

	private final NativeEvent event;

	public EventObject(NativeEvent event) {
		this.event = event;
	}

	/** The page position of the event: {x, y}. */
	public int[] getXY() {
		return new int[] { event.getClientX() + Window.getScrollLeft(), event.getClientY() + Window.getScrollTop() };
	}

	public void stopEvent() {
		event.preventDefault();
		event.stopPropagation();
	}

}
