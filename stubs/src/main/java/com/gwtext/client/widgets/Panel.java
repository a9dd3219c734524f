/* Stand-in for GWT-Ext's com.gwtext.client.widgets.Panel (GWT-Ext is on no registry): a box with an optional
   title bar over a body that lays out its children by the panel's layout. Collapsing, auto-show and
   auto-destroy have no effect in the stand-in. */
package com.gwtext.client.widgets;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.gwtext.client.widgets.layout.ContainerLayout;
import com.gwtext.client.widgets.layout.LayoutData;

public class Panel extends Component {

	final FlowPanel frame = new FlowPanel();

	final Label header = new Label();

	protected final FlowPanel body = new FlowPanel();

	private String title;

	public Panel() {
		frame.setStyleName("gx-panel");
		frame.addStyleName("gx-border");
		header.setStyleName("gx-header");
		header.setVisible(false);
		body.setStyleName("gx-body");
		frame.add(header);
		frame.add(body);
		initWidget(frame);
	}

	public Panel(String title) {
		this();
		setTitle(title);
	}

	public void setTitle(String title) {
		this.title = title;
		header.setText(title);
		header.setVisible(title != null && title.length() > 0);
	}

	public String getTitle() {
		return title;
	}

	public void setWidth(int width) {
		setWidth(width + "px");
	}

	public void setHeight(int height) {
		setHeight(height + "px");
	}

	public void setLayout(ContainerLayout layout) {
		body.addStyleName(layout.getStyleName());
	}

	public void setBorder(boolean border) {
		frame.setStyleName("gx-border", border);
	}

	public void setBodyBorder(boolean border) {
		body.setStyleName("gx-border", border);
	}

	public void setPaddings(int padding) {
		body.getElement().getStyle().setPadding(padding, Unit.PX);
	}

	public void setAutoScroll(boolean autoScroll) {
		body.setStyleName("gx-scroll", autoScroll);
	}

	public void setAutoShow(boolean autoShow) {
	}

	public void setAutoDestroy(boolean autoDestroy) {
	}

	public void setCollapsible(boolean collapsible) {
	}

	public void setHideCollapseTool(boolean hide) {
	}

	public void add(Component component) {
		add(component, null);
	}

	public void add(Component component, LayoutData layoutData) {
		if (layoutData != null) {
			layoutData.applyTo(component);
		}
		body.add(component);
	}

}
