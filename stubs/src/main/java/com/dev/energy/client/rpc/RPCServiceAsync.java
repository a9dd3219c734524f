/* Stand-in for the maker's client framework (not available): the asynchronous twin of RPCService. */
package com.dev.energy.client.rpc;

import java.util.Map;

import com.google.gwt.user.client.rpc.AsyncCallback;

@SuppressWarnings("rawtypes")
public interface RPCServiceAsync {

	void call(String beanName, String methodName, Map params, AsyncCallback<Map> callback);

}
