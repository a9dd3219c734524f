/* Stand-in for the maker's client framework class com.dev.energy.client.rpc.DefineRPCAdapter (not available):
   calls a server bean's method taking one Map through RPCService and hands the answered Map to
   successProcessor. A failure is shown to the user, as are the notices the server queued (under "messages")
   when showMsg is on. */
package com.dev.energy.client.rpc;

import java.util.List;
import java.util.Map;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

@SuppressWarnings("rawtypes")
public abstract class DefineRPCAdapter {

	private static RPCServiceAsync service;

	public abstract void successProcessor(Map map);

	public void ajaxRpcCallBackExec(String beanName, String methodName, Map params) {
		rpcCallBackExec(beanName, methodName, params, true);
	}

	public void rpcCallBackExec(String beanName, String methodName, Map params, final boolean showMsg) {
		if (service == null) {
			service = GWT.create(RPCService.class);
		}
		service.call(beanName, methodName, params, new AsyncCallback<Map>() {
			public void onSuccess(Map result) {
				List messages = (List) result.get("messages");
				if (showMsg && messages != null && !messages.isEmpty()) {
					StringBuilder text = new StringBuilder();
					for (Object message : messages) {
						text.append(message).append('\n');
					}
					Window.alert(text.toString());
				}
				successProcessor(result);
			}

			public void onFailure(Throwable caught) {
				Window.alert(caught.getMessage());
			}
		});
	}

}
