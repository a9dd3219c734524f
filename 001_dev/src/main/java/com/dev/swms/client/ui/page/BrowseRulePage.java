/*
 * Base for rule pages, which display rules for an entity picked in their tree.
 */
package com.dev.swms.client.ui.page;

import com.dev.energy.client.template.BaseCustomMaintainTemplate;
import com.google.gwt.user.client.rpc.IsSerializable;

public abstract class BrowseRulePage extends BaseCustomMaintainTemplate implements IsSerializable {
	 public abstract void displayRule(CustomEntity nodeObj);
}
