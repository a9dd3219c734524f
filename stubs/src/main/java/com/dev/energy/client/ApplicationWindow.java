/* Stand-in for the maker's client framework class com.dev.energy.client.ApplicationWindow (not available): the
   host window, the module's entry point. It offers the put-away and pick rule pages and draws the chosen one
   into its content panel by the page's draw(content), as the framework would; context.getPageConfig gives a
   page's configuration by id. */
package com.dev.energy.client;

import com.dev.energy.client.config.page.PageConfig;
import com.dev.energy.client.rpc.CatchPageConfigAsync;
import com.dev.energy.client.template.BaseCustomMaintainTemplate;
import com.dev.swms.client.ui.page.BrowsPickItemRulePage;
import com.dev.swms.client.ui.page.BrowsPutRackRulePage;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

public class ApplicationWindow implements EntryPoint {

	public static ApplicationWindow context;

	private final Label title = new Label();

	private final VerticalPanel content = new VerticalPanel();

	private BaseCustomMaintainTemplate page;

	public void onModuleLoad() {
		context = this;
		HorizontalPanel menu = new HorizontalPanel();
		menu.setSpacing(4);
		menu.add(new Button("上架策略管理", (ClickHandler) event -> open(new BrowsPutRackRulePage(), "browsPutRackRulePage")));
		menu.add(new Button("拣货策略管理", (ClickHandler) event -> open(new BrowsPickItemRulePage(), "browsPickItemRulePage")));
		title.getElement().getStyle().setProperty("font", "bold 14px tahoma,arial,sans-serif");
		title.getElement().getStyle().setProperty("padding", "4px");
		RootPanel root = RootPanel.get("main");
		root.add(menu);
		root.add(title);
		root.add(content);
		open(new BrowsPutRackRulePage(), "browsPutRackRulePage");
	}

	private void open(BaseCustomMaintainTemplate newPage, String pageId) {
		if (page != null) {
			page.release();
		}
		content.clear();
		page = newPage;
		page.setPageConfig(new PageConfig(pageId));
		page.draw(content);
		title.setText(page.getPageConfig().getTitle());
		Window.setTitle(page.getPageConfig().getTitle());
	}

	public void getPageConfig(String pageId, CatchPageConfigAsync callback) {
		callback.afterInvotion(new PageConfig(pageId));
	}

}
