/* Stand-in for the maker's client framework interface com.dev.energy.client.ui.page.IPopupPage (not
   available): a page shown in a pop-up window. */
package com.dev.energy.client.ui.page;

public interface IPopupPage {

	void show();

	void initData();

}
