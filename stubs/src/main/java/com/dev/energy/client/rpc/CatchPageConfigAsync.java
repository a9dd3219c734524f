/* Stand-in for the maker's client framework class com.dev.energy.client.rpc.CatchPageConfigAsync (not
   available): receives the configuration of a page asked for by id. */
package com.dev.energy.client.rpc;

import com.dev.energy.client.config.page.PageConfig;

public abstract class CatchPageConfigAsync {

	public abstract void afterInvotion(PageConfig pageConfig);

}
