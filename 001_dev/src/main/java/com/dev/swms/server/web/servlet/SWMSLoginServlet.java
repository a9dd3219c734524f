/*
 * Handles a login form post by picking a warehouse for the login name, authenticating the user
 * against that warehouse's reference model and locale, and answering with either a localized error
 * text or "success". The warehouse is resolved first because its reference model feeds both
 * authentication and the error message. A session is created only after a successful login, and it
 * then holds the security filter, the user, the warehouse, its id, the reference model, the locale
 * and the module name.
 */
package com.dev.swms.server.web.servlet;

import com.dev.energy.server.exception.AuthenticationException;
import com.dev.energy.server.exception.EnergyServerRuntimeException;
import com.dev.energy.server.model.security.User;
import com.dev.energy.server.service.security.SecurityFilter;
import com.dev.energy.server.service.security.UserManager;
import com.dev.energy.server.servlet.LoginServlet;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.service.base.WarehouseManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SWMSLoginServlet extends LoginServlet {

	/**
	 * Session attribute keys under which doPost stores the chosen warehouse and its id.
	 */
	public static final String SESSION_WAREHOUSE = "SESSION_WAREHOUSE";
	public static final String SESSION_WAREHOUSE_ID = "SESSION_WAREHOUSE_ID";

	protected void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		String loginName = req.getParameter("login_name");
		String password = req.getParameter("password");
		String warehouseCode = req.getParameter("warehouse");

		Warehouse wh = queryWarehouse(loginName, warehouseCode);
		String referenceModel = wh.getReferenceModel();
		String locale = req.getParameter("locale");

		User loginUser = null;
		try {
			loginUser = authenticateUser(loginName, password, referenceModel,
					locale);
		} catch (AuthenticationException e) {
			e.printStackTrace();
			// The message key is the exception's simple class name, so each
			// AuthenticationException subclass can have its own text per reference model and
			// locale. No session is created on this path.
			String hintMsg = LocalizedMessage.getLocalizedMessage(e.getClass()
					.getSimpleName(), referenceModel, locale);
			res.getOutputStream().write(hintMsg.getBytes("UTF-8"));
			return;
		}

		res.getOutputStream().write("success".getBytes());
		SecurityFilter sf = buildSecurityFilter(loginUser, referenceModel,
				locale);
		HttpSession session = req.getSession(true);
		session.setAttribute("securityFilterInSession", sf);
		session.setAttribute("userInSession", loginUser);
		session.setAttribute(SESSION_WAREHOUSE, wh);
		session.setAttribute(SESSION_WAREHOUSE_ID, wh.getId());
		session.setAttribute("MODELTYPE", referenceModel);
		session.setAttribute("LOCALE", locale);
		session.setAttribute("module", "e2wms");
	}

	/**
	 * Begins with the user's default warehouse and throws a runtime exception if there is none. If
	 * an available warehouse's code equals the form value, that warehouse is returned instead; a
	 * null or unmatched code keeps the default.
	 */
	private Warehouse queryWarehouse(String loginName, String warehouseCode) {
		WarehouseManager warehouseManager = (WarehouseManager) ac
				.getBean("warehouseManager");
		Warehouse wh = warehouseManager.getWarehouseByLoginName(loginName);
		if (wh == null) {
			throw new EnergyServerRuntimeException(
					"No warehouse avaliable for user [" + loginName + "].");
		}
		// the warehouse chosen on the login form, if it is one of the user's
		User user = ((UserManager) ac.getBean("userManager")).retrieve(loginName);
		for (Warehouse available : warehouseManager
				.getAvailableWarehousesByUserId(user.getId())) {
			if (available.getCode().equals(warehouseCode)) {
				return available;
			}
		}
		return wh;
	}

}
