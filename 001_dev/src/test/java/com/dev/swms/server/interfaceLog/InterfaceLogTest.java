package com.dev.swms.server.interfaceLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.interfaceLog.InterfaceLog;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;
import com.dev.swms.server.model.shipping.BOL;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.interfaceLog.InterfaceLogManager;

/** The warehouse side of the interface with the transport system (its server: stub.tms.TmsServer). */
public class InterfaceLogTest extends InterfaceLogTestCase {

	private InterfaceLogManager manager;

	protected void setUp() throws Exception {
		super.setUp();
		manager = bean("interfaceLogManager");
	}

	/** The log received with that type and LOG_ID. */
	private InterfaceLog received(String type, long logId) {
		// The second value given to envelope is stored as the log's request, which is why the
		// lookup uses the warehouse code.
		List<InterfaceLog> logs = find("from InterfaceLog l where l.type = :p0 and l.logID = :p1 and l.request = :p2",
				type, logId, warehouse.getCode());
		// Exactly one log may match.
		assertEquals(1, logs.size());
		return logs.get(0);
	}

	private InterfaceLog reload(InterfaceLog log) {
		return load(InterfaceLog.class, log.getId());
	}

	private static void assertResult(String flag, String message, String answer) {
		// An empty message is contained in any answer, so only the flag is checked then.
		assertTrue(answer, answer.contains("<FLAG>" + flag + "</FLAG>") && answer.contains(message));
	}

	/** The transport order (orderXml) received from the transport system with that type and LOG_ID, then answered. */
	private InterfaceLog order(String type, long logId, String orderType) throws Exception {
		manager.receive(envelope("STMS", warehouse.getCode(), "SWMS", warehouse.getCode(), type, logId,
				orderXml(code + type, orderType)));
		InterfaceLog log = received(type, logId);
		// The ASN or pick ticket is made here, when the order is answered, not on receipt.
		manager.availableOrderResponse(log);
		return log;
	}

	/**
	 * A request of the transport system is logged RECEIVE; an answer to one of the warehouse's logs (FROM SWMS)
	 * completes that log. Empty, malformed, DOCTYPE-bearing or incomplete messages and unknown logs are refused.
	 */
	public void testReceive() {
		// The fourth value given to envelope, WH, is stored as the log's response.
		assertResult("1", "SUCCESS", manager.receive(envelope("STMS", warehouse.getCode(), "SWMS", "WH", "INVENTORY", 7,
				"<XML>query</XML>")));
		InterfaceLog request = received("INVENTORY", 7);
		assertEquals("RECEIVE", request.getStatus());
		assertEquals("STMS", request.getFromSYS());
		assertEquals("WH", request.getResponse());
		assertEquals("F", request.getFunction());
		assertEquals("<XML>query</XML>", request.getRequestContent());
		assertNotNull(request.getRequestTime());

		// A log of the warehouse's own make. Its id is used as the LOG_ID of the answer below, and
		// that is how the answer is matched to it.
		InterfaceLog own = inTransaction(s -> {
			InterfaceLog log = new InterfaceLog();
			log.setFromSYS("SWMS");
			log.setStatus("SEND");
			commonDao.store(log);
			return log;
		});
		assertResult("1", "SUCCESS", manager.receive(envelope("SWMS", "TMS", "STMS", "WH", "RECEIVE_REPORT", own.getId(),
				"<XML>done</XML>")));
		own = reload(own);
		assertEquals("RECEIVE", own.getStatus());
		assertEquals("<XML>done</XML>", own.getResponseContent());
		assertNotNull(own.getResponseTime());

		assertResult("0", "request content is null", manager.receive(" "));
		// A truncated message is refused with any message.
		assertResult("0", "", manager.receive("<XML><MESSAGEHEAD>"));
		// A message carrying a DOCTYPE is refused outright.
		assertResult("0", "DOCTYPE", manager.receive("<!DOCTYPE XML [<!ENTITY x SYSTEM \"file:///etc/hostname\">]><XML>&x;</XML>"));
		// An empty sender is refused, and nothing is logged for LOG_ID 8 (checked below).
		assertResult("0", "sender is null", manager.receive(envelope("STMS", "", "SWMS", "WH", "INVENTORY", 8, "<XML/>")));
		// An answer whose LOG_ID matches none of the warehouse's logs.
		assertResult("0", "find InterfaceLog by logID", manager.receive(envelope("SWMS", "TMS", "STMS", "WH", "X", 987654321, "<XML/>")));
		assertEquals(0, find("from InterfaceLog l where l.logID = 8 and l.response = 'WH'").size());
	}

	/**
	 * A log sent as REQUEST that the transport system accepts is SEND; one it refuses is ERROR with its reason;
	 * when its server cannot be reached, send answers false and the log is ERROR.
	 */
	public void testSend() {
		final String[] receivers = { "TMS", "", "TMS" };
		List<InterfaceLog> logs = inTransaction(s -> {
			List<InterfaceLog> made = new ArrayList<InterfaceLog>();
			for (String receiver : receivers) {
				InterfaceLog log = new InterfaceLog();
				log.setFromSYS("SWMS");
				log.setRequest(warehouse.getCode());
				log.setToSYS("STMS");
				log.setResponse(receiver);
				log.setType("RECEIVE_REPORT");
				log.setRequestContent("<XML>report</XML>");
				log.setStatus("READY");
				commonDao.store(log);
				// The id exists only after the store, so logID is set afterwards to equal it.
				log.setLogID(log.getId());
				made.add(log);
			}
			return made;
		});
		assertTrue(manager.send(logs.get(0), "REQUEST"));
		InterfaceLog sent = reload(logs.get(0));
		assertEquals("SEND", sent.getStatus());
		assertNotNull(sent.getDealTime());
		assertTrue(lastMessage().contains("<CONTENTTYPE>RECEIVE_REPORT</CONTENTTYPE>"));
		assertTrue(lastMessage().contains("<LOG_ID>" + sent.getId() + "</LOG_ID>"));
		// The content goes into CDATA, preceded by a CRLF.
		assertTrue(lastMessage().contains("<![CDATA[\r\n<XML>report</XML>]]>"));

		// send still answers true when the transport system refuses. Here the receiver is empty
		// and the refusal reason is kept as the error log.
		assertTrue(manager.send(logs.get(1), "REQUEST"));
		assertEquals("ERROR", reload(logs.get(1)).getStatus());
		assertEquals("RECIEVER is null", reload(logs.get(1)).getErrorLog());

		tms.stop();
		assertFalse(manager.send(logs.get(2), "REQUEST"));
		assertEquals("ERROR", reload(logs.get(2)).getStatus());
		// Only the first two sends reached the server; the refused one counts too.
		assertEquals(2, tms.getMessages().size());
	}

	/** A stock query of the transport system is answered with the stock of each product asked for; none asked: ERROR. */
	public void testInventoryResponse() throws Exception {
		stock(a, 7);
		// The query leaves LOT empty, and the answer fills in the lot of the stock.
		String query = "<XML><CONTENTLIST><CONTENT><INVENTORIES><INVENTORY><CUSTOMER>" + code + "</CUSTOMER><PRODUCT>" + code
				+ "</PRODUCT><LOT></LOT></INVENTORY></INVENTORIES></CONTENT></CONTENTLIST></XML>";
		manager.receive(envelope("STMS", warehouse.getCode(), "SWMS", warehouse.getCode(), "INVENTORY", 1, query));
		manager.inventoryResponse(received("INVENTORY", 1));

		InterfaceLog log = received("INVENTORY", 1);
		assertEquals("FINISH", log.getStatus());
		String answer = "<INVENTORY><CUSTOMER>" + code + "</CUSTOMER><PRODUCT>" + code + "</PRODUCT><LOT>" + itemKey.getLot()
				+ "</LOT><QUANTITY>7.0</QUANTITY></INVENTORY>";
		assertTrue(log.getResponseContent(), log.getResponseContent().contains(answer));
		assertTrue(lastMessage().contains(answer));

		manager.receive(envelope("STMS", warehouse.getCode(), "SWMS", warehouse.getCode(), "INVENTORY", 2,
				"<XML><CONTENTLIST><CONTENT><INVENTORIES/></CONTENT></CONTENTLIST></XML>"));
		manager.inventoryResponse(received("INVENTORY", 2));
		assertEquals("ERROR", received("INVENTORY", 2).getStatus());
		assertEquals("no product need to query inventory!", received("INVENTORY", 2).getErrorLog());
	}

	/**
	 * A transport order of type ASN becomes an active ASN of the sending warehouse, one of type SHIPPING_ORDER an
	 * active pick ticket of the receiving warehouse at its ship dock; each is answered AVAILABLE. If the answer cannot
	 * be sent, nothing is made.
	 */
	public void testAvailableOrderResponse() throws Exception {
		orderParties();
		// The order's code is code + type, so this ASN is coded code + "ASN". The answer echoes
		// LOG_ID 21.
		InterfaceLog log = order("ASN", 21, "PO");
		assertEquals("FINISH", reload(log).getStatus());
		assertTrue(lastMessage().contains("<OMS_CODE>" + code + "ASN</OMS_CODE>"));
		assertTrue(lastMessage().contains("<LOG_ID>21</LOG_ID>"));
		inTransaction(s -> {
			ASN asn = (ASN) commonDao.findByQueryUniqueResult("from ASN a where a.code = :c", new String[] { "c" },
					new Object[] { code + "ASN" });
			assertEquals("ACTIVE", asn.getStatus());
			assertEquals(warehouse.getId(), asn.getWarehouse().getId());
			assertEquals(owner.getId(), asn.getCompany().getId());
			assertEquals("PO", asn.getBillType().getCode());
			assertEquals("R1", asn.getRelatedBill2());
			assertEquals(warehouse.getCode(), asn.getRelatedBill3());
			assertEquals("factory", asn.getFromName());
			assertNotNull(asn.getEstimateDate());
			ASNDetail detail = asn.getAsnDetails().iterator().next();
			assertEquals(6.0, detail.getExpectedQuantity());
			assertEquals("L1", detail.getLotInfo().getPropC1());
			assertEquals(each.getId(), detail.getPackageUnit().getId());
			return null;
		});

		order("SHIPPING_ORDER", 22, "SO");
		inTransaction(s -> {
			PickTicket ticket = (PickTicket) commonDao.findByQueryUniqueResult("from PickTicket t where t.code = :c",
					new String[] { "c" }, new Object[] { code + "SHIPPING_ORDER" });
			assertEquals("ACTIVE", ticket.getStatus());
			assertEquals(dock.getId(), ticket.getDock().getId());
			assertEquals(code + "C", ticket.getCustomer().getCode());
			assertEquals("shop", ticket.getShipToName());
			PickTicketDetail detail = ticket.getPickTicketDetails().iterator().next();
			assertEquals(6.0, detail.getOrderQuantity());
			assertEquals("L1", detail.getNewLotInfo().getPropC1());
			return null;
		});

		tms.stop();
		try {
			// This order carries the same code, code + "ASN". If it had made an ASN, two ASNs with
			// that code would exist.
			order("ASN", 23, "PO");
			fail("expected orders.avaliable.response.error!");
		} catch (BusinessException e) {
			assertEquals("orders.avaliable.response.error!", e.getKey());
		}
		assertEquals(1, find("from ASN a where a.code = :p0", code + "ASN").size());
		// The failed order's log stays RECEIVE.
		assertEquals("RECEIVE", received("ASN", 23).getStatus());
	}

	/**
	 * Receipts, picks and shipments of documents that came from the transport system are queued
	 * READY as reports; the poller fetches them and sends them. Documents of the warehouse's own make are not reported.
	 */
	public void testReports() throws Exception {
		orderParties();
		order("ASN", 31, "PO");
		// Each of these two orders is answered, which puts 2 messages on the server before any
		// report.
		order("SHIPPING_ORDER", 32, "SO");
		final ASN asn = (ASN) find("from ASN a where a.code = :p0", code + "ASN").get(0);
		final PickTicket ticket = (PickTicket) find("from PickTicket t where t.code = :p0", code + "SHIPPING_ORDER").get(0);
		BOL bol = inTransaction(s -> {
			BOL made = EntityFactory.getEntity(BOL.class);
			made.setCode(code + "BOL");
			made.setPickTicket(commonDao.load(PickTicket.class, ticket.getId()));
			made.setStatus("SHIP_ALL");
			commonDao.store(made);
			return made;
		});
		manager.asnReceiveResponse(asn);
		manager.pickResponse(ticket);
		manager.bolShipResponse(bol);
		// A blank ASN and an open ticket of the warehouse's own make queue no report, so only 3
		// logs are READY.
		manager.asnReceiveResponse(EntityFactory.getEntity(ASN.class));
		manager.pickResponse(load(PickTicket.class, openTicket()));

		List<InterfaceLog> ready = manager.getLogsByConditions(
				Arrays.asList("RECEIVE_REPORT", "PICKING_REPORT", "SHIPPING_REPORT"), "READY");
		assertEquals(3, ready.size());
		for (InterfaceLog log : ready) {
			// A report's LOG_ID is its own id.
			assertEquals(log.getId(), log.getLogID());
			assertEquals(warehouse.getCode(), log.getResponse());
			assertTrue(manager.send(log, "REQUEST"));
			assertEquals("SEND", reload(log).getStatus());
		}
		// The 2 order answers plus the 3 reports.
		assertEquals(5, tms.getMessages().size());
		assertTrue(message("RECEIVE_REPORT").contains("<CODE>" + code + "ASN</CODE>"));
		assertTrue(message("PICKING_REPORT").contains("<LOT>L1</LOT>"));
		assertTrue(message("SHIPPING_REPORT").contains("<CODE>" + code + "SHIPPING_ORDER</CODE>"));
	}

	private String message(String type) {
		for (String message : tms.getMessages()) {
			if (message.contains("<CONTENTTYPE>" + type + "</CONTENTTYPE>")) {
				return message;
			}
		}
		// Returning an empty string when no message has that type makes the caller's contains
		// check fail.
		return "";
	}

	/** The logs of the given types and status, at most 20 at a time. */
	public void testGetLogsByConditions() {
		tx(() -> {
			// One more log than a single fetch returns.
			for (int i = 0; i < 21; i++) {
				InterfaceLog log = new InterfaceLog();
				log.setType(code);
				log.setStatus("RECEIVE");
				log.setRequestTime(new Date());
				commonDao.store(log);
			}
		});
		// OTHER matches none of the logs, so the 20 shows the cap, not the number of matching
		// logs.
		assertEquals(20, manager.getLogsByConditions(Arrays.asList(code, "OTHER"), "RECEIVE").size());
		assertEquals(0, manager.getLogsByConditions(Arrays.asList(code), "READY").size());
	}
}
