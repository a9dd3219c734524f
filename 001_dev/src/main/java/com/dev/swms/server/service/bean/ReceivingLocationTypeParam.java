/*
 * Exposes the constant RECEIVE as the global parameter value on both the client and the server
 * side.
 */
package com.dev.swms.server.service.bean;

import com.dev.energy.server.service.bean.base.BaseParamBean;

public class ReceivingLocationTypeParam extends BaseParamBean {

	public String getClientGlobalParamValue() {
		return "RECEIVE";
	}

	public String getServerGlobalParamValue() {
		return "RECEIVE";
	}

}
