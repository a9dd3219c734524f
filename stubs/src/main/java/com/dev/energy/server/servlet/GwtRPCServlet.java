/* Stand-in for the maker's framework GWT RPC servlet (not available): the server half of the client's
   DefineRPCAdapter, a GWT RemoteServiceServlet answering RPCService.call through RPCServlet.dispatch (the same
   contract as the plain /rpc servlet). A failure goes back as an Exception carrying the localized text. */
package com.dev.energy.server.servlet;

import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.dev.energy.client.rpc.RPCService;
import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.exception.EnergyServerRuntimeException;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

public class GwtRPCServlet extends RemoteServiceServlet implements RPCService {

	private static final long serialVersionUID = 1L;

	private ApplicationContext ac;

	public void init(ServletConfig sc) throws ServletException {
		super.init(sc);
		ac = WebApplicationContextUtils.getRequiredWebApplicationContext(sc.getServletContext());
	}

	@SuppressWarnings("rawtypes")
	public Map call(String beanName, String methodName, Map params) throws Exception {
		try {
			return RPCServlet.dispatch(ac, beanName, methodName, params);
		} catch (EnergyServerRuntimeException e) {
			if (!(e.getCause() instanceof BusinessException)) {
				log(beanName + "." + methodName, e.getCause());
			}
			throw new Exception(e.getMessage());
		}
	}

}
