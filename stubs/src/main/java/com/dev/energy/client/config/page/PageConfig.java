/* Stand-in for the maker's client framework class com.dev.energy.client.config.page.PageConfig (not
   available): the configuration of a page by id. Its popup page stands for the host's generic edit pages: a
   dialog showing the page id and the params it was given. */
package com.dev.energy.client.config.page;

import java.util.Map;

import com.dev.energy.client.template.BaseCustomMaintainTemplate;
import com.dev.energy.client.ui.page.IPopupPage;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

@SuppressWarnings("rawtypes")
public class PageConfig {

	private final String pageId;

	private String title;

	public PageConfig(String pageId) {
		this.pageId = pageId;
	}

	public String getPageId() {
		return pageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The page as a popup over the page that opens it. */
	public IPopupPage createPage(final Map params, BaseCustomMaintainTemplate openerPage) {
		final DialogBox dialog = new DialogBox(false, true);
		dialog.setText(pageId);
		final Label paramsLabel = new Label();
		VerticalPanel panel = new VerticalPanel();
		panel.setSpacing(8);
		panel.add(new Label("page: " + pageId));
		panel.add(paramsLabel);
		panel.add(new Button("关闭", (ClickHandler) event -> dialog.hide()));
		dialog.setWidget(panel);
		return new IPopupPage() {
			public void show() {
				dialog.center();
			}

			public void initData() {
				paramsLabel.setText("params: " + params);
			}
		};
	}

}
