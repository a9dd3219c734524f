/*
 * Returns, as plain text, the warehouses a login name may choose from. The Spring context captured
 * in init supplies the user and warehouse managers. Admins get every warehouse and other users
 * only those available to their id. Disabled warehouses are dropped, and an unknown login gets an
 * empty body.
 */
package com.dev.swms.server.web.servlet;

import com.dev.energy.server.model.security.User;
import com.dev.energy.server.service.security.UserManager;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.service.base.WarehouseManager;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class WarehouseServlet extends HttpServlet {

	/**
	 * This field is static, so all instances share the context set in init. Requests depend on
	 * init having run first.
	 */
	protected static ApplicationContext ac;

	public void init(ServletConfig sc) throws ServletException {
		super.init(sc);
		ac = WebApplicationContextUtils.getRequiredWebApplicationContext(sc
				.getServletContext());
	}

	/**
	 * GET requests are answered exactly like POST.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		doPost(req, res);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		WarehouseManager warehouseManager = (WarehouseManager) ac
				.getBean("warehouseManager");

		String loginName = req.getParameter("login_name");
		UserManager userManager = (UserManager) ac.getBean("userManager");
		User user = userManager.retrieve(loginName);
		if (user == null) {
			// An empty body, rather than an error status, tells the client the login name is
			// unknown.
			res.getOutputStream().write("".getBytes("UTF-8"));
			return;
		}

		List<Warehouse> warehouses = null;
		if (!userManager.isAdmin(user)) {
			warehouses = warehouseManager
					.getAvailableWarehousesByUserId(user.getId());
		} else {
			warehouses = warehouseManager.loadAll(Warehouse.class);
		}
		// "code,name" entries separated by "|"
		StringBuffer response = new StringBuffer();
		int n = warehouses.size();
		for (int i = 0; i < n; i++) {
			Warehouse warehouse = warehouses.get(i);
			if (warehouse.isDisabled())
				continue;
			// The bar goes before each kept entry except the first, so skipped disabled warehouses
			// leave no stray separator. For example, W1 Main and W2 North give W1,Main|W2,North.
			if (response.length() > 0) {
				response.append("|");
			}
			response.append(warehouse.getCode());
			response.append(",");
			response.append(warehouse.getName());
		}
		String strRes = response.toString();
		res.setContentType("text/html; charset=utf-8");
		res.getOutputStream().write(strRes.getBytes("UTF-8"));
	}

}
