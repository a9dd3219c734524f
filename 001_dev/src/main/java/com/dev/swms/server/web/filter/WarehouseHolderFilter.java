/*
 * Servlet filter that, when a request has an existing session, copies the user, reference model,
 * language and warehouse stored there into the thread holders. It then runs the rest of the chain,
 * and afterwards clears both holders and drains the pending localized messages.
 */
package com.dev.swms.server.web.filter;

import com.dev.energy.server.model.security.User;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.web.servlet.SWMSLoginServlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 每个请求开始时按登录写入会话的属性设置 UserHolder 与 WarehouseHolder, 请求结束时清除
 */
public class WarehouseHolderFilter implements Filter {

	public void init(FilterConfig config) throws ServletException {
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		// getSession(false) does not create a session, so a request without one runs the chain
		// with no holder set here.
		HttpSession session = ((HttpServletRequest) req).getSession(false);
		if (session != null) {
			UserHolder.setUser((User) session.getAttribute("userInSession"));
			UserHolder.setReferenceModel((String) session.getAttribute("MODELTYPE"));
			UserHolder.setLanguage((String) session.getAttribute("LOCALE"));
			WarehouseHolder.setWarehouse((Warehouse) session.getAttribute(SWMSLoginServlet.SESSION_WAREHOUSE));
		}
		try {
			chain.doFilter(req, res);
		} finally {
			UserHolder.clear();
			WarehouseHolder.clear();
			LocalizedMessage.drainMessages();
		}
	}

	public void destroy() {
	}
}
