/* Stand-in for the maker's framework class com.dev.energy.server.service.bean.base.BaseParamBean
   (not available): a named global parameter, with its value for server-side queries and for the client. */
package com.dev.energy.server.service.bean.base;

public abstract class BaseParamBean {

	public abstract Object getServerGlobalParamValue();

	public abstract Object getClientGlobalParamValue();

}
