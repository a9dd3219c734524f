package com.dev.swms.server.web;

import java.util.Arrays;

import javax.servlet.http.HttpServlet;

import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.support.GenericWebApplicationContext;

import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.model.security.Group;
import com.dev.energy.server.model.security.User;
import com.dev.energy.server.util.EncoderUtil;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.service.base.WarehouseManager;
import com.dev.swms.server.web.filter.WarehouseHolderFilter;

/**
 * Shared fixture of the web tests: the program's context as the root context of a servlet context (as
 * ContextLoaderListener makes it), requests sent through the holder filter to a servlet, users and warehouses.
 */
abstract class WebTestCase extends WMSTestCase {

	/**
	 * Static, so the servlet context and its root web context are built once and shared by every
	 * later test. The parent is the applicationContext current at that first setUp.
	 */
	private static MockServletContext servletContext;

	protected void setUp() throws Exception {
		super.setUp();
		if (servletContext == null) {
			MockServletContext sc = new MockServletContext();
			GenericWebApplicationContext web = new GenericWebApplicationContext(sc);
			web.setParent(applicationContext);
			web.refresh();
			// The context is already refreshed, so the loader only registers it as the root and
			// current web context. A second registration on the same servlet context would fail.
			new ContextLoader(web).initWebApplicationContext(sc);
			// Set only after the registration succeeds, so a failed setup is retried on the next
			// setUp.
			servletContext = sc;
		}
	}

	/** A POST of the fields (name, value, name, value...). */
	protected MockHttpServletRequest post(String... fields) {
		MockHttpServletRequest req = new MockHttpServletRequest(servletContext, "POST", "/");
		// An odd number of fields fails on the last name, which has no value.
		for (int i = 0; i < fields.length; i += 2) {
			req.addParameter(fields[i], fields[i + 1]);
		}
		return req;
	}

	/** Sends the request through the holder filter to a new servlet, as web.xml does. */
	protected MockHttpServletResponse send(HttpServlet servlet, MockHttpServletRequest req) throws Exception {
		// A new servlet is made and initialised on every send, so no servlet state carries between
		// requests.
		servlet.init(new MockServletConfig(servletContext));
		MockHttpServletResponse res = new MockHttpServletResponse();
		// The filter runs first and the servlet last, with a new filter each time.
		new MockFilterChain(servlet, new WarehouseHolderFilter()).doFilter(req, res);
		return res;
	}

	/** A warehouse made by the warehouse manager. */
	protected Warehouse warehouse(final String code, final boolean disabled) {
		return inTransaction(s -> {
			Warehouse warehouse = EntityFactory.getEntity(Warehouse.class);
			warehouse.setCode(code);
			warehouse.setName(code + " name");
			warehouse.setDisabled(disabled);
			((WarehouseManager) bean("warehouseManager")).storeWarehouse(warehouse);
			return warehouse;
		});
	}

	/** The group of that code (made if absent), granted the warehouses by the warehouse manager. */
	protected Group group(final String code, Warehouse... warehouses) {
		Group group = group(code);
		for (Warehouse warehouse : warehouses) {
			((WarehouseManager) bean("warehouseManager")).invokeUsersToWarehouse(Arrays.asList(group.getId()), warehouse.getId());
		}
		return group;
	}

	/** An enabled user of the group whose password is its login name. */
	protected User user(final String loginName, final Group group) {
		return inTransaction(s -> {
			User user = EntityFactory.getEntity(User.class);
			user.setLoginName(loginName);
			user.setName(loginName);
			// Only the digest is stored. Log-in posts the plain login name as the password.
			user.setPassword(EncoderUtil.digest(loginName));
			// The group is loaded in this transaction, so the user refers to a persistent
			// instance.
			user.getGroups().add(commonDao.load(Group.class, group.getId()));
			commonDao.store(user);
			return user;
		});
	}
}
