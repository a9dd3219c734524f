/* Stand-in for the maker's client framework class com.dev.energy.client.template.BaseCustomMaintainTemplate
   (not available): the base of a page the host (ApplicationWindow) draws into its content panel, with the
   page's configuration and params. */
package com.dev.energy.client.template;

import java.util.Map;

import com.dev.energy.client.config.page.PageConfig;
import com.google.gwt.user.client.ui.VerticalPanel;

@SuppressWarnings("rawtypes")
public abstract class BaseCustomMaintainTemplate {

	// transient: a page is no RPC payload
	protected transient PageConfig pageConfig;

	protected transient Map params;

	public abstract void draw(VerticalPanel content);

	/** Called by the host when the page leaves the window. */
	public abstract void release();

	public PageConfig getPageConfig() {
		return pageConfig;
	}

	public void setPageConfig(PageConfig pageConfig) {
		this.pageConfig = pageConfig;
	}

}
