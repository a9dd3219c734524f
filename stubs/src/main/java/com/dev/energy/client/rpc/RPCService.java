/* Stand-in for the maker's client framework's GWT RPC service (not available): one call carries a bean name,
   a method name and a Map of params to the server (com.dev.energy.server.servlet.GwtRPCServlet), which calls
   that bean's method taking one Map and answers the Map it returns. A failure comes back as an Exception
   carrying the localized text. */
package com.dev.energy.client.rpc;

import java.util.Map;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("rpc")
@SuppressWarnings("rawtypes")
public interface RPCService extends RemoteService {

	Map call(String beanName, String methodName, Map params) throws Exception;

}
