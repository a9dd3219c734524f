package com.dev.swms.server.interfaceLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.stms.server.model.base.basis.Contract;
import com.dev.stms.server.model.base.basis.ContractRate;
import com.dev.stms.server.model.base.basis.FeeType;
import com.dev.stms.server.model.base.basis.OrderType;
import com.dev.stms.server.model.base.basis.Product;
import com.dev.stms.server.model.base.basis.RouteFee;
import com.dev.stms.server.model.base.organization.Organization;
import com.dev.stms.server.model.fee.Fee;
import com.dev.stms.server.model.interfaceLog.InterfaceLog;
import com.dev.stms.server.model.interfaceLog.InterfaceOrder;
import com.dev.stms.server.model.message.TmsTask;
import com.dev.stms.server.model.order.Order;
import com.dev.stms.server.model.order.OrderDetail;
import com.dev.stms.server.model.shipment.Shipment;
import com.dev.stms.server.service.interfaceLog.InterfaceLogManager;
import com.dev.stms.server.service.message.pojo.DefaultLegMonitorService;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.shipping.PickTicket;

/**
 * The transport system's side of the interface (its DefaultInterfaceLogManager over the stand-in types), with
 * the warehouse's side where the messages go back and forth through the stand-in server stub.tms.TmsServer.
 */
public class StmsInterfaceLogTest extends InterfaceLogTestCase {

	/**
	 * HQL needs the fully qualified name, because both systems have an entity named InterfaceLog
	 * and the unqualified name in these queries returns the warehouse's log, as in
	 * testOrderRoundTrip.
	 */
	private static final String STMS_LOG = "com.dev.stms.server.model.interfaceLog.InterfaceLog";

	private InterfaceLogManager stms;

	private com.dev.swms.server.service.interfaceLog.InterfaceLogManager swms;

	/** what the leg monitor was told, without the times */
	private final List<String> events = new ArrayList<String>();

	/**
	 * Keeps each rendered message up to its first " at ", so a line such as "Order 5 reached
	 * WMS_RECEIVING at <time>" is stored as "Order 5 reached WMS_RECEIVING" and the assertions do
	 * not depend on the clock.
	 */
	private final AppenderSkeleton monitor = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			events.add(event.getRenderedMessage().replaceAll(" at .*", ""));
		}

		public void close() {
		}

		// append reads the rendered message directly, so no layout is ever set on this appender.
		public boolean requiresLayout() {
			return false;
		}
	};

	protected void setUp() throws Exception {
		super.setUp();
		stms = bean("stmsInterfaceLogManager");
		swms = bean("interfaceLogManager");
		// Logger.getLogger returns a shared, process-wide logger. The appender is therefore
		// removed in tearDown, or the monitors of earlier test instances would keep collecting
		// events.
		Logger.getLogger(DefaultLegMonitorService.class).addAppender(monitor);
	}

	protected void tearDown() throws Exception {
		// This runs before super.tearDown, so the appender is gone before the parent fixture stops
		// the server and resets the helper addresses.
		Logger.getLogger(DefaultLegMonitorService.class).removeAppender(monitor);
		super.tearDown();
	}

	/**
	 * Only called inside inTransaction blocks here. A feeUnit of null is used for plain parties,
	 * and "DAY_SHIPMEN" marks the consignors that testShipmentOrderFee expects to be billed daily.
	 */
	private Organization org(String orgCode, String feeUnit) {
		Organization org = EntityFactory.getEntity(Organization.class);
		org.setCode(orgCode);
		org.setFeeUnit(feeUnit);
		commonDao.store(org);
		return org;
	}

	/**
	 * The active time is set to now. The contractor may be null; only testActiveToAsnAndPickTicket
	 * and the fee test give one.
	 */
	private Order order(String orderCode, Organization consignor, Organization contractor) {
		Order order = EntityFactory.getEntity(Order.class);
		order.setCode(orderCode);
		order.setConsignor(consignor);
		order.setContractor(contractor);
		order.setActiveTime(new Date());
		commonDao.store(order);
		return order;
	}

	/** A transport-system log for this warehouse: FROM STMS, the warehouse as SENDER (an ASN names its warehouse so). */
	private InterfaceLog stmsLog(String type, String reciever, String requestContent) {
		return inTransaction(s -> {
			InterfaceLog log = new InterfaceLog();
			log.setFromSYS("STMS");
			log.setRequest(warehouse.getCode());
			log.setToSYS("SWMS");
			log.setResponse(reciever);
			log.setType(type);
			log.setRequestContent(requestContent);
			log.setStatus("READY");
			commonDao.store(log);
			// The id exists only after store, so the log's LOG_ID is set to it afterwards. Answers
			// then name the log by that id, as in the envelope built in testReceive.
			log.setLogID(log.getId());
			return log;
		});
	}

	private InterfaceLog reload(InterfaceLog log) {
		return load(InterfaceLog.class, log.getId());
	}

	@SuppressWarnings("unchecked")
	private <T> T only(String hql, Object... values) {
		// Fails the test unless exactly one row matches, then casts that row to whatever type the
		// caller assigns it to.
		List<Object> found = find(hql, values);
		assertEquals(1, found.size());
		return (T) found.get(0);
	}

	/**
	 * A message of the warehouse is logged RECEIVE with a READY task per content; an answer to one of the
	 * transport system's logs completes it. Empty, incomplete or malformed messages and unknown logs are refused.
	 */
	public void testReceive() {
		// One envelope with two CONTENT elements must produce two RECEIVE logs of type code, and
		// the first keeps the sender's LOG_ID of 41.
		String answer = stms.receive(envelope("SWMS", warehouse.getCode(), "STMS", "TMS", code, 41,
				"<XML><CONTENTLIST><CONTENT><ORDER>A</ORDER></CONTENT><CONTENT><ORDER>B</ORDER></CONTENT></CONTENTLIST></XML>"));
		assertTrue(answer, answer.contains("<FLAG>1</FLAG>"));
		List<InterfaceLog> logs = find("from " + STMS_LOG + " l where l.type = :p0 order by l.id", code);
		assertEquals(2, logs.size());
		assertEquals("RECEIVE", logs.get(0).getStatus());
		assertEquals(warehouse.getCode(), logs.get(0).getRequest());
		assertEquals(Long.valueOf(41), logs.get(0).getLogID());
		assertTrue(logs.get(1).getRequestContent().contains("<ORDER>B</ORDER>"));
		// Each task points at its log through messageId. Only the first log's task is checked, and
		// it must be exactly one READY task.
		TmsTask task = only("from TmsTask t where t.messageId = :p0 and t.type = :p1", logs.get(0).getId(), code);
		assertEquals("READY", task.getStatus());
		assertEquals(code, task.getType());

		InterfaceLog own = stmsLog("ASN", warehouse.getCode(), "<XML/>");
		// FROM STMS, with LOG_ID equal to a transport-side log's id, makes this an answer to that
		// log rather than a new request.
		answer = stms.receive(envelope("STMS", "TMS", "SWMS", warehouse.getCode(), "ASN", own.getId(),
				"<XML><CONTENTLIST><CONTENT><ORDER>OK</ORDER></CONTENT></CONTENTLIST></XML>"));
		assertTrue(answer, answer.contains("<FLAG>1</FLAG>"));
		own = reload(own);
		assertEquals("RECEIVE", own.getStatus());
		assertTrue(own.getResponseContent().contains("<ORDER>OK</ORDER>"));
		assertNotNull(own.getResponseTime());

		assertTrue(stms.receive("").contains("request content is null"));
		assertTrue(stms.receive(envelope("SWMS", "", "STMS", "TMS", code + "X", 42, "<XML><CONTENTLIST><CONTENT>x</CONTENT>"
				+ "</CONTENTLIST></XML>")).contains("sender is null"));
		assertTrue(stms.receive(envelope("SWMS", "W", "STMS", "TMS", code + "X", 43, "not xml")).contains("is not well-formed"));
		assertTrue(stms.receive(envelope("STMS", "TMS", "SWMS", "W", code + "X", 987654321, "<XML><CONTENTLIST><CONTENT>x"
				+ "</CONTENT></CONTENTLIST></XML>")).contains("find InterfaceLog by logID"));
		// None of the refused messages, all of type code + "X", may leave a log behind.
		assertEquals(0, find("from " + STMS_LOG + " l where l.type = :p0", code + "X").size());
	}

	/** A log the other side accepts is SEND (a request) or FINISH (an answer); refused or unreachable: ERROR. */
	public void testSend() {
		InterfaceLog request = stmsLog("ASN", warehouse.getCode(), "<XML/>");
		assertTrue(stms.send(request, "REQUEST"));
		assertEquals("SEND", reload(request).getStatus());
		assertTrue(lastMessage().contains("<LOG_ID>" + request.getId() + "</LOG_ID>"));
		InterfaceLog answer = stmsLog("INVENTORY", warehouse.getCode(), "<XML/>");
		// The content is set on the object passed to send and not stored first, because a RESPONSE
		// sends the responseContent of that object.
		answer.setResponseContent("<XML>stock</XML>");
		assertTrue(stms.send(answer, "RESPONSE"));
		assertEquals("FINISH", reload(answer).getStatus());
		assertTrue(lastMessage().contains("<XML>stock</XML>"));

		InterfaceLog refused = stmsLog("ASN", "", "<XML/>");
		// On this side an empty receiver makes send return false, while the warehouse side returns
		// true for the same case.
		assertFalse(stms.send(refused, "REQUEST"));
		assertEquals("ERROR", reload(refused).getStatus());
		assertEquals("RECIEVER is null", reload(refused).getErrorLog());
		tms.stop();
		// The same log that was SEND before is sent again with the server stopped, so its status
		// moves from SEND to ERROR.
		assertFalse(stms.send(request, "REQUEST"));
		assertEquals("ERROR", reload(request).getStatus());
	}

	/**
	 * A transport order sent to the warehouse becomes its ASN; the
	 * warehouse's AVAILABLE answer completes the order's log and records when the warehouse took the order; its
	 * receipt report is taken and finished. Feedback without time, of an unknown order or not XML is ERROR.
	 */
	public void testOrderRoundTrip() throws Exception {
		orderParties();
		// The order's code is the CODE written into the order XML on the next line, so the
		// warehouse's answer names this order.
		Order order = inTransaction(s -> order(code + "ASN", org(code, null), null));
		InterfaceLog log = stmsLog("ASN", warehouse.getCode(), orderXml(code + "ASN", "PO"));
		assertTrue(stms.send(log, "REQUEST"));

		// lastMessage is the transport log just sent, so the warehouse receives exactly what the
		// transport side wrote.
		assertTrue(swms.receive(lastMessage()).contains("<FLAG>1</FLAG>"));
		com.dev.swms.server.model.interfaceLog.InterfaceLog received = only(
				"from InterfaceLog l where l.type = 'ASN' and l.logID = :p0 and l.response = :p1", log.getId(),
				warehouse.getCode());
		swms.availableOrderResponse(received);
		// Now lastMessage is the warehouse's AVAILABLE answer, which completes the transport log
		// as RECEIVE. Processing follows as a separate step.
		assertTrue(stms.receive(lastMessage()).contains("<FLAG>1</FLAG>"));
		log = reload(log);
		assertEquals("RECEIVE", log.getStatus());
		// This processing step sets FINISH, records the order's response time and produces exactly
		// one monitor event, the WMS_RECEIVING node.
		stms.availableOrderReceived(log);
		assertEquals("FINISH", reload(log).getStatus());
		assertNotNull(load(Order.class, order.getId()).getResponseTime());
		assertEquals(Arrays.asList("Order " + order.getId() + " reached WMS_RECEIVING"), events);

		// The receipt report is queued READY on the warehouse side, sent, and received by the
		// transport side. receiveAndPutawayReport then finishes the transport log it created.
		swms.asnReceiveResponse((ASN) find("from ASN a where a.code = :p0", code + "ASN").get(0));
		assertTrue(swms.send(only("from InterfaceLog l where l.type = 'RECEIVE_REPORT' and l.response = :p0",
				warehouse.getCode()), "REQUEST"));
		assertTrue(stms.receive(lastMessage()).contains("<FLAG>1</FLAG>"));
		InterfaceLog report = only("from " + STMS_LOG + " l where l.type = 'RECEIVE_REPORT' and l.request = :p0",
				warehouse.getCode());
		stms.receiveAndPutawayReport(report);
		assertEquals("FINISH", reload(report).getStatus());

		// This head is shared by the failing reports. The first names the unknown OMS_CODE NONE;
		// the second names the known order but has an empty FINISH_TIME.
		String head = "<XML><CONTENTLIST><CONTENT><ORDER><HEAD><CUSTOMER_CODE>" + code + "</CUSTOMER_CODE><OMS_CODE>";
		InterfaceLog unknown = stmsLog("PICKING_REPORT", "W", head + "NONE</OMS_CODE><FINISH_TIME>2024-05-01 10:00:00"
				+ "</FINISH_TIME></HEAD></ORDER></CONTENT></CONTENTLIST></XML>");
		stms.pickingAndShippingReport(unknown);
		assertEquals("interfaceLog's OMS_CODE-CUSTOMER_CODE can't find in stms", reload(unknown).getErrorLog());
		InterfaceLog untimed = stmsLog("SHIPPING_REPORT", "W", head + code + "ASN</OMS_CODE><FINISH_TIME/></HEAD></ORDER>"
				+ "</CONTENT></CONTENTLIST></XML>");
		stms.pickingAndShippingReport(untimed);
		assertEquals("interfaceLog's FINISH_TIME is null", reload(untimed).getErrorLog());
		InterfaceLog notXml = stmsLog("ASN", "W", "<XML/>");
		// An answer that is not XML makes availableOrderReceived mark the log ERROR instead of
		// throwing.
		notXml.setResponseContent("not xml");
		stms.availableOrderReceived(notXml);
		assertEquals("ERROR", reload(notXml).getStatus());
	}

	/**
	 * The READY tasks of the given types (at most 20); each order or shipment event tells the leg monitor the
	 * node it reached; an unavailable order gets monitor status 6NU; a task of a missing shipment fails.
	 */
	public void testTaskHandlers() {
		final Object[] made = inTransaction(s -> {
			Order order = order(code, org(code, null), null);
			Shipment shipment = EntityFactory.getEntity(Shipment.class);
			shipment.setCode(code);
			shipment.setDispatchTime(new Date());
			commonDao.store(shipment);
			// With 21 READY tasks of one type plus one FINISH task, the query below shows its cap
			// of 20.
			for (int i = 0; i < 21; i++) {
				commonDao.store(task(code + "SHIP", shipment.getId()));
			}
			TmsTask done = task(code + "SHIP", shipment.getId());
			done.setStatus("FINISH");
			commonDao.store(done);
			return new Object[] { order, shipment };
		});
		List<TmsTask> tasks = stms.getTasksByConditions(Arrays.asList(code + "SHIP", "OTHER"));
		assertEquals(20, tasks.size());
		TmsTask onShipment = tasks.get(0);
		// This task is never stored; the handlers find the order through messageId alone.
		TmsTask onOrder = task(code + "ORDER", ((Order) made[0]).getId());
		stms.availableOrder(onOrder);
		stms.activeShipment(onShipment);
		stms.dispatchFinish(onShipment);
		stms.inWareHoseFinish(onShipment);
		stms.outWareHouseFinish(onShipment);
		stms.departFinish(onShipment);
		stms.arriveFinish(onShipment);
		stms.unavailableOrder(onOrder);
		String o = "Order " + onOrder.getMessageId(), sh = "Shipment " + onShipment.getMessageId();
		// Each handler call must add its events in this order. Expanding legs comes before
		// ORDER_PROCESSING, the update of the shipment's orders comes between SHIPPING and
		// ARRIVED, and unavailableOrder ends by clearing the order's tracking data.
		assertEquals(Arrays.asList("order " + onOrder.getMessageId() + ": legs and monitors expanded",
				o + " reached ORDER_PROCESSING", sh + " reached DISPATCHING", sh + " reached CARRIER_DISPATCHING",
				sh + " reached VEHICLE_IN", sh + " reached VEHICLE_OUT", sh + " reached SHIPPING",
				"shipment " + onShipment.getMessageId() + ": monitors of its orders updated", sh + " reached ARRIVED",
				"order " + onOrder.getMessageId() + ": tracking data cleared"), events);
		assertEquals("6NU", load(Order.class, onOrder.getMessageId()).getMonitorStatus());

		TmsTask missing = task(code + "SHIP", 987654321L);
		// The shipment id does not exist, so the handler marks the unstored task FAIL in place; it
		// is checked without a reload.
		stms.inactiveShipment(missing);
		assertEquals("FAIL", missing.getStatus());
	}

	private static TmsTask task(String type, Long messageId) {
		TmsTask task = new TmsTask();
		task.setType(type);
		task.setStatus("READY");
		task.setMessageId(messageId);
		return task;
	}

	/**
	 * An active transport order becomes an OPEN ASN or pick ticket (header only) of the warehouse, owner and
	 * bill type whose tmsId names the order's contractor, consignor and order type, at the warehouse's receiving or
	 * ship dock; an order of a contractor without warehouse is refused.
	 */
	public void testActiveToAsnAndPickTicket() {
		final Order order = inTransaction(s -> {
			OrderType type = EntityFactory.getEntity(OrderType.class);
			type.setCode(code);
			commonDao.store(type);
			Order made = order(code, org(code, null), org(code + "P", null));
			made.setOrderType(type);
			made.setRelateBill1("R1");
			made.setPriority("3");
			made.setToName("shop");
			made.setPlanArriveTime(new Date());
			// The mapping runs through tmsId: the owner maps to the consignor, the warehouse to
			// the contractor, and the SO bill type to the order type. activeToAsn and
			// activeToPickTicket resolve all three this way.
			commonDao.load(Structure.class, owner.getId()).setTmsId(made.getConsignor().getId());
			commonDao.load(Warehouse.class, warehouse.getId()).setTmsId(made.getContractor().getId());
			commonDao.load(BillType.class, soType.getId()).setTmsId(type.getId());
			return made;
		});
		stms.activeToAsn(order);
		stms.activeToPickTicket(order);

		inTransaction(s -> {
			ASN asn = only("from ASN a where a.sourceId = :p0", order.getId());
			assertEquals("OPEN", asn.getStatus());
			assertEquals(code, asn.getSourceNo());
			assertEquals(owner.getId(), asn.getCompany().getId());
			assertEquals(soType.getId(), asn.getBillType().getId());
			assertEquals(warehouse.getId(), asn.getWarehouse().getId());
			assertEquals("RECEIVE", asn.getDock().getType());
			assertNotNull(asn.getEstimateDate());
			PickTicket ticket = only("from PickTicket t where t.sourceId = :p0", order.getId());
			assertEquals("OPEN", ticket.getStatus());
			assertEquals(dock.getId(), ticket.getDock().getId());
			assertEquals(owner.getId(), ticket.getCompany().getId());
			// The order's priority is the string "3", and the pick ticket holds it as the number
			// 3.
			assertEquals(3, ticket.getPriority());
			assertEquals("R1", ticket.getRelatedBill2());
			assertEquals("shop", ticket.getShipToName());
			assertTrue(ticket.getBeQukOut());
			return null;
		});

		// No warehouse's tmsId names this contractor, so the conversion must throw the business
		// key below.
		Order elsewhere = inTransaction(s -> order(code + "E", order.getConsignor(), org(code + "E", null)));
		try {
			stms.activeToPickTicket(elsewhere);
			fail("expected 该配送中心下没有匹配的仓库");
		} catch (BusinessException e) {
			assertEquals("该配送中心下没有匹配的仓库", e.getKey());
		}
	}

	/**
	 * Today's WEIGHT orders of day-billed consignors are charged per contract rate at the price of their summed
	 * weight; orders of a consignor without contract get a fee line saying so.
	 */
	public void testShipmentOrderFee() {
		final Order[] orders = inTransaction(s -> {
			// Orders 1 and 2 share consignor K, which has the contract. Order 3's consignor N has
			// none, so it gets a fee line with no charge.
			Organization consignor = org(code + "K", "DAY_SHIPMEN"), platform = org(code + "P", null);
			RouteFee route = EntityFactory.getEntity(RouteFee.class);
			commonDao.store(route);
			Contract contract = EntityFactory.getEntity(Contract.class);
			contract.setCode(code);
			contract.setBalance(consignor);
			contract.setPlatForm(platform);
			commonDao.store(contract);
			FeeType freight = EntityFactory.getEntity(FeeType.class);
			freight.setName("运费");
			commonDao.store(freight);
			ContractRate rate = EntityFactory.getEntity(ContractRate.class);
			rate.setContract(contract);
			rate.setFeeType(freight);
			rate.setUnit("WEIGHT");
			rate.setVehiclePrice(2.0);
			rate.setMinPrice(100.0);
			rate.setRouteFee(route);
			commonDao.store(rate);
			Order[] made = { order(code + "1", consignor, platform), order(code + "2", consignor, platform),
					order(code + "3", org(code + "N", "DAY_SHIPMEN"), platform) };
			// The rate is 2.0 per unit of weight with a minimum of 100. Orders 1 and 2 weigh 10 +
			// 30 = 40, and 40 × 2.0 = 80 is below 100. The price is therefore 100 / 40 = 2.5,
			// giving fees of 10 × 2.5 = 25 and 30 × 2.5 = 75, which sum to the minimum.
			double[] weights = { 10, 30, 5 };
			for (int i = 0; i < made.length; i++) {
				made[i].setUnit("WEIGHT");
				made[i].setWeight(weights[i]);
				made[i].setShipmentDate(new Date());
				made[i].setRouteFee(route);
				// The no-contract description begins with this relateBill3, so order 3 is reported
				// as "RB2".
				made[i].setRelateBill3("RB" + i);
			}
			return made;
		});
		stms.autoShipmentOrderFee();

		Fee first = only("from Fee f where f.billObject = 'ORDER' and f.billId = :p0", orders[0].getId());
		assertEquals(2.5, first.getPrice());
		assertEquals(25.0, first.getTotalFee());
		assertEquals(10.0, first.getQuantity());
		assertEquals("RECEIVE", first.getPayOrReceive());
		Fee second = only("from Fee f where f.billObject = 'ORDER' and f.billId = :p0", orders[1].getId());
		assertEquals(75.0, second.getTotalFee());
		Fee none = only("from Fee f where f.billObject = 'ORDER' and f.billId = :p0", orders[2].getId());
		assertEquals("RB2找不到符合条件的合同", none.getDescription());
		assertEquals(0.0, none.getTotalFee());
	}

	/** The distinct owner, product and lot of the given orders' lines. */
	@SuppressWarnings("unchecked")
	public void testQueryProductAndLot() {
		final List<Long> ids = inTransaction(s -> {
			Organization customer = org(code, null);
			Product product = EntityFactory.getEntity(Product.class);
			product.setCode(code);
			product.setCustomer(customer);
			commonDao.store(product);
			List<Long> orderIds = new ArrayList<Long>();
			// Lots L1, L1 and L2 with the same customer and product must collapse into two
			// distinct lines.
			String[] lots = { "L1", "L1", "L2" };
			for (int i = 0; i < lots.length; i++) {
				Order order = order(code + i, customer, null);
				OrderDetail detail = EntityFactory.getEntity(OrderDetail.class);
				detail.setOrder(order);
				detail.setLineNo(1);
				detail.setProduct(product);
				detail.setLot(lots[i]);
				commonDao.store(detail);
				orderIds.add(order.getId());
			}
			return orderIds;
		});
		List<InterfaceOrder> lines = stms.queryProductAndLot(ids);
		List<String> found = new ArrayList<String>();
		for (InterfaceOrder line : lines) {
			found.add(line.getCustomerCode() + "|" + line.getProductCode() + "|" + line.getLot());
		}
		// The order of the returned lines is not asserted, so they are sorted before the
		// comparison.
		java.util.Collections.sort(found);
		assertEquals(Arrays.asList(code + "|" + code + "|L1", code + "|" + code + "|L2"), found);
	}
}
