/*
 * Tests the servlets by posting mock requests through the inherited post and send helpers and
 * reading their response bodies, status codes and sessions. Log-in is the entry point for the
 * other tests: logInAs keeps the session it creates, and rpc attaches that session to each RPC
 * request, so the RPC servlet sees the logged-in user and warehouse. Each test builds its own
 * warehouses, groups and users under distinct codes, and the assertions check exact bodies.
 */
package com.dev.swms.server.web;

import javax.servlet.http.HttpSession;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.dev.energy.server.exception.EnergyServerRuntimeException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.model.security.User;
import com.dev.energy.server.servlet.RPCServlet;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.web.filter.WarehouseHolder;
import com.dev.swms.server.web.servlet.MainFrameServlet;
import com.dev.swms.server.web.servlet.SWMSLoginServlet;
import com.dev.swms.server.web.servlet.WarehouseServlet;

/** Log-in, warehouse list, main frame and the RPC servlet, through the holder filter as web.xml joins them. */
public class WebServletTest extends WebTestCase {

	/** Logs the user in (password = login name) and answers the session. */
	private HttpSession logInAs(String loginName) throws Exception {
		MockHttpServletRequest req = post("login_name", loginName, "password", loginName, "locale", "zh_CN");
		assertEquals("success", send(new SWMSLoginServlet(), req).getContentAsString());
		// getSession(false) returns the session the login servlet created without opening a new
		// one; later calls reuse it.
		return req.getSession(false);
	}

	private MockHttpServletResponse rpc(HttpSession session, String... fields) throws Exception {
		MockHttpServletRequest req = post(fields);
		// Attaching the log-in session is what gives the servlet the user and warehouse that
		// testRpcWarehouseId reads back.
		req.setSession(session);
		return send(new RPCServlet(), req);
	}

	public void testLogIn() throws Exception {
		Warehouse warehouse = warehouse("WEB-L1", false);
		User user = user("web-l1", group("WEB-L1", warehouse));

		HttpSession session = logInAs("web-l1");
		// The session keeps the User under "userInSession", the warehouse id under
		// SESSION_WAREHOUSE_ID and, as the loop below reads, the Warehouse itself under
		// SESSION_WAREHOUSE.
		assertEquals(user.getId(), ((User) session.getAttribute("userInSession")).getId());
		assertEquals(warehouse.getId(), session.getAttribute(SWMSLoginServlet.SESSION_WAREHOUSE_ID));
		assertEquals("origen", session.getAttribute("MODELTYPE"));
		assertEquals("zh_CN", session.getAttribute("LOCALE"));
		assertEquals("e2wms", session.getAttribute("module"));
		assertNotNull(session.getAttribute("securityFilterInSession"));

		// A user of two warehouses works in the one chosen on the form
		user("web-l1b", group("WEB-L1B", warehouse, warehouse("WEB-L1B", false)));
		// Each pass posts a fresh log-in with the "warehouse" field and no locale, then checks
		// that the session's warehouse code equals the field, for both warehouses of the group.
		for (String code : new String[] { "WEB-L1", "WEB-L1B" }) {
			MockHttpServletRequest req = post("login_name", "web-l1b", "password", "web-l1b", "warehouse", code);
			assertEquals("success", send(new SWMSLoginServlet(), req).getContentAsString());
			assertEquals(code, ((Warehouse) req.getSession(false).getAttribute(SWMSLoginServlet.SESSION_WAREHOUSE)).getCode());
		}
	}

	// A wrong password answers the localized message and opens no session; a user without warehouse is refused
	public void testLogInRefused() throws Exception {
		user("web-l2", group("WEB-L2", warehouse("WEB-L2", false)));
		MockHttpServletRequest req = post("login_name", "web-l2", "password", "wrong", "locale", "zh_CN");
		assertEquals("Wrong login name or password.", send(new SWMSLoginServlet(), req).getContentAsString());
		// A null here shows that the refused log-in opened no session.
		assertNull(req.getSession(false));

		user("web-l3", group("WEB-L3"));
		// With no warehouse granted, the servlet throws instead of answering a message, so the
		// test expects the exception.
		try {
			send(new SWMSLoginServlet(), post("login_name", "web-l3", "password", "web-l3"));
			fail();
		} catch (EnergyServerRuntimeException e) {
			assertEquals("No warehouse avaliable for user [web-l3].", e.getMessage());
		}
	}

	// The granted enabled warehouses of a user, every enabled one for an admin, nothing for an unknown name
	public void testWarehouseList() throws Exception {
		Warehouse granted = warehouse("WEB-W1", false);
		Warehouse disabled = warehouse("WEB-W2", true);
		warehouse("WEB-W3", false);
		user("web-w1", group("WEB-W1", granted, disabled));
		user("web-w2", group("ADMIN"));

		// The body is "code,name" for each warehouse; WEB-W2 is granted but disabled, so only
		// WEB-W1 appears.
		assertEquals("WEB-W1,WEB-W1 name", send(new WarehouseServlet(), post("login_name", "web-w1")).getContentAsString());
		// The admin sees warehouses made by other tests as well, so only containment is checked,
		// not the whole body.
		String all = send(new WarehouseServlet(), post("login_name", "web-w2")).getContentAsString();
		assertTrue(all, all.contains("WEB-W1,WEB-W1 name") && all.contains("WEB-W3,WEB-W3 name"));
		assertFalse(all, all.contains(disabled.getCode()));
		// An unknown login name answers an empty body, not an error.
		assertEquals("", send(new WarehouseServlet(), post("login_name", "web-nobody")).getContentAsString());
	}

	public void testMainFrame() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/main");
		// user(...) returns the User; its login name feeds logInAs, and the resulting session is
		// set on a GET request.
		req.setSession(logInAs(user("web-m1", group("WEB-M1", warehouse("WEB-M1", false))).getLoginName()));
		MockHttpServletResponse res = send(new MainFrameServlet(), req);
		assertEquals(200, res.getStatus());
		assertTrue(res.getContentType().startsWith("text/html"));
		assertTrue(res.getContentAsString().contains("<div id=\"main\"></div>"));
	}

	// Through the RPC servlet: the filter sets the holders from the session and clears them after
	public void testRpcWarehouseId() throws Exception {
		Warehouse warehouse = warehouse("WEB-R1", false);
		user("web-r1", group("WEB-R1", warehouse));
		MockHttpServletResponse res = rpc(logInAs("web-r1"), "bean", "warehouseHolderAction", "method", "getWarehouseId");
		// The body is a "key=value" line ending in a newline, carrying the warehouse id from the
		// session.
		assertEquals("warehouseId=" + warehouse.getId() + "\n", res.getContentAsString());
		// Once send returns, both holders are empty on this thread, so nothing carries over to the
		// next request.
		assertNull(WarehouseHolder.getWarehouse());
		assertNull(UserHolder.getUser());
	}

	// Through the RPC servlet: a void method answers an empty map
	public void testRpcInvokePermission() throws Exception {
		user("web-r2", group("WEB-R2", warehouse("WEB-R2", false)));
		// Fields other than bean and method, such as "role.id" and "asn.browse", go to the method
		// as plain request fields.
		MockHttpServletResponse res = rpc(logInAs("web-r2"), "bean", "rolePermissionAction", "method", "invokePermission",
				"role.id", "7", "asn.browse", "true");
		assertEquals(200, res.getStatus());
		assertEquals("", res.getContentAsString());
	}

	// RPC failures: a BusinessException answers its localized message (400), anything else its text (500)
	public void testRpcFailures() throws Exception {
		Warehouse warehouse = warehouse("WEB-R3", false);
		user("web-r3", group("WEB-R3", warehouse));
		HttpSession session = logInAs("web-r3");
		// The ticket is stored with status PREALLOCATE and no lines, so auto_Allocate reaches its
		// "no lines" business check.
		PickTicket ticket = inTransaction(s -> {
			PickTicket t = EntityFactory.getEntity(PickTicket.class);
			t.setCode("WEB-R3");
			t.setWarehouse(warehouse);
			t.setStatus("PREALLOCATE");
			commonDao.store(t);
			return t;
		});
		MockHttpServletResponse res = rpc(session, "bean", "pickTicketManager", "method", "auto_Allocate",
				"pickTicketId", String.valueOf(ticket.getId()));
		assertEquals(400, res.getStatus());
		assertEquals("The pick ticket has no lines.", res.getContentAsString());

		// The 500 message names a Map parameter, so a method is looked up by name with a single
		// Map argument.
		res = rpc(session, "bean", "warehouseHolderAction", "method", "noSuchMethod");
		assertEquals(500, res.getStatus());
		assertEquals("No method noSuchMethod(Map) on bean warehouseHolderAction", res.getContentAsString());
	}
}
